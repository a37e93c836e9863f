/*
 * Stand-in for the cloud SDK's analytics client
 * (com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsClient). There is no analytics
 * service here: a recorded event gets the global attributes it does not set itself, is logged,
 * and is kept, in order, for the whole process, where a run reads it with getRecordedEvents().
 * Submitting sends nothing.
 */
package com.amazonaws.mobileconnectors.pinpoint.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsClient {
    private static final String TAG = "AnalyticsClient";
    /**
     * Static: the events of every client pile up here and are never cleared.
     */
    private static final List<AnalyticsEvent> sRecordedEvents = new ArrayList<>();

    private final String mAppId;
    private final Map<String, String> mGlobalAttributes = new ConcurrentHashMap<>();

    public AnalyticsClient(String appId) {
        mAppId = appId;
    }

    /** The events recorded so far in this process, oldest first. */
    public static List<AnalyticsEvent> getRecordedEvents() {
        synchronized (sRecordedEvents) {
            return new ArrayList<>(sRecordedEvents);
        }
    }

    public void addGlobalAttribute(String name, String value) {
        // A map of this kind holds no null values; a null value leaves the attribute out.
        if (name == null || value == null) {
            return;
        }
        mGlobalAttributes.put(name, value);
    }

    public void removeGlobalAttribute(String name) {
        mGlobalAttributes.remove(name);
    }

    public AnalyticsEvent createEvent(String eventType) {
        return new AnalyticsEvent(eventType);
    }

    public void recordEvent(AnalyticsEvent event) {
        for (Map.Entry<String, String> attribute : mGlobalAttributes.entrySet()) {
            // An attribute the event sets itself wins over a global one.
            if (!event.hasAttribute(attribute.getKey())) {
                event.addAttribute(attribute.getKey(), attribute.getValue());
            }
        }
        Log.i(TAG, "recordEvent " + event);
        synchronized (sRecordedEvents) {
            sRecordedEvents.add(event);
        }
    }

    public void submitEvents() {
        Log.i(TAG, "submitEvents for app " + mAppId + " (stand-in: nothing is sent)");
    }
}
