package com.lanravo.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ConcurrencyUtil {

    private static final String BACKGROUND_HANDLER_THREAD = "LanravoBackgroundHandlerThread";

    private HandlerThread mHandlerThread;
    private Handler mHandler;
    private long mTimeoutAt;

    // Define the runnable task with a timeout to release the handler thread
    private Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ConcurrencyUtil.this) {
                // Skip if a request arrived after this run was dequeued
                if (SystemClock.uptimeMillis() < mTimeoutAt) {
                    return;
                }
                // Quit the handler loops
                if (mHandlerThread != null) {
                    mHandlerThread.quitSafely();
                    mHandlerThread = null;
                    mHandler = null;
                }
            }
        }
    };

    @Inject
    ConcurrencyUtil() { }

    // Inner method to create a background thread with a handler
    private void createBackgroundThread() {
        // Reuses a live thread; a new one is made only after the timeout has cleared the fields.
        if (mHandlerThread != null) {
            return;
        }

        // Define the new handler thread and a handler for the thread
        mHandlerThread = new HandlerThread(BACKGROUND_HANDLER_THREAD);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());

        // Set timeout for handler thread
        resetTimeout();
    }

    // Mechanism to reset the timer for the handler thread
    private void resetTimeout() {
        // Removing first keeps a single pending timeout, so the thread quits 5000 ms after the
        // last request, not the first.
        mHandler.removeCallbacks(mTimeoutRunnable);
        mTimeoutAt = SystemClock.uptimeMillis() + 5000;
        mHandler.postAtTime(mTimeoutRunnable, mTimeoutAt);
    }

    /**
     * This method provides a handler system for background threads
     * @return returns the handler that allows background threads to function
     */
    public Handler getBackgroundHandler() {

        synchronized (this) {
            // Check to see if the thread has been created
            if (mHandlerThread == null) {
                createBackgroundThread();
            } else {
                // Reset the timeout for the background thread
                resetTimeout();
            }

            // The handler can be released 5 s after this call, so callers should fetch it again rather
            // than keep it.
            return mHandler;
        }
    }
}
