/*
 * Records and reads a device-state bitmask held in LanravoPreferences. updateDeviceState runs the
 * root, attestation, emulator and debugger checks and adds a flag for each problem it finds, and
 * the instance methods test single bits of the stored state. Each flag is a distinct power of two
 * so several can be combined: a state of 5 (1 | 4) means compromised and debugger attached.
 */
package com.lanravo.report;

import android.content.Context;
import android.os.Debug;

import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.AppUtils;

public class DeviceStateChecker {
    static final int FLAG_COMPROMISED = 1;
    static final int FLAG_EMULATOR = 2;
    static final int FLAG_DEBUGGER = 4;
    static final int FLAG_ATTESTATION_FAILED = 8;

    /**
     * Attestation is consulted only when RootDetector doesn't block. A status of -1 (no result
     * stored) starts a request but adds no flag on this call, 0 adds FLAG_ATTESTATION_FAILED, and
     * any other value adds nothing. This method only adds flags, never removes them.
     */
    public static void updateDeviceState(final LanravoPreferences lanravoPreferences,
                                         final Context context,
                                         final boolean forceAttestation) {
        if (RootDetector.shouldBlock(context)) {
            lanravoPreferences.addDeviceState(FLAG_COMPROMISED);
        } else {
            final int currentStatus = lanravoPreferences.getAttestationState(forceAttestation);
            if (currentStatus == -1) {
                AttestationVerifier.requestAttestation(context);
            }
            if (currentStatus == 0) {
                lanravoPreferences.addDeviceState(FLAG_ATTESTATION_FAILED);
            }
        }
        if (AppUtils.isEmulator()) {
            lanravoPreferences.addDeviceState(FLAG_EMULATOR);
        }
        if (Debug.isDebuggerConnected()) {
            lanravoPreferences.addDeviceState(FLAG_DEBUGGER);
        }
    }

    public boolean isDebuggerAttached(LanravoPreferences lanravoPreferences) {
        return hasFlag(lanravoPreferences.getDeviceState(), FLAG_DEBUGGER);
    }

    public boolean isEmulator(LanravoPreferences lanravoPreferences) {
        return hasFlag(lanravoPreferences.getDeviceState(), FLAG_EMULATOR);
    }

    public boolean isRooted(LanravoPreferences lanravoPreferences) {
        return hasFlag(lanravoPreferences.getDeviceState(), FLAG_COMPROMISED);
    }

    public boolean isAttestationFailed(LanravoPreferences lanravoPreferences) {
        return hasFlag(lanravoPreferences.getDeviceState(), FLAG_ATTESTATION_FAILED);
    }

    private boolean hasFlag(int state, int flag) {
        // A positive result test works because every flag is a positive bit below the sign bit.
        return (state & flag) > 0;
    }
}
