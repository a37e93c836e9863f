/*
 * Stand-in for Play services' device attestation client (com.google.android.gms.safetynet.SafetyNetClient).
 * There is no attestation service here: every attestation fails, so the checks that rest on it
 * stay in force.
 */
package com.google.android.gms.safetynet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SafetyNetClient {
    SafetyNetClient() {
    }

    public Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
        return Tasks.forException(new ApiException(ApiException.API_NOT_CONNECTED,
                "No attestation service"));
    }
}
