/*
 * Records analytics events with Pinpoint, authenticated through Cognito credentials that come from
 * a LanravoIdentityProvider. The constructor reads the region, identity pool and environment from
 * the game settings, builds the Pinpoint manager and stamps shared attributes onto its analytics
 * client. Later calls pause or resume the session, or turn an event type plus caller maps into a
 * Pinpoint event with the time and OTA version attached. Every session and tracking method checks
 * mPinpointManager first, so a failed setup silently turns them into no-ops.
 */
package com.lanravo.tracking;

import android.content.Context;
import android.os.Build;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.pinpoint.PinpointConfiguration;
import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;
import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsClient;
import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsEvent;
import com.amazonaws.regions.Regions;
import com.amazonaws.util.DateUtils;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.model.User;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.CrashlyticsUtils;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.GameSetting;
import com.lanravo.util.LocationUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends analytics events to Pinpoint using Cognito credentials from LanravoIdentityProvider. Global
 * attributes are set once, at construction time.
 */
public class CognitoTrackManagerImpl implements CognitoTrackManager {
    /**
     * Null when Pinpoint setup in the constructor throws; every later use checks for that.
     */
    private PinpointManager mPinpointManager;
    private Context mContext;
    private PreferencesManager.UserManager mUserPreferencesManager;
    private PreferencesManager.LanravoManager mLanravoPreferencesManager;
    private LocationUtils mLocation;
    private DeviceUtils mDeviceUtils;

