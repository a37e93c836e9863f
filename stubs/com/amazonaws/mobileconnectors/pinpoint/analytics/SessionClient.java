/*
 * Stand-in for the cloud SDK's analytics session client: it logs when the session pauses and
 * resumes; there is no analytics service to tell.
 */
package com.amazonaws.mobileconnectors.pinpoint.analytics;

import android.util.Log;

public class SessionClient {
    private static final String TAG = "SessionClient";

    public SessionClient() {
    }

    public void pauseSession() {
        Log.i(TAG, "pauseSession");
    }

    public void resumeSession() {
        Log.i(TAG, "resumeSession");
    }
}
