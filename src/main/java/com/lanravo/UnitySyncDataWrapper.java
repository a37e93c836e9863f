package com.lanravo;

/**
 * Carries the bytes of one received sync message to a Unity-side {@link LanravoSync.UnitySyncDelegate},
 * which reads them from {@link #data}.
 */
public class UnitySyncDataWrapper {

    /**
     * The array is stored as passed, not copied, so later writes to it are seen by the reader too.
     */
    public final byte[] data;

    public UnitySyncDataWrapper(byte[] data) {
        this.data = data;
    }
}
