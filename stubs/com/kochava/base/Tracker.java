/*
 * Stand-in for the install-attribution service's tracker (com.kochava.base.Tracker). There is no
 * attribution service here: events and identity links are logged and kept, in order, where a
 * run reads them with getSentEvents(); the device id is made on this device when the tracker is
 * configured, and no attribution ever arrives.
 */
package com.kochava.base;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Tracker {
    private static final String TAG = "Tracker";
    private static final List<String> sSentEvents = new ArrayList<>();
    private static volatile String sDeviceId = "";

    private Tracker() {
    }

    public static class Configuration {
        private String mPartnerName;
        private int mLogLevel;
        private final Map<String, String> mCustom = new LinkedHashMap<>();

        public Configuration(Context context) {
        }

        public Configuration setPartnerName(String partnerName) {
            mPartnerName = partnerName;
            return this;
        }

        public Configuration addCustom(String key, String value) {
            mCustom.put(key, value);
            return this;
        }

        public Configuration setLogLevel(int logLevel) {
            mLogLevel = logLevel;
            return this;
        }

        @Override
        public String toString() {
            return "partner " + mPartnerName + ", custom " + mCustom + ", log level " + mLogLevel;
        }
    }

    public static class Event {
        private final String mName;
        private final Map<String, Object> mData = new LinkedHashMap<>();

        public Event(String name) {
            mName = name;
        }

        public Event setPrice(double price) {
            mData.put("price", price);
            return this;
        }

        public Event setCurrency(String currency) {
            mData.put("currency", currency);
            return this;
        }

        @Override
        public String toString() {
            return mName + " " + mData;
        }
    }

    public static class IdentityLink {
        private final Map<String, String> mIds = new LinkedHashMap<>();

        public IdentityLink add(String name, String value) {
            mIds.put(name, value);
            return this;
        }

        @Override
        public String toString() {
            return mIds.toString();
        }
    }

    public static void configure(Configuration configuration) {
        if (sDeviceId.length() == 0) {
            sDeviceId = "KA" + UUID.randomUUID().toString().replace("-", "");
        }
        Log.i(TAG, "configure: " + configuration + " (stand-in: no attribution service)");
    }

    public static void sendEvent(Event event) {
        keep("event " + event);
    }

    public static void sendEvent(String name, String value) {
        keep("event " + name + " " + value);
    }

    public static void setIdentityLink(IdentityLink identityLink) {
        keep("identityLink " + identityLink);
    }

    /** No attribution service answers here, so there is never attribution data. */
    public static String getAttribution() {
        return "";
    }

    public static String getDeviceId() {
        return sDeviceId;
    }

    /** What was sent so far in this process, oldest first, as logged. */
    public static List<String> getSentEvents() {
        synchronized (sSentEvents) {
            return new ArrayList<>(sSentEvents);
        }
    }

    private static void keep(String entry) {
        Log.i(TAG, entry);
        synchronized (sSentEvents) {
            sSentEvents.add(entry);
        }
    }
}
