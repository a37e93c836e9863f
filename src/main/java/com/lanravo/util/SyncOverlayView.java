/*
 * Shows connection sync statistics in a debug overlay that is inflated into a parent view supplied
 * by the caller. Callers reset the shared SyncOverlayData.Builder, set its fields and call
 * create(). They then pass the result to updateOverlay, which stores it in the static mData and
 * rewrites each TextView. The builder's tick-rate and round-trip setters fold each positive sample
 * into a running average, reading the previous average from mData and the sample count from the
 * view's static counters. Those averages therefore advance only while mData is non-null, and
 * clearInstance clears the view and data and resets both counters.
 */
package com.lanravo.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravo.R;

import java.util.Locale;

/**
 * The View superclass receives only the context; the widgets this class updates belong to the
 * layout inflated into the parent passed to the constructor.
 */
public class SyncOverlayView extends View
{
    private static final String         TAG         = "SYNC_OVERLAY_VIEW";
    /**
     * Number of positive tick-rate samples folded into the current average, used to weight the old
     * average; only clearInstance resets it.
     */
    private static int                  mTickRateUpdateCount;
    private static int                  mRoundTripUpdateCount;
    /**
     * The single overlay, created by the first call to the two-argument getInstance.
     */
    private static SyncOverlayView      mInstance;
    /**
     * Data last shown, which the builder's averaging setters read as the previous state; while it
     * is null those setters leave their fields unchanged.
     */
    private        static SyncOverlayData mData;
    private final  TextView mTvServerIp;
    private final  TextView mTvSleepInterval;
    private final  TextView mTvTickRate;
    private final  TextView mTvRoundTrip;
    private final  TextView mTvGameDataSent;
    private final  TextView mTvDisconnect;
    private final  TextView mTvServerTime;

    /* Used to hold the information that should appear on the overlay view.  Updated periodically
     * as the connection status changes.  Constructed using a Builder to keep track of and whether
     * to update the average tick/round-trip rates and disconnection times provided (if reported
     * values are not 0, since some optional values aren't reported, such as round-trip).
     */
    public static class SyncOverlayData
    {
        /**
         * The single shared data object: create() allocates it once and overwrites its fields on
         * later calls, so every caller holds the same object.
         */
        private static        SyncOverlayData mInstance;
        private               String          serverIp            = "N/A";
        private               int             sleepInterval;
        private               double          avgTickRate;
        private               double          lastTickRate;
        private               double          avgRoundTrip;
        private               double          lastRoundTrip;
        private               int             totalGameDataSent;
        private               int             totalMessagesSent;
        private               int             numDisconnects;
        private               double          avgDisconnectTime;
        private               double          disconnectTimeLeft;
        private               double          serverTime;

        private SyncOverlayData()
        {

        }

        private SyncOverlayData(Builder builder)
        {
            serverIp = builder.serverIp;
            sleepInterval = builder.sleepInterval;
            avgTickRate = builder.avgTickRate;
            lastTickRate = builder.lastTickRate;
            avgRoundTrip = builder.avgRoundTrip;
            lastRoundTrip = builder.lastRoundTrip;
            totalGameDataSent = builder.totalGameDataSent;
            totalMessagesSent = builder.totalMessagesSent;
            numDisconnects = builder.numDisconnects;
            avgDisconnectTime = builder.avgDisconnectTime;
            disconnectTimeLeft = builder.disconnectTimeLeft;
            serverTime = builder.serverTime;
        }

        /**
         * Copies every builder field onto the shared object instead of allocating a new one; once
         * updateOverlay has received a created object, mData is this same object, so the stored
         * overlay data changes as soon as create() runs.
         */
        private void updateInstance(Builder builder)
        {
            mInstance.serverIp = builder.serverIp;
            mInstance.sleepInterval = builder.sleepInterval;
            mInstance.avgTickRate = builder.avgTickRate;
            mInstance.lastTickRate = builder.lastTickRate;
            mInstance.avgRoundTrip = builder.avgRoundTrip;
            mInstance.lastRoundTrip = builder.lastRoundTrip;
            mInstance.totalGameDataSent = builder.totalGameDataSent;
            mInstance.totalMessagesSent = builder.totalMessagesSent;
            mInstance.numDisconnects = builder.numDisconnects;
            mInstance.avgDisconnectTime = builder.avgDisconnectTime;
            mInstance.disconnectTimeLeft = builder.disconnectTimeLeft;
            mInstance.serverTime = builder.serverTime;
        }

