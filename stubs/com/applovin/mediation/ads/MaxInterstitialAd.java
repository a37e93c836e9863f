/*
 * Stand-in for the ad service's interstitial ad (com.applovin.mediation.ads.MaxInterstitialAd):
 * see FullscreenAd; it loads an empty ad and shows nothing.
 */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxInterstitialAd extends FullscreenAd {
    public MaxInterstitialAd(String adUnitId, AppLovinSdk sdk, Activity activity) {
        // The sdk and activity are ignored here; AppLovin's ad uses them.
        super(adUnitId);
    }

    public void setListener(MaxAdListener listener) {
        setAdListener(listener);
    }
}
