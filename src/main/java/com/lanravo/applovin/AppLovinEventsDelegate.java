/*
 * Listens to one interstitial load-and-show cycle started by
 * AppLovinManager.showInterstitialForAdUnit. That method creates this listener, shows the progress
 * modal, starts loading and then arms the timeout. Each ending tracks an analytics event, invokes
 * the React Native callback with true when the ad was shown and then hidden or false when it
 * failed or timed out, and destroys the shared ad through AppLovinManager.onDestroy. The ad lives
 * in the static AppLovinManager.interstitialAd, shared with the manager. The adShouldTimeOut flag
 * keeps the 7-second timeout from reporting after a load or failure has already ended the cycle.
 */
package com.lanravo.applovin;

import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.facebook.react.bridge.Callback;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.util.ContraUtils;

import java.util.Map;

public class AppLovinEventsDelegate implements MaxAdListener {
    private static String LOGS_TAG = "AdProvider";
    /**
     * Set to null by the failure and timeout endings; onAdHidden still uses it as the context for
     * the forwarded deep link.
     */
    public FragmentActivity activity;
    /**
     * Assigned by the manager after construction and possibly null, so every use is guarded.
     */
    public Callback callback;
    public String adUnitId;
    /**
     * Delay in milliseconds before the timeout runnable checks the flag: 7000 is 7 seconds.
     */
    private static final int PROGRESS_MODAL_TIMEOUT = 7000;
    /**
     * This starts out true so the timeout fires unless the ad has loaded and reported ready, or
     * failed, before PROGRESS_MODAL_TIMEOUT.
     */
    private Boolean adShouldTimeOut = true;

    public AppLovinEventsDelegate(FragmentActivity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    @Override
    public void onAdLoaded(final MaxAd ad) {
        // The shared ad may already be gone, for example when the timeout fired first and
        // onDestroy nulled the field, so a late load does nothing.
        if (AppLovinManager.interstitialAd == null) return;
        // A loaded but not yet ready ad leaves the flag true, so the pending timeout still ends
        // the cycle.
        adShouldTimeOut = !(AppLovinManager.interstitialAd.isReady());
        if (!adShouldTimeOut) {
            Map<String, String> eventAttrs = AppLovinManager.getAWSEventAttributesAdUnit(ad.getCreativeId(), this.adUnitId);
            LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("LANRAVO_INSTANT_INTERSTITIAL_AD_LOAD_SUCCEEDED", eventAttrs, null);
            ProgressModalDialog.dismiss(this.activity.getSupportFragmentManager());
            ContraUtils.log(LOGS_TAG, "d", "AppLovin ad unit loaded");
            // The ad is shown only once it is ready; onAdHidden then reports the ending.
            AppLovinManager.interstitialAd.showAd();
        }
    }

    @Override public void onAdDisplayed(final MaxAd ad) {  }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError errorCode) {
        ProgressModalDialog.dismiss(this.activity.getSupportFragmentManager());
        Map<String, String> eventAttrs = AppLovinManager.getAWSEventAttributesAdUnit(null, this.adUnitId);
        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("LANRAVO_INSTANT_INTERSTITIAL_AD_LOAD_FAILED", eventAttrs, null);
        // Each delegate reaches one end state only: the failure disarms the timeout.
        adShouldTimeOut = false;
        this.activity = null;

        ContraUtils.log(LOGS_TAG, "d", String.format("AppLovinEventsDelegate: native, appLovin failed to load %s", errorCode.toString()));

        // false reports failure, as on the timeout path; true is sent only from onAdHidden.
        if (this.callback != null) { this.callback.invoke(false);  }
        AppLovinManager.onDestroy();
    }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError errorCode) {
        // The failure is the end state, so a timeout still to come reports nothing.
        adShouldTimeOut = false;
        Map<String, String> eventAttrs = AppLovinManager.getAWSEventAttributesAdUnit(ad.getCreativeId(), this.adUnitId);
        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("LANRAVO_INSTANT_INTERSTITIAL_AD_LOAD_FAILED", eventAttrs, null);
        ProgressModalDialog.dismiss(this.activity.getSupportFragmentManager());
        this.activity = null;

        ContraUtils.log(LOGS_TAG, "d", String.format("AppLovinEventsDelegate: native, appLovin failed to load %s", errorCode.toString()));

        if (this.callback != null) { this.callback.invoke(false);  }
        AppLovinManager.onDestroy();
    }

    @Override
    public void onAdClicked(final MaxAd ad) {
        Map<String, String> eventAttrs = AppLovinManager.getAWSEventAttributesAdUnit(ad.getCreativeId(), this.adUnitId);
        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("LANRAVO_INSTANT_INTERSTITIAL_CLICK", eventAttrs, null);
    }

    @Override
    public void onAdHidden(final MaxAd ad) {
        Map<String, String> eventAttrs = AppLovinManager.getAWSEventAttributesAdUnit(ad.getCreativeId(), this.adUnitId);
        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("LANRAVO_INSTANT_INTERSTITIAL_EXIT", eventAttrs, null);

        // The ad may carry a forwarding URL under the key AppLovinManager defines. When present,
        // it is handed to the deep link handler with the activity as context.
        final String forwardedClickUrl = ad.getAdValue(AppLovinManager.FORWARDED_CLICK_URL);
        if (forwardedClickUrl != null) { AppLovinManager.fireLanravoDeeplinkIntent(activity, forwardedClickUrl);  }

        if (callback != null) { callback.invoke(true); }
        AppLovinManager.onDestroy();
    }

    public void setLoadingTimeOut(String adUnitId) {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the main thread, where the runnable then runs.
        Handler handler = new Handler();
        final Runnable runnableCode = new Runnable() {
            @Override
            public void run() {
                // The flag is read only when the delay ends, so a load or failure before then has
                // already set it false and nothing happens.
                if (adShouldTimeOut) {
                    ProgressModalDialog.dismiss(activity.getSupportFragmentManager());
                    Map<String, String> eventAttrs = AppLovinManager.getAWSEventAttributesAdUnit(null, AppLovinEventsDelegate.this.adUnitId);
                    LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("LANRAVO_INSTANT_INTERSTITIAL_AD_LOAD_FAILED", eventAttrs, null);
                    activity = null;

                    ContraUtils.log(LOGS_TAG, "d", String.format("AppLovinEventsDelegate: native, instant ad took too long to load, giving up"));

                    if (callback != null) { callback.invoke(false);  }
                    AppLovinManager.onDestroy();
                }
            }
        };

        handler.postDelayed(runnableCode, PROGRESS_MODAL_TIMEOUT);
    }
}
