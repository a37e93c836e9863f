package com.lanravo.api;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide event bus (otto) for the screens. Events are delivered on the main thread. While
 * paused (the screen that listens is in the background) posted events are held, and they are
 * posted in their order when the bus is resumed.
 */
public enum SingletonBus {
    INSTANCE;

    /**
     * Any thread is allowed here because post itself moves delivery onto the main thread.
     */
    private final Bus mBus = new Bus(ThreadEnforcer.ANY);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<Object> mHeldEvents = new ArrayList<>();
    private boolean mPaused;

    public void register(Object subscriber) {
        mBus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        mBus.unregister(subscriber);
    }

    public void post(final Object event) {
        // Only the pause check and the queue are guarded. Delivery happens outside the lock.
        synchronized (this) {
            if (mPaused) {
                mHeldEvents.add(event);
                return;
            }
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mBus.post(event);
        } else {
            // An event posted off the main thread is delivered later. An event posted on the main
            // thread in the meantime can arrive before it.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mBus.post(event);
                }
            });
        }
    }

    public void setPaused(boolean paused) {
        List<Object> events;
        synchronized (this) {
            mPaused = paused;
            if (paused) {
                return;
            }
            // Events are copied and cleared under the lock, then posted outside it. If the bus is
            // paused again while they are posted, the rest are held again in their order.
            events = new ArrayList<>(mHeldEvents);
            mHeldEvents.clear();
        }
        for (Object event : events) {
            post(event);
        }
    }
}
