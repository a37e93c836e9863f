/*
 * Stand-in for Play services' task (com.google.android.gms.tasks.Task): the result of an
 * operation that completes once, with a result, an exception, or as canceled. Listeners run on
 * the main thread once it is complete. The Play services stand-ins complete their tasks with what
 * they have at once.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

public class Task<TResult> {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private boolean mComplete;
    private boolean mCanceled;
    private TResult mResult;
    private Exception mException;
    private final List<Runnable> mWaiting = new ArrayList<>();

    Task() {
    }

    synchronized boolean complete(TResult result, Exception exception, boolean canceled) {
        if (mComplete) {
            return false;
        }
        mComplete = true;
        mResult = result;
        mException = exception;
        mCanceled = canceled;
        notifyAll();
        for (Runnable listener : mWaiting) {
            sMainHandler.post(listener);
        }
        mWaiting.clear();
        return true;
    }

    /** Blocks until complete; false when the time ran out first. */
    synchronized boolean waitForCompletion(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!mComplete) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }

    public synchronized boolean isComplete() {
        return mComplete;
    }

    public synchronized boolean isCanceled() {
        return mCanceled;
    }

    public synchronized boolean isSuccessful() {
        return mComplete && !mCanceled && mException == null;
    }

    public synchronized TResult getResult() {
        if (!mComplete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (mCanceled) {
            throw new CancellationException("Task is already canceled.");
        }
        if (mException != null) {
            // A plain RuntimeException here, where Play services throws RuntimeExecutionException,
            // so code catching that type misses this.
            throw new RuntimeException(mException);
        }
        return mResult;
    }

    public synchronized Exception getException() {
        return mException;
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        whenComplete(new Runnable() {
            @Override
            public void run() {
                if (isSuccessful()) {
                    listener.onSuccess(getResult());
                }
            }
        });
        return this;
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        whenComplete(new Runnable() {
            @Override
            public void run() {
                Exception exception = getException();
                if (exception != null) {
                    listener.onFailure(exception);
                }
            }
        });
        return this;
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        whenComplete(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    private synchronized void whenComplete(Runnable listener) {
        if (mComplete) {
            sMainHandler.post(listener);
        } else {
            mWaiting.add(listener);
        }
    }
}