    /**
     * The region and app id are resolved before the try block, so anything thrown there leaves the
     * constructor instead of just leaving mPinpointManager null. A null environment name hitting
     * the switch is one such case.
     */
    public CognitoTrackManagerImpl(Context context, LocationUtils locationUtils, PreferencesManager.LanravoManager lanravoPreferencesManager, PreferencesManager.UserManager userPreferencesManager, DeviceUtils deviceUtils) {
        // Keeps the application context rather than the one passed in, since it is held for the
        // object's lifetime and handed to Pinpoint and the device utils.
        mContext = context.getApplicationContext();
        mLocation = locationUtils;
        mLanravoPreferencesManager = lanravoPreferencesManager;
        mUserPreferencesManager = userPreferencesManager;
        mDeviceUtils = deviceUtils;
        Regions region = Regions.fromName(mLanravoPreferencesManager.getSetting(GameSetting.COGNITO_REGION));

        // No account id is passed, and the same region is shared by this provider, the credentials
        // provider and the Pinpoint configuration.
        LanravoIdentityProvider provider = new LanravoIdentityProvider(mContext, null, mLanravoPreferencesManager.getSetting(GameSetting.COGNITO_POOL_ID), region);

        PinpointConfiguration config = new PinpointConfiguration(
                mContext,
                analyticsAppIdForEnvironment(),
                region,
                new CognitoCachingCredentialsProvider(
                        mContext,
                        provider,
                        region));
        // If Pinpoint setup fails, mPinpointManager stays null. Later session and tracking calls
        // are then skipped.
        try {
            mPinpointManager = new PinpointManager(config);
            // Needs mPinpointManager set, so it follows the assignment. If it throws midway, the
            // manager stays usable with only part of the global attributes.
            addGlobalAttributes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addEventAttributes(Map<String, String> attributes, AnalyticsEvent pinpointEvent) {
        for (Map.Entry<String, String> values : attributes.entrySet()) {
            // The map's values are typed String, so this branch only catches null values, which
            // String.valueOf turns into the text null.
            if (!(values.getValue() instanceof String)) {
                pinpointEvent.addAttribute(values.getKey(), String.valueOf(values.getValue()));
            } else {
                pinpointEvent.addAttribute(values.getKey(), values.getValue());
            }
        }
    }

    private void addEventMetrics(Map<String, Double> metrics, AnalyticsEvent pinpointEvent) {
        for (Map.Entry<String, Double> values : metrics.entrySet()) {
            pinpointEvent.addMetric(values.getKey(), values.getValue());
        }
    }

    private void addGlobalAttributes() {
        final AnalyticsClient analyticsClient = mPinpointManager.getAnalyticsClient();
        User user = mUserPreferencesManager.getUser();

        // With no stored user, both attributes are empty strings rather than absent.
        String username = user == null ? "" : user.getUsername();
        String userId = user == null ? "" : user.getId();

        analyticsClient.addGlobalAttribute("platform", "android");
        analyticsClient.addGlobalAttribute("otaUrl", mLanravoPreferencesManager.getSetting(GameSetting.OTA_BASE_PACKAGE_URL));
        analyticsClient.addGlobalAttribute("username", username);
        analyticsClient.addGlobalAttribute("userId", userId);
        // Lowercased here, even though analyticsAppIdForEnvironment matches the capitalised name.
        analyticsClient.addGlobalAttribute("environment", mLanravoPreferencesManager.getEnvironmentName().toLowerCase());
        analyticsClient.addGlobalAttribute("gameId", String.valueOf(mLanravoPreferencesManager.getGameId()));
        analyticsClient.addGlobalAttribute("otaVersion", mLanravoPreferencesManager.getOTAVersion());

        // The device id is read on a background thread, so it is added some time after the other
        // attributes and may be missing from events recorded straight after construction.
        ExecutorService pool = Executors.newSingleThreadExecutor();
        pool.execute(new Runnable() {
            @Override
            public void run() {
                analyticsClient.addGlobalAttribute("deviceId", mDeviceUtils.getDeviceId(mContext));
            }
        });

        analyticsClient.addGlobalAttribute("sdkVersion", "28.0.17");
        analyticsClient.addGlobalAttribute("gameVersion", mLanravoPreferencesManager.getApplicationVersion());
        analyticsClient.addGlobalAttribute("OS", Build.VERSION.RELEASE);
        analyticsClient.addGlobalAttribute("location", mLocation.getLastLocation());
        analyticsClient.addGlobalAttribute("model", Build.MODEL);
        analyticsClient.addGlobalAttribute("manufacturer", Build.MANUFACTURER);
        analyticsClient.addGlobalAttribute("bundleId", mContext.getPackageName());
    }

    private String analyticsAppIdForEnvironment() {
        String appId = "";
        // Exact, case-sensitive match on the environment name. Any other name leaves the app id
        // empty, and a null name throws NullPointerException from the switch.
        switch (mLanravoPreferencesManager.getEnvironmentName()) {
            case "Production":
                appId = "YOUR_PINPOINT_APP_ID_PRODUCTION";
                break;
            case "Staging":
                appId = "YOUR_PINPOINT_APP_ID_STAGING";
                break;
            case "Sandbox":
                appId = "YOUR_PINPOINT_APP_ID_SANDBOX";
                break;
            case "Development":
                appId = "YOUR_PINPOINT_APP_ID_DEVELOPMENT";
                break;
            default:
                break;
        }
        return appId;
    }

    @Override
    public void onPauseSession() {
        if (mPinpointManager == null) {
            return;
        }
        // Pausing is followed by submitEvents, so events recorded during the session are sent when
        // the app pauses; resuming does not submit.
        mPinpointManager.getSessionClient().pauseSession();
        mPinpointManager.getAnalyticsClient().submitEvents();
    }

    @Override
    public void onResumeSession() {
        if (mPinpointManager == null) {
            return;
        }
        mPinpointManager.getSessionClient().resumeSession();
    }

    @Override
    public void trackEvent(String eventType) {
        // Passes empty maps rather than null, so the logs show {} and the attribute and metric
        // loops simply run zero times.
        trackEvent(eventType, new HashMap<String, String>(), new HashMap<String, Double>());
    }

    @Override
    public void trackEvent(String eventType, Map<String, String> attributes,
                           Map<String, Double> metrics) {
        // Logging happens before the null check, so even a call with a null event type is logged.
        ContraUtils.log("COGNITO_TRACK_MANAGER", "i", eventType + " attributes " + attributes);
        ContraUtils.log("COGNITO_TRACK_MANAGER", "i", eventType + " metrics " + metrics);
        if (eventType == null) {
            ContraUtils.log("COGNITO_TRACK_MANAGER", "e", "Error: trackEvent called with a null eventType");
            return;
        }
        if (mPinpointManager == null) {
            return;
        }

        LanravoReactNativeController rnController = LanravoApplicationDelegate.getReactController();
        AnalyticsClient eventClient = mPinpointManager.getAnalyticsClient();
        // otaVersion is sent per event instead of as a global attribute
        eventClient.removeGlobalAttribute("otaVersion");
        AnalyticsEvent pinpointEvent = eventClient.createEvent(eventType);
        pinpointEvent.addAttribute("time", DateUtils.formatISO8601Date(new Date()));
        // Caller attributes are added after time and otaVersion, so a caller key with either name
        // is applied last.
        pinpointEvent.addAttribute("otaVersion", rnController.getOTAVersion());

        // Stays the text null when no map is given, so the Crashlytics line still has all three
        // parts, for example: level_end, attrs: {score=12}, metrics: null.
        String attributesText = "null";
        if (attributes != null) {
            addEventAttributes(attributes, pinpointEvent);
            attributesText = attributes.toString();
        }
        String metricsText = "null";
        if (metrics != null) {
            addEventMetrics(metrics, pinpointEvent);
            metricsText = metrics.toString();
        }

        eventClient.recordEvent(pinpointEvent);

        String logText = String.format("%s, attrs: %s, metrics: %s", eventType, attributesText, metricsText);
        CrashlyticsUtils.instance().log(logText);
    }

    @Override
    public void trackEvent(String eventType, Map<String, String> attributes, Map<String, Double> metrics, boolean shouldAttachTournamentInfo) {
        // Same flow as the three-argument version, without the initial attribute and metric
        // logging, and with a shouldAttachTournamentInfo attribute written as YES or NO.
        if (eventType == null) {
            ContraUtils.log("COGNITO_TRACK_MANAGER", "e", "Error: trackEvent called with a null eventType");
            return;
        }
        if (mPinpointManager == null) {
            return;
        }

        LanravoReactNativeController rnController = LanravoApplicationDelegate.getReactController();
        AnalyticsClient eventClient = mPinpointManager.getAnalyticsClient();
        // otaVersion is sent per event instead of as a global attribute
        eventClient.removeGlobalAttribute("otaVersion");
        AnalyticsEvent pinpointEvent = eventClient.createEvent(eventType);
        pinpointEvent.addAttribute("time", DateUtils.formatISO8601Date(new Date()));
        pinpointEvent.addAttribute("shouldAttachTournamentInfo", shouldAttachTournamentInfo ? "YES" : "NO");
        pinpointEvent.addAttribute("otaVersion", rnController.getOTAVersion());

        String attributesText = "null";
        if (attributes != null) {
            addEventAttributes(attributes, pinpointEvent);
            attributesText = attributes.toString();
        }
        String metricsText = "null";
        if (metrics != null) {
            addEventMetrics(metrics, pinpointEvent);
            metricsText = metrics.toString();
        }

        eventClient.recordEvent(pinpointEvent);

        String logText = String.format("%s, attrs: %s, metrics: %s", eventType, attributesText, metricsText);
        CrashlyticsUtils.instance().log(logText);
    }
}
