/*
 * Stand-in for a record of a synced dataset (com.amazonaws.mobileconnectors.cognito.Record): a
 * key and its value.
 */
package com.amazonaws.mobileconnectors.cognito;

public class Record {
    private final String mKey;
    private final String mValue;

    Record(String key, String value) {
        mKey = key;
        mValue = value;
    }

    /**
     * Package-private here, though public in the SDK.
     */
    String getKey() {
        return mKey;
    }

    String getValue() {
        return mValue;
    }
}
