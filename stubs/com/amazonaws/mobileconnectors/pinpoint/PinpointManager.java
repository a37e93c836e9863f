/*
 * Stand-in for the cloud SDK's analytics entry point
 * (com.amazonaws.mobileconnectors.pinpoint.PinpointManager). There is no analytics service here:
 * its AnalyticsClient logs the events recorded and keeps them where a run can read them.
 */
package com.amazonaws.mobileconnectors.pinpoint;

import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsClient;
import com.amazonaws.mobileconnectors.pinpoint.analytics.SessionClient;

public class PinpointManager {
    private final AnalyticsClient mAnalyticsClient;
    private final SessionClient mSessionClient;

    public PinpointManager(PinpointConfiguration config) {
        // Only the app id of the config is used.
        mAnalyticsClient = new AnalyticsClient(config.mAppId);
        mSessionClient = new SessionClient();
    }

    public AnalyticsClient getAnalyticsClient() {
        return mAnalyticsClient;
    }

    public SessionClient getSessionClient() {
        return mSessionClient;
    }
}
