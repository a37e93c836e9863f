package com.lanravo.tracking;

import com.lanravo.activity.home.HomeActivity;

import java.util.Map;

/**
 * Analytics facade: records events with optional string attributes and numeric metrics, and follows
 * the home screen's session through {@link HomeActivity.CognitoLifecycleOwner}. The implementation
 * is {@link CognitoTrackManagerImpl}.
 */
public interface CognitoTrackManager extends HomeActivity.CognitoLifecycleOwner {

    /**
     * Sends the event with no attributes or metrics.
     */
    void trackEvent(String eventType);

    void trackEvent(String eventType, Map<String, String> attributes, Map<String, Double> metrics);

    /**
     * Like the three-argument form, but the caller decides whether tournament info is attached.
     */
    void trackEvent(String eventType, Map<String, String> attributes, Map<String, Double> metrics, boolean shouldAttachTournamentInfo);
}
