/*
 * Stand-in for the cloud SDK's analytics configuration
 * (com.amazonaws.mobileconnectors.pinpoint.PinpointConfiguration): it keeps the app id and region.
 */
package com.amazonaws.mobileconnectors.pinpoint;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;

public class PinpointConfiguration {
    final String mAppId;
    final Regions mRegion;

    /**
     * The context and the credentials are ignored.
     */
    public PinpointConfiguration(Context context, String appId, Regions region,
            CognitoCachingCredentialsProvider credentialsProvider) {
        mAppId = appId;
        mRegion = region;
    }
}
