/*
 * Stand-in for the ad service's settings (com.applovin.sdk.AppLovinSdkSettings): it keeps the
 * extra parameters it is given.
 */
package com.applovin.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AppLovinSdkSettings {
    private final Map<String, String> mExtraParameters = new HashMap<>();

    public AppLovinSdkSettings(Context context) {
    }

    public void setExtraParameter(String key, String value) {
        synchronized (mExtraParameters) {
            mExtraParameters.put(key, value);
        }
    }
}