        public static class Builder
        {
            private static Builder  mBuilder;
            private        String   serverIp            = "N/A";
            private        int      sleepInterval;
            private        double   avgTickRate;
            private        double   lastTickRate;
            private        double   avgRoundTrip;
            private        double   lastRoundTrip;
            private        int      totalGameDataSent;
            private        int      totalMessagesSent;
            private        int      numDisconnects;
            private        double   avgDisconnectTime;
            private        double   disconnectTimeLeft;
            private        double   serverTime;

            private Builder()
            {

            }

            /**
             * Returns the one shared builder after resetting every field to "N/A" or zero, so
             * nothing carries over from the previous build; any field the caller does not set
             * reaches create() with that default.
             */
            public static Builder getInstance()
            {
                if (mBuilder == null) {
                    mBuilder = new Builder();
                }

                mBuilder.serverIp = "N/A";
                mBuilder.sleepInterval = 0;
                mBuilder.avgTickRate = 0;
                mBuilder.lastTickRate = 0;
                mBuilder.avgRoundTrip = 0;
                mBuilder.lastRoundTrip = 0;
                mBuilder.totalGameDataSent = 0;
                mBuilder.totalMessagesSent = 0;
                mBuilder.numDisconnects = 0;
                mBuilder.avgDisconnectTime = 0;
                mBuilder.disconnectTimeLeft = 0;
                mBuilder.serverTime = 0;

                return mBuilder;
            }

            public Builder serverIp(String val)
            {
                this.serverIp = val;

                return this;
            }

            public Builder sleepInterval(int val)
            {
                this.sleepInterval = val;

                return this;
            }

            /**
             * Records a tick-rate sample and recomputes the average from mData's previous average
             * and mTickRateUpdateCount. Example: a first sample of 10 against a stored average of
             * 0 gives average 10 and count 1; a next sample of 20 gives (10×1+20)/2 = 15 and count
             * 2. A sample of 0 or less copies the previous values, and the count stays unchanged.
             */
            public Builder lastTickRate(int val)
            {
                // Don't show 0 ms tick rates
                if (mData != null) {
                    // Only verify passed-in value -- other fields will be updated
                    // when their values are set independently with other methods
                    if (val <= 0) {
                        // The copy is needed because getInstance zeroed these fields; without it
                        // the overlay would drop back to 0.
                        this.avgTickRate = mData.avgTickRate;
                        this.lastTickRate = mData.lastTickRate;
                    } else {
                        this.lastTickRate = val;
                        // A stored average of 0 counts as no history, so the sample becomes the
                        // average whatever the counter holds.
                        if (mData.avgTickRate == 0) {
                            this.avgTickRate = lastTickRate;
                        } else {
                            this.avgTickRate =
                                    ((mData.avgTickRate * mTickRateUpdateCount) + lastTickRate)
                                            / (mTickRateUpdateCount + 1);
                        }
                        mTickRateUpdateCount++;
                    }
                }

                return this;
            }

            /**
             * Uses the same averaging as lastTickRate, applied to round-trip samples with
             * mRoundTripUpdateCount; passing 0 keeps the last values shown.
             */
            public Builder lastRoundTrip(int val)
            {
                // Don't show 0 ms round-trip rates
                if (mData != null) {
                    // Only verify passed-in value -- other fields will be updated
                    // when their values are set independently with other methods
                    if (val <= 0) {
                        this.avgRoundTrip = mData.avgRoundTrip;
                        this.lastRoundTrip = mData.lastRoundTrip;
                    } else {
                        this.lastRoundTrip = val;
                        if (mData.avgRoundTrip == 0) {
                            this.avgRoundTrip = lastRoundTrip;
                        } else {
                            this.avgRoundTrip =
                                    ((mData.avgRoundTrip * mRoundTripUpdateCount) + lastRoundTrip)
                                            / (mRoundTripUpdateCount + 1);
                        }
                        mRoundTripUpdateCount++;
                    }
                }

                return this;
            }

            public Builder totalGameDataSent(int val)
            {
                this.totalGameDataSent = val;

                return this;
            }

            public Builder totalMessagesSent(int val)
            {
                this.totalMessagesSent = val;

                return this;
            }

