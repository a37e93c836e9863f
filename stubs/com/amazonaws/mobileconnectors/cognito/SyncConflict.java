/*
 * Stand-in for a sync conflict (com.amazonaws.mobileconnectors.cognito.SyncConflict). Without a
 * sync service there is never a remote record to conflict with, so none is made.
 */
package com.amazonaws.mobileconnectors.cognito;

public class SyncConflict {
    private final Record mRemoteRecord;

    SyncConflict(Record remoteRecord) {
        mRemoteRecord = remoteRecord;
    }

    public Record resolveWithRemoteRecord() {
        return mRemoteRecord;
    }
}
