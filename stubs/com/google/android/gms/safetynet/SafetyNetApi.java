/*
 * Stand-in for Play services' device attestation types (com.google.android.gms.safetynet.SafetyNetApi).
 * Attestation never succeeds here, so no response is ever made.
 */
package com.google.android.gms.safetynet;

public interface SafetyNetApi {
    abstract class AttestationResponse {
        public abstract String getJwsResult();
    }
}
