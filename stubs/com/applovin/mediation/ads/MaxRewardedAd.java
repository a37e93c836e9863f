/*
 * Stand-in for the ad service's rewarded ad (com.applovin.mediation.ads.MaxRewardedAd): one per
 * ad unit, see FullscreenAd; it loads an empty ad and shows nothing, and when shown reports the
 * video started and completed and the user rewarded with the default reward (no label, amount 0),
 * before hidden.
 */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends FullscreenAd {
    private static final Map<String, MaxRewardedAd> sInstances = new HashMap<>();

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId);
    }

    /**
     * The sdk and activity are ignored here, unlike AppLovin's rewarded ad, which uses them.
     */
    public static MaxRewardedAd getInstance(String adUnitId, AppLovinSdk sdk, Activity activity) {
        synchronized (sInstances) {
            MaxRewardedAd ad = sInstances.get(adUnitId);
            if (ad == null) {
                ad = new MaxRewardedAd(adUnitId);
                sInstances.put(adUnitId, ad);
            }
            return ad;
        }
    }

    public void setListener(MaxRewardedAdListener listener) {
        setAdListener(listener);
    }

    @Override
    void onShown(final MaxAd ad) {
        post(new Runnable() {
            @Override
            public void run() {
                listener().onRewardedVideoStarted(ad);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener().onRewardedVideoCompleted(ad);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener().onUserRewarded(ad, new MaxReward("", 0));
            }
        });
    }

    private MaxRewardedAdListener listener() {
        return (MaxRewardedAdListener) getAdListener();
    }
}
