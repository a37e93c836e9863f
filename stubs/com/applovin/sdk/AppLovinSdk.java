/*
 * Stand-in for the ad service's SDK handle (com.applovin.sdk.AppLovinSdk). There is no ad server
 * here: one handle is kept per SDK key with the settings it was first given, and initializing
 * only marks the SDK ready and tells the listener so on the main thread.
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AppLovinSdk {
    private static final String TAG = "AppLovinSdk";
    private static final Map<String, AppLovinSdk> sInstances = new HashMap<>();
    private static volatile boolean sInitialized;

    private final AppLovinSdkSettings mSettings;
    private String mMediationProvider;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk(AppLovinSdkSettings settings) {
        mSettings = settings;
    }

    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        synchronized (sInstances) {
            AppLovinSdk sdk = sInstances.get(sdkKey);
            if (sdk == null) {
                sdk = new AppLovinSdk(settings);
                sInstances.put(sdkKey, sdk);
            }
            return sdk;
        }
    }

    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sInitialized = true;
                Log.i(TAG, "initialized (stand-in: no ad server)");
                if (listener != null) {
                    listener.onSdkInitialized(new AppLovinSdkConfiguration());
                }
            }
        });
    }

    public boolean isInitialized() {
        return sInitialized;
    }

    public AppLovinSdkSettings getSettings() {
        return mSettings;
    }

    public void setMediationProvider(String mediationProvider) {
        mMediationProvider = mediationProvider;
    }
}
