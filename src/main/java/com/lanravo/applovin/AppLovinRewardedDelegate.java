/*
 * Loads a MAX rewarded ad for a given ad unit and turns its listener events into analytics, log
 * lines and string events emitted to the React Native controller.
 * beginLoadingRewardedVideoForAdUnit registers this object as the ad's listener, so every callback
 * below arrives here once loadAd runs. Failures are tracked with a result attribute holding a JSON
 * string of the ad unit id and error text, while a load success tracks just the ad unit id.
 * Closing the ad emits RewardedVideoClosed and may open a forwarding deep link, and completion
 * emits RewardedVideoCompleted.
 */
package com.lanravo.applovin;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.util.ContraUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLovinRewardedDelegate implements MaxRewardedAdListener
{
    private String LOGS_TAG = "AdProviderAppLovin";

    /**
     * Replaced on each call to beginLoadingRewardedVideoForAdUnit and null until the first call.
     */
    public MaxRewardedAd rewardedAd;
    private LanravoReactNativeController mReactController;
    private Activity activity;

    public AppLovinRewardedDelegate(Activity activity, LanravoReactNativeController reactController)
    {
        this.mReactController = reactController;
        this.activity = activity;
    }

    /**
     * The SDK instance and the ad are both obtained for the constructor's activity; the listener
     * is set before loadAd, since load results are delivered to it.
     */
    void beginLoadingRewardedVideoForAdUnit(String adUnitId)
    {
        AppLovinSdk appLovinSdkInstance = AppLovinManager.getAppLovinSdkInstance(activity);

        rewardedAd = MaxRewardedAd.getInstance(adUnitId,
                appLovinSdkInstance,
                activity);

        rewardedAd.setListener(this);
        rewardedAd.loadAd();
    }

    /**
     * Not a listener callback: it reports a failure found by the caller, tracking
     * LANRAVO_REWARDED_VIDEO_PLAY_FAILED with a fixed error text and emitting
     * RewardedVideoLoadFailed.
     */
    public void handleFailLoadingRewardedVideo(String adUnitId){

        HashMap<String, String> map = new HashMap<>();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("adUnitId", adUnitId);
            jsonObject.put("error", "Add unit fail to load");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON object is flattened to one string because the tracker map holds only string
        // values; for ad unit abc the result is a JSON string with adUnitId abc and the error
        // text.
        map.put("result", jsonObject.toString());
        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("LANRAVO_REWARDED_VIDEO_PLAY_FAILED", map, null);
        ContraUtils.log(LOGS_TAG, "d", "Reward video playback error, ad unit id: " + adUnitId);

        mReactController.emit("RewardedVideoLoadFailed");
    }

    @Override
    public void onAdLoaded(MaxAd ad)
    {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", ad.getAdUnitId());
        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("LANRAVO_REWARDED_VIDEO_LOAD_SUCCEEDED", map, null);
        ContraUtils.log(LOGS_TAG, "d", "Reward video load successful, ad unit id: " + ad.getAdUnitId());
    }

    /**
     * Nothing happens on display, so React Native first hears about this ad at completion, close
     * or failure.
     */
    @Override
    public void onAdDisplayed(MaxAd ad)
    { }

    @Override
    public void onAdClicked(MaxAd ad)
    {
        ContraUtils.log(LOGS_TAG, "d", "Reward video clicked, ad unit id: " + ad.getAdUnitId());
    }

    @Override
    public void onAdHidden(MaxAd ad)
    {
        ContraUtils.log(LOGS_TAG, "d", "Reward video closed, ad unit id: " + ad.getAdUnitId());
        mReactController.emit("RewardedVideoClosed");

        String url = ad.getAdValue("forwarding_clicked_url");
        if (url != null)
        {
            AppLovinManager.fireLanravoDeeplinkIntent(activity, url);
        }
    }

    /**
     * A load failure emits RewardedVideoPlaybackError, while onAdDisplayFailed and
     * handleFailLoadingRewardedVideo emit RewardedVideoLoadFailed; React listeners must use these
     * exact names.
     */
    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {

        HashMap<String, String> map = new HashMap<>();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("adUnitId", adUnitId);
            jsonObject.put("error", error.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        map.put("result", jsonObject.toString());
        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("LANRAVO_REWARDED_VIDEO_LOAD_FAILED", map, null);
        ContraUtils.log(LOGS_TAG, "e", "Reward video load failed, ad unit id: " + adUnitId);

        mReactController.emit("RewardedVideoPlaybackError");
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {

        HashMap<String, String> map = new HashMap<>();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("adUnitId", ad.getAdUnitId());
            jsonObject.put("error", error.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        map.put("result", jsonObject.toString());
        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("LANRAVO_REWARDED_VIDEO_PLAY_FAILED", map, null);
        ContraUtils.log(LOGS_TAG, "d", "Reward video playback error, ad unit id: " + ad.getAdUnitId());

        mReactController.emit("RewardedVideoLoadFailed");
    }

    /**
     * Left empty; the reward signal sent to React Native is RewardedVideoCompleted from
     * onRewardedVideoCompleted.
     */
    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {

    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad)
    {
        ContraUtils.log(LOGS_TAG, "d", "Reward video started, ad unit id: " + ad.getAdUnitId());
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad)
    {
        ContraUtils.log(LOGS_TAG, "d", "Reward video completed, ad unit id: " + ad.getAdUnitId());
        mReactController.emit("RewardedVideoCompleted");
    }


}
