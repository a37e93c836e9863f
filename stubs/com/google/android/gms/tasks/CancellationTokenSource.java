/*
 * Stand-in for Play services' cancellation token source
 * (com.google.android.gms.tasks.CancellationTokenSource): cancel() marks its token canceled.
 */
package com.google.android.gms.tasks;

public class CancellationTokenSource {
    private final CancellationToken mToken = new CancellationToken();

    public CancellationToken getToken() {
        return mToken;
    }

    public void cancel() {
        mToken.requestCancellation();
    }
}
