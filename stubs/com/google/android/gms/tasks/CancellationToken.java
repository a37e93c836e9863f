/*
 * Stand-in for Play services' cancellation token (com.google.android.gms.tasks.CancellationToken):
 * tells whether its source has been canceled.
 */
package com.google.android.gms.tasks;

public class CancellationToken {
    private volatile boolean mCancellationRequested;

    CancellationToken() {
    }

    void requestCancellation() {
        mCancellationRequested = true;
    }

    public boolean isCancellationRequested() {
        return mCancellationRequested;
    }
}
