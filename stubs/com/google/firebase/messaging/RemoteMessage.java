/*
 * Stand-in for a push message of the messaging service (com.google.firebase.messaging.RemoteMessage):
 * it carries the sender and the data of the bundle it is made from; the sender under "from", the
 * data as every other string entry except the service's own ("google.*", "gcm.*", "collapse_key").
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final String mFrom;
    private final Map<String, String> mData = new HashMap<>();

    public RemoteMessage(Bundle bundle) {
        mFrom = bundle.getString("from");
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.equals("from") && !key.equals("collapse_key")
                    && !key.startsWith("google.") && !key.startsWith("gcm.")) {
                mData.put(key, (String) value);
            }
        }
    }

    public String getFrom() {
        return mFrom;
    }

    public Map<String, String> getData() {
        return mData;
    }
}