            public Builder numDisconnects(int val)
            {
                this.numDisconnects = val;

                return this;
            }

            public Builder avgDisconnectTime(double val)
            {
                this.avgDisconnectTime = val;

                return this;
            }

            public Builder disconnectTimeLeft(double val)
            {
                this.disconnectTimeLeft = val;

                return this;
            }

            public Builder serverTime(double val)
            {
                this.serverTime = val;

                return this;
            }

            /**
             * Builds the shared object on the first call and updates it in place afterwards; the
             * object returned is the same each time, not a snapshot.
             */
            public SyncOverlayData create()
            {
                if (mInstance == null) {
                    mInstance = new SyncOverlayData(this);
                } else {
                    mInstance.updateInstance(this);
                }

                return mInstance;
            }
        }
    }

    /**
     * With attachToRoot set to true, inflate returns parentView itself, so the lookups below
     * search the whole parent.
     */
    private SyncOverlayView(Context context, ViewGroup parentView)
    {
        super(context);
        View rootView =
            LayoutInflater.from(context).inflate(R.layout.sync_debug_overlay, parentView, true);

        mTvServerIp = (TextView) rootView.findViewById(R.id.tvServerIp);
        mTvSleepInterval = (TextView) rootView.findViewById(R.id.tvSleepInterval);        
        mTvTickRate = (TextView) rootView.findViewById(R.id.tvTickRate);
        mTvRoundTrip = (TextView) rootView.findViewById(R.id.tvRoundTrip);
        mTvGameDataSent = (TextView) rootView.findViewById(R.id.tvGameDataSent);
        mTvDisconnect = (TextView) rootView.findViewById(R.id.tvDisconnect);
        mTvServerTime = (TextView) rootView.findViewById(R.id.tvServerTime);

        // Starting from default data ("N/A" and zeros) gives the first text update values to show
        // and gives the averaging setters a non-null previous state.
        mData = new SyncOverlayData();
        updateOverlayText();
    }

    /**
     * After this, the next two-argument getInstance builds a fresh view, and averaging restarts
     * from the first sample; the builder and SyncOverlayData's shared object keep their state.
     */
    public static synchronized void clearInstance()
    {
    	mInstance = null;
    	mData = null;

    	mTickRateUpdateCount = 0;
    	mRoundTripUpdateCount = 0;
    }

    /**
     * Returns null until the two-argument getInstance has run, and again after clearInstance.
     */
    public static SyncOverlayView getInstance()
    {
        return mInstance;
    }

    /**
     * Formats with the device locale, so the decimal separators follow it. Example: an average
     * tick of 15 and a last tick of 20 render as "Tick Rate: 15.0ms (20ms)".
     */
    private void updateOverlayText()
    {
        mTvServerIp.setText(String.format(Locale.getDefault(), "Server IP: %s", mData.serverIp));
        mTvSleepInterval.setText(String.format(Locale.getDefault(), "Sleep: %dms",
            mData.sleepInterval));
        mTvTickRate.setText(String.format(Locale.getDefault(), "Tick Rate: %.1fms (%.0fms)",
            mData.avgTickRate, mData.lastTickRate));
        mTvRoundTrip.setText(String.format(Locale.getDefault(), "RoundTrip: %.1fms (%.0fms)",
            mData.avgRoundTrip, mData.lastRoundTrip));
        mTvGameDataSent.setText(String.format(Locale.getDefault(), "Game Data: %dB (%dmsg)",
            mData.totalGameDataSent, mData.totalMessagesSent));
        mTvDisconnect.setText(String.format(Locale.getDefault(), "Disc: %d @%.1fs (%.1fs left)",
            mData.numDisconnects, mData.avgDisconnectTime, mData.disconnectTimeLeft));
        mTvServerTime.setText(String.format(Locale.getDefault(), "Time: %.5fs", mData.serverTime));
    }

    /**
     * This method sets TextView text, so Android requires it to be called on the thread that owns
     * the overlay's views.
     */
    public synchronized void updateOverlay(SyncOverlayData data)
    {
        mData = data;

        updateOverlayText();
    }

    /**
     * Later calls return the existing view and ignore their arguments until clearInstance resets
     * it.
     */
    public static SyncOverlayView getInstance(Context context, ViewGroup parentView)
    {
        if (mInstance == null) {
            mInstance = new SyncOverlayView(context, parentView);
        }

        return mInstance;
    }
}
