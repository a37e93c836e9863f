/*
 * Stand-in for an analytics event of the cloud SDK
 * (com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsEvent): its type, attributes and
 * metrics, which a run can read.
 */
package com.amazonaws.mobileconnectors.pinpoint.analytics;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class AnalyticsEvent {
    private final String mEventType;
    private final Map<String, String> mAttributes = new LinkedHashMap<>();
    private final Map<String, Double> mMetrics = new LinkedHashMap<>();

    AnalyticsEvent(String eventType) {
        mEventType = eventType;
    }

    public synchronized void addAttribute(String name, String value) {
        mAttributes.put(name, value);
    }

    public synchronized void addMetric(String name, Double value) {
        mMetrics.put(name, value);
    }

    public String getEventType() {
        return mEventType;
    }

    public synchronized Map<String, String> getAttributes() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(mAttributes));
    }

    public synchronized Map<String, Double> getMetrics() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(mMetrics));
    }

    synchronized boolean hasAttribute(String name) {
        return mAttributes.containsKey(name);
    }

    @Override
    public synchronized String toString() {
        return mEventType + " attributes " + mAttributes + " metrics " + mMetrics;
    }
}
