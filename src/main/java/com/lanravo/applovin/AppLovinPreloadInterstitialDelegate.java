/*
 * Shows the interstitial held in the shared AppLovinManager.interstitialAd and handles its MAX
 * listener events. displayInterstitialIfLoaded shows the ad and keeps the caller's Callback, which
 * a later event invokes once: with true after the ad is hidden or a load fails, and with false
 * when display fails. If nothing was ready, the Callback gets false at once instead. Load, click
 * and exit events go to the Cognito tracker with the creative id and adUnitId. When an ad ends,
 * AppLovinManager.onDestroy runs, and half a second later the held activity is finished unless it
 * is the current home activity.
 */
package com.lanravo.applovin;

import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.facebook.react.bridge.Callback;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.util.ContraUtils;

import java.util.Map;

/**
 * Handles pre-loading (discovering and caching) interstitial advertisements
 *
 */

public class AppLovinPreloadInterstitialDelegate implements MaxAdListener
{
    /**
     * Each listener that invokes it nulls it right after, so one shown ad reports at most once.
     */
    public Callback callback;

    /**
     * Read by the delayed runnables when they run, not when they are posted, and set to null by
     * every path that ends a display.
     */
    public HomeActivity activity;
    public String adUnitId;

    public AppLovinPreloadInterstitialDelegate(HomeActivity activity, String adUnitId)
    {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    /**
     * Readiness is checked on the shared ad; when nothing is ready, cb (if given) gets false at
     * once and no callback is kept.
     */
    public void displayInterstitialIfLoaded(Callback cb)
    {
        if (AppLovinManager.interstitialAd.isReady())
        {
            AppLovinManager.interstitialAd.showAd();
            callback = cb;
        }
        else
        {
            activity = null;
            if (cb != null)
            {
                cb.invoke(false);
            }
        }
    }

    @Override
    public void onAdLoaded(MaxAd ad)
    {
        // A load event for an ad that is not ready does nothing; only a ready ad sets
        // readyToDisplayAds and logs success.
        if (AppLovinManager.interstitialAd.isReady()) {

            AppLovinManager.readyToDisplayAds = true;

            Map<String, String> awsEvent = AppLovinManager.getAWSEventAttributesAdUnit(ad.getCreativeId(), adUnitId);
            LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("LANRAVO_INTERSTITIAL_AD_LOAD_SUCCEEDED", awsEvent, null);

        }
    }

    @Override
    public void onAdLoadFailed(String s, MaxError error)
    {
        Map<String, String> awsEvent = AppLovinManager.getAWSEventAttributesAdUnit(null, adUnitId);
        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("LANRAVO_INTERSTITIAL_EXIT", awsEvent, null);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                // Compares with HomeActivity.getHomeActivity() at run time, so this runnable never
                // finishes the current home screen, only another instance held here.
                if (HomeActivity.getHomeActivity() != activity)
                {
                    if (activity != null) activity.finish();
                }
                activity = null;
            }
        }, 500);
        AppLovinManager.onDestroy();

        if(callback != null)
        {
            // Reports true, the same value onAdHidden passes after a normal close.
            callback.invoke(true);
            callback = null;
        }
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd)
    {
        AppLovinManager.readyToDisplayAds = false;
    }

    @Override
    public void onAdClicked(MaxAd maxAd)
    {
        Map<String, String> awsEvent = AppLovinManager.getAWSEventAttributesAdUnit(maxAd.getCreativeId(), adUnitId);
        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("LANRAVO_INTERSTITIAL_CLICK", awsEvent, null);

        if (LanravoModule.getInstance() != null){
            LanravoModule.getInstance().setUserDidDeepLink(true);
        }
    }

    @Override
    public void onAdHidden(MaxAd ad)
    {
        Map<String, String> awsEvent = AppLovinManager.getAWSEventAttributesAdUnit(ad.getCreativeId(), adUnitId);
        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("LANRAVO_INTERSTITIAL_EXIT", awsEvent, null);

        // A forwarding_clicked_url value on the ad is opened as a deep link through the held
        // activity, before the delayed runnable clears that reference.
        String url = ad.getAdValue("forwarding_clicked_url");
        if (url != null)
        {
            AppLovinManager.fireLanravoDeeplinkIntent(activity, url);
        }

        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                if (HomeActivity.getHomeActivity() != activity)
                {
                    if (activity != null) activity.finish();
                }
                activity = null;
            }
        }, 500);
        AppLovinManager.onDestroy();
        if(callback != null)
        {
            callback.invoke(true);
            callback = null;
        }
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError e)
    {
        Map<String, String> awsEvent = AppLovinManager.getAWSEventAttributesAdUnit(maxAd.getCreativeId(), adUnitId);
        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("LANRAVO_INTERSTITIAL_AD_LOAD_FAILED", awsEvent, null);

        // Only the reference is dropped here; the activity is not finished and the callback is
        // invoked with false and cleared.
        activity = null;
        ContraUtils.log(AppLovinPreloadInterstitialDelegate.class.getSimpleName(), "d", String.format("AppLovin failed to load %s", e.toString()));
        if (callback != null)
        {
            callback.invoke(false);
            callback = null;
        }
    }
}
