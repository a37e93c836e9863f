/*
 * Stand-in for Play services' device attestation entry point (com.google.android.gms.safetynet.SafetyNet).
 */
package com.google.android.gms.safetynet;

import android.content.Context;

public class SafetyNet {
    private SafetyNet() {
    }

    public static SafetyNetClient getClient(Context context) {
        return new SafetyNetClient();
    }
}
