/*
 * Part of the stand-in for the ad service's full-screen ads (MaxInterstitialAd, MaxRewardedAd).
 * There is no ad server: an ad "loads" an empty ad and "shows" nothing, but tells its listener on
 * the main thread, in the order an ad network does: loaded; then, when shown, displayed, what the
 * kind of ad adds, and hidden. An ad shows once and must be loaded again.
 */
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

abstract class FullscreenAd {
    private static final String TAG = "MaxAd";

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final String mAdUnitId;
    private MaxAdListener mListener;
    private MaxAd mLoadedAd;
    private boolean mLoading;
    private boolean mDestroyed;

    FullscreenAd(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    void setAdListener(MaxAdListener listener) {
        mListener = listener;
    }

    MaxAdListener getAdListener() {
        return mListener;
    }

    public void loadAd() {
        if (mDestroyed || mLoading) {
            return;
        }
        mLoading = true;
        Log.i(TAG, "loading ad unit " + mAdUnitId + " (stand-in: no ad server)");
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoading = false;
                if (mDestroyed || mListener == null) {
                    return;
                }
                if (mAdUnitId == null || mAdUnitId.length() == 0) {
                    mListener.onAdLoadFailed(mAdUnitId, new MaxError(MaxError.INVALID_AD_UNIT, "No ad unit id"));
                    return;
                }
                if (mLoadedAd == null) {
                    mLoadedAd = new MaxAd(mAdUnitId);
                }
                mListener.onAdLoaded(mLoadedAd);
            }
        });
    }

    public boolean isReady() {
        return !mDestroyed && !mLoading && mLoadedAd != null;
    }

    public void showAd() {
        if (mDestroyed) {
            return;
        }
        final MaxAd ad = mLoadedAd;
        if (ad == null || mLoading) {
            post(new Runnable() {
                @Override
                public void run() {
                    mListener.onAdDisplayFailed(new MaxAd(mAdUnitId), new MaxError(MaxError.AD_NOT_READY, "No ad loaded"));
                }
            });
            return;
        }
        mLoadedAd = null;
        Log.i(TAG, "showing ad unit " + mAdUnitId + " (stand-in: shows nothing)");
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onAdDisplayed(ad);
            }
        });
        onShown(ad);
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onAdHidden(ad);
            }
        });
    }

    /** What a kind of ad reports between displayed and hidden; posts its steps with {@link #post}. */
    void onShown(MaxAd ad) {
    }

    /** Runs a listener step on the main thread, after the steps posted before it, unless the ad is destroyed. */
    void post(final Runnable step) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mListener != null) {
                    step.run();
                }
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
        mListener = null;
        mLoadedAd = null;
    }
}
