/*
 * Static entry point for AppLovin MAX ads. It holds the single current interstitial, the rewarded
 * delegate and the React Native controller that later calls reuse. For an interstitial,
 * showInterstitialForAdUnit initializes the SDK if needed, tracks the start, creates an
 * AppLovinEventsDelegate, shows the progress modal, creates and loads the ad on the UI thread, and
 * then arms the delegate's timeout. The delegate reads interstitialAd and calls onDestroy when the
 * cycle ends. Rewarded video goes through loadRewardedVideoAd, which replaces the delegate, and
 * displayRewardedVideoAd, which shows the ad or reports failure.
 */
package com.lanravo.applovin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.facebook.react.bridge.Callback;
import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.ContraUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLovinManager {
    private static final String LOGS_TAG = "AdProvider";
    /**
     * Stored by initializeAppLovinIfNeeded and passed back in by showInterstitialForAdUnit, so
     * that call reuses whichever controller was last stored.
     */
    private static LanravoReactNativeController reactNativeController;
    private static AppLovinRewardedDelegate rewardedDelegate;

    public static Boolean readyToDisplayAds = false;

    private static LanravoPreferences lanravoPrefs;

    /**
     * Shared with AppLovinEventsDelegate. It is set on the UI thread by createInterstitialAd and
     * cleared by onDestroy.
     */
    public static MaxInterstitialAd interstitialAd;

    public static MaxRewardedAd rewardedAd;

    // Keys for applovin configuration
    public static final String FORWARDED_CLICK_URL = "forwarding_clicked_url";
    /**
     * Extra SDK parameters that are applied only once initialization completes.
     */
    private static final String FORWARD_CLICK_SCHEME = "forwarding_click_scheme";
    private static final String CLOSE_ON_FORWARD_CLICK = "close_ad_on_forwarding_click_scheme";

    /**
     * Destroys and clears the ad so later checks of interstitialAd see null. With no ad it does
     * nothing, so repeated calls from several endings are harmless.
     */
    public static void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    public static void showInterstitialForAdUnit(String adUnitId, Callback callback, HomeActivity activity) {
        AppLovinManager.initializeAppLovinIfNeeded(activity, reactNativeController);

        Map<String, String> eventAttrs = getAWSEventAttributesAdUnit(null, adUnitId);
        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("LANRAVO_INSTANT_INTERSTITIAL_AD_BEGIN_LOAD", eventAttrs, null);

        AppLovinEventsDelegate interstitialEventsDelegate = new AppLovinEventsDelegate(activity, adUnitId);
        interstitialEventsDelegate.callback = callback;

        // Shown before loading starts; the delegate dismisses it on load, failure or timeout.
        ProgressModalDialog.show(activity.getSupportFragmentManager());
        createInterstitialAd(interstitialEventsDelegate, activity, adUnitId);
        // Armed after the load is queued, so the 7-second countdown starts here.
        interstitialEventsDelegate.setLoadingTimeOut(adUnitId);
    }

    public static void createInterstitialAd(final MaxAdListener delegate, final FragmentActivity activity, final String adUnit) {
        try {
            // Activity.runOnUiThread runs the block immediately when already on the UI thread and
            // posts it otherwise. The catch therefore covers exceptions from inside the block only
            // in the first case.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lanravoPrefs = LanravoPreferences.instance(activity);
                    // Assigning replaces the shared reference that the delegate reads.
                    interstitialAd = new MaxInterstitialAd(adUnit, AppLovinManager.getAppLovinSdkInstance(activity), activity);
                    interstitialAd.setListener(delegate);
                    interstitialAd.loadAd();
                }
            });
        } catch (Exception e) {
            Resources resource = activity.getResources();
            ContraUtils.log(LOGS_TAG, "e", e, resource.getString(R.string.skz_applovin_initialization));
        }
    }

    /**
     * Called every time an SDK handle is needed. It also refreshes lanravoPrefs as a side effect
     * and sets mediation to "max".
     */
    public static AppLovinSdk getAppLovinSdkInstance(Context context) {
        lanravoPrefs = LanravoPreferences.instance(context);
        AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(lanravoPrefs.getAppLovinSdkKey(), new AppLovinSdkSettings(context), context);
        appLovinSdk.setMediationProvider("max");
        return appLovinSdk;
    }

    public static void initializeAppLovinIfNeeded(final Context context, LanravoReactNativeController rnController) {
        AppLovinManager.reactNativeController = rnController;
        // The controller is stored even when the SDK is already initialized, before this early
        // return.
        if (AppLovinManager.getAppLovinSdkInstance(context).isInitialized()) { return; }

        AppLovinSdk.initializeSdk(context, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                // Configure settings for AppLovin SDK
                final AppLovinSdkSettings settings = AppLovinManager.getAppLovinSdkInstance(context).getSettings();
                // The scheme and the close flag are set inside the initialization listener, so
                // they apply only after the SDK reports ready.
                settings.setExtraParameter(FORWARD_CLICK_SCHEME, "lanravo");
                settings.setExtraParameter(CLOSE_ON_FORWARD_CLICK, "true");
                ContraUtils.log(LOGS_TAG, "d", "AppLovin Initialized");
            }
        });
    }

    /*
     * Rewarded Video Ads
     */
    public static void loadRewardedVideoAd(HomeActivity activity, String adUnitId) {
        HashMap<String, String> attrs = new HashMap();
        // Unlike the interstitial events, result holds the ad unit id itself rather than a JSON
        // string.
        attrs.put("result", adUnitId);
        rewardedDelegate = null;
        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("LANRAVO_REWARDED_VIDEO_BEGIN_LOAD", attrs, null);
        // A fresh delegate for each load; displayRewardedVideoAd reads this one.
        rewardedDelegate = new AppLovinRewardedDelegate(activity, reactNativeController);
        rewardedDelegate.beginLoadingRewardedVideoForAdUnit(adUnitId);
    }

    public static void cancelRewardedVideoAd() {
    }

    public static void displayRewardedVideoAd(String adUnitId) {
        // Requires a prior loadRewardedVideoAd, which sets rewardedDelegate. An ad that is not
        // ready goes to the delegate's failure handling instead.
        if (rewardedDelegate.rewardedAd.isReady()) {
            rewardedDelegate.rewardedAd.showAd();
        } else {
            rewardedDelegate.handleFailLoadingRewardedVideo(adUnitId);
        }
    }

    /**
     * Both ids go into one JSON object stored under the single key result, and null or empty ids
     * are left out. For example, (null, "u1") gives {result={"adUnitId":"u1"}}, and two null ids
     * give a result of "{}".
     */
    static public Map<String, String> getAWSEventAttributesAdUnit(String creativeId, String adUnitId) {
        HashMap<String, String> eventAttrs = new HashMap();
        JSONObject adDetails = new JSONObject();

        try {
            if (creativeId != null && creativeId.length() > 0) { adDetails.put("creativeId", creativeId); }
            if (adUnitId != null && adUnitId.length() > 0) { adDetails.put("adUnitId", adUnitId); }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        eventAttrs.put("result", adDetails.toString());

        ContraUtils.log(LOGS_TAG, "d", String.format("Getting AWS attributes for event, %s", eventAttrs.toString()));

        return eventAttrs;
    }

    public static void fireLanravoDeeplinkIntent(Context context, String lanravoDeeplink) {
        // The Intent targets HomeActivity and carries the link as its data URI, but it is passed
        // to the deep link utility rather than started here.
        Intent intent = new Intent(context, HomeActivity.class);
        intent.setData(Uri.parse(lanravoDeeplink));
        LanravoApplicationDelegate.getDeepLinkUtil().processDeepLinkIntent(intent);
    }
}
