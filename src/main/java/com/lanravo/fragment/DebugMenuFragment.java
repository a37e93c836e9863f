/*
 * A debug screen that shows build, user, network, device, bundle-source and tracking details, with
 * buttons that flip logging and analytics preferences, register for push, or force a theme and OTA
 * download. onCreateView inflates the layout and draws the text at once. It also starts an IP
 * lookup whose callback either pings through the React module or redraws directly, and both paths
 * end in updateDebugText on the UI thread. updateDebugText rebuilds the whole text from three
 * string resources and puts a placeholder where the push token goes. A later Firebase token reply
 * swaps the real token into the shown text.
 */
package com.lanravo.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.facebook.react.bridge.UiThreadUtil;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.report.AttestationVerifier;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.fragment.base.BaseLanravoFragment;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.User;
import com.lanravo.push.PushRegistrationService;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.sync.NetworkConnectivityManager;
import com.lanravo.tracking.TrackManager;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.GameSetting;

import java.util.Locale;

public class DebugMenuFragment extends BaseLanravoFragment {

    /**
     * Put into the text where the push token goes; the Firebase success listener replaces every
     * occurrence of this exact string in the TextView's current text, so a redraw restores it
     * until that redraw's own token request returns.
     */
    final String PLACEHOLDER_TOKEN = "(LOADING TOKEN...)";

    /**
     * Computed once when the class loads and reused by every redraw.
     */
    static final boolean is64bit = check64Bit();

    public DebugMenuFragment() {
    }

    private void popBack(View v) {
        getFragmentManager().popBackStack();
    }

    /**
     * Push is marked enabled in preferences before registering, and the text is redrawn after the
     * toast.
     */
    private void registerPush(View v) {
        LanravoPreferences pref = LanravoPreferences.instance(getActivity());
        pref.setPushEnabled(true);
        PushRegistrationService.register(getActivity().getApplicationContext());
        Toast.makeText(getActivity(), "Registered Push", Toast.LENGTH_SHORT).show();
        updateDebugText(getView());
    }

    /**
     * Toggles first and then reads the stored value back, so the toast reports the state actually
     * saved.
     */
    private void toggleLogging(View v) {
        LanravoPreferences pref = LanravoPreferences.instance();

        pref.toggleLoggingStatus();
        Boolean loggingIsEnabled = pref.getLoggingStatus();
        String loggingStatus;
        if (loggingIsEnabled) {
            loggingStatus = "Logging enabled";
        } else {
            loggingStatus = "Logging disabled";
        }
        Toast.makeText(getActivity(), loggingStatus, Toast.LENGTH_SHORT).show();
    }

    /**
     * On Android O and later the process is asked directly; below that the primary ABI string
     * decides, e.g. "arm64-v8a" gives true and "armeabi-v7a" gives false. Any exception is logged
     * and the result is false.
     */
    private static boolean check64Bit() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return android.os.Process.is64Bit();
            }
            return Build.CPU_ABI.contains("64");
        } catch (Exception e) {
            ContraUtils.log(DebugMenuFragment.class.getSimpleName(), "d",
                "caught exception while checking for 64 bit");
        }
        return false;
    }
    
    private void toggleChatLogging(View v) {
        LanravoPreferences pref = LanravoPreferences.instance();

        pref.toggleChatLoggingStatus();
        Boolean loggingIsEnabled = pref.getChatLoggingStatus();
        String loggingStatus = "Chat Logging disabled";

        if (loggingIsEnabled) {
            loggingStatus = "Chat Logging enabled";
        }
        // Emits a device event so listeners outside this fragment learn that chat logging changed;
        // the yojimbo toggle below emits nothing.
        HomeActivity.emitRCTDeviceEvent("ChatLoggingStateChange");
        Toast.makeText(getActivity(), loggingStatus, Toast.LENGTH_SHORT).show();
    }
    
    private void toggleYojimboLogging(View v) {
        LanravoPreferences pref = LanravoPreferences.instance();

        pref.toggleYojimboLoggingStatus();
        Boolean loggingIsEnabled = pref.getYojimboLoggingStatus();
        String loggingStatus = "Yojimbo Logging disabled";

        if (loggingIsEnabled) {
            loggingStatus = "Yojimbo Logging enabled";
        }
        Toast.makeText(getActivity(), loggingStatus, Toast.LENGTH_SHORT).show();
    }

    /**
     * Both downloads are started with null arguments even when the fragment is detached; only the
     * modal and toast need the activity. The modal is dismissed after a fixed 10000 ms whether or
     * not the downloads have finished.
     */
    private void forceUpdate(View v) {
        LanravoApplicationDelegate.getReactController().updateThemeWithProgress(null);
        LanravoApplicationDelegate.getReactController().updateOtaPackageWithProgress(null);

        if (getActivity() != null) {
            final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            ProgressModalDialog.show("Loading...", fragmentManager);
            // A Handler built with no arguments binds to the current thread's looper, here the UI
            // thread that delivered the click.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 10 s later, when this fragment may be detached, so the activity's
                    // manager taken above is used.
                    ProgressModalDialog.dismissAllOf(fragmentManager);
                }
            }, 10000);
            Toast.makeText(getActivity(), "Download Started (approx. 10s)", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Picks the theme source or the JS bundle source. A null or empty URL gives just the source
     * name; otherwise URL u and source S give "u (S)".
     */
    private String formatWithSource(LanravoReactNativeController controller, String url, boolean isTheme) {
        Enum source = isTheme ? controller.getThemeSource() : controller.getJsBundleSource();
        if (url == null || url.equals("")) {
            return source.toString();
        } else {
            return String.format(Locale.getDefault(), "%s (%s)", url, source.toString());
        }
    }

    /**
     * Cycles the stored analytics mode and maps the new value to a message: 0, -1, 1, 2 and 3 are
     * known, and any other value leaves "Error".
     */
    private void toggleSyncAnalytics(View v) {
        LanravoPreferences pref = LanravoPreferences.instance();

        pref.toggleSyncAnalyticsStatus();
        String analyticsStatus = "Error";

        switch (pref.getSyncAnalyticsStatus()) {
            case 0:
                analyticsStatus = "Sync Analytics Disabled";
                break;
            case -1:
                analyticsStatus = "All Sync Analytics Enabled";
                break;
            case 2:
                analyticsStatus = "Sync Internal Analytics Enabled";
                break;
            case 1:
                analyticsStatus = "Sync Client API Analytics Enabled";
                break;
            case 3:
                analyticsStatus = "Sync JNI Bridge Analytics Enabled";
        }
        Toast.makeText(getActivity(), analyticsStatus, Toast.LENGTH_SHORT).show();
    }

    /**
     * Rebuilds the whole text from preferences and live counters. Does nothing once the fragment
     * is detached, as when the menu is closed before the IP lookup or ping returns.
     */
    private void updateDebugText(View v) {
        if (!isAdded()) return;
        LanravoUserPreferences userPref = LanravoUserPreferences.instance(getActivity().getApplicationContext());
        LanravoPreferences pref = LanravoPreferences.instance(getActivity().getApplicationContext());
        DeviceUtils deviceUtils = LanravoApplicationDelegate.getDeviceUtils();
        LanravoReactNativeController reactController = LanravoApplicationDelegate.getReactController();
        String appVersion = pref.getSetting(GameSetting.OTA_BASE_PACKAGE_URL);
        final String customTheme = pref.getSetting(GameSetting.CUSTOM_THEME_URL);
        // appVersion now holds the OTA base package URL tagged with the JS bundle source rather
        // than a version number.
        appVersion = formatWithSource(reactController, appVersion, false);
        final String customThemeFormatted = formatWithSource(reactController, customTheme, true);
        String packageName = getActivity().getApplicationContext().getPackageName();
        final TextView debugMenuMessage = byId(v, R.id.debug_menu_text);
        User user = userPref.getUser();
        String username = user == null ? "" : user.getUsername();
        String userId = user == null ? "" : user.getId();
        String isUnity = pref.isUnity() ? "true" : "false";
        String ipAddr = userPref.getMostRecentIp();
        String ipTimeStamp = userPref.getMostRecentIpTimeStamp();

        // Casting to int drops any fractional part, e.g. 42.9 is shown as "42".
        String ping = Integer.toString((int) NetworkConnectivityManager.getRecentPing());
        String avgPing = Integer.toString((int) NetworkConnectivityManager.getAveragePing());

        String networkTestURL = pref.getOtaConfigBundleUrl();
        String sourceImageURL = pref.getSourceImageUrl();

        // Exactly one of the two bundle locations is marked ACTIVE, chosen by whether OTA bundle
        // loading is enabled.
        if (pref.isOtaLoadBundleEnabled()) {
            networkTestURL = networkTestURL + " (ACTIVE)";
        } else {
            appVersion = appVersion + " (ACTIVE)";
        }

        // r is "n/a" when the verifier is disabled, "fail" when bypassed and "pass" otherwise; b
        // and c stay "n/a" until the JWS check has run, then show the two attestation flags.
        final String strPlayIntegrity = String.format("r: %s b: %s c: %s",
                AttestationVerifier.enabled ? (AttestationVerifier.bypassed ? "fail" : "pass") : "n/a",
                AttestationVerifier.jwsChecked ? (AttestationVerifier.firstAttestationFlag ? "pass" : "fail") : "n/a",
                AttestationVerifier.jwsChecked ? (AttestationVerifier.secondAttestationFlag ? "pass" : "fail") : "n/a");

        // The token arrives asynchronously, after the text below is set. The catch only covers
        // exceptions thrown while starting the request, such as Firebase not being set up.
        try {
            FirebaseMessaging.getInstance().getToken()
                    .addOnSuccessListener(new OnSuccessListener<String>() {
                        @Override
                        public void onSuccess(String token) {
                            ContraUtils.log("Firebase token: ", "d", token);
                            debugMenuMessage.setText(debugMenuMessage.getText().toString().replace(PLACEHOLDER_TOKEN, token));
                        }
                    });
        } catch (Exception e) {
            ContraUtils.log(DebugMenuFragment.class.getSimpleName(), "d", "No Firebase integrated");
        }

        // Arguments fill the resource's format slots in order, so adding or moving a value here
        // means editing the string resource too.
        String debugText = getString(R.string.skz_debug_menu_message_1,
                "28.0.17 (2)",
                reactController.getOTAVersion(),
                pref.getApplicationVersion(),
                packageName,
                "Release",
                pref.getEnvironmentName(),
                pref.getGameId(),
                isUnity,
                username,
                userId,
                PLACEHOLDER_TOKEN,
                "",
                strPlayIntegrity,
                ipAddr,
                ipTimeStamp,
                ping,
                avgPing,
                Build.MANUFACTURER);

        String debugText2 = getString(R.string.skz_debug_menu_message_2,
                Build.MODEL,
                Build.VERSION.RELEASE,
                is64bit ? "Yes" : "No",
                deviceUtils.getDeviceId(getActivity()),
                appVersion,
                customThemeFormatted,
                networkTestURL,
                sourceImageURL
        );

        String debugText3 = getString(R.string.skz_debug_menu_message_3,
                TrackManager.getIsKochavaInitialized(),
                TrackManager.getKochavaID(),
                TrackManager.getEventsAttempted(),
                TrackManager.getSkippedEvents(),
                TrackManager.getIdentityLinksMade(),
                TrackManager.getSkippedLinks(),
                TrackManager.getLastLinkedId()
        );

        // The three parts are joined with no separator, so any spacing must come from the
        // resources themselves.
        debugMenuMessage.setText(String.format("%s%s%s", debugText, debugText2, debugText3));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_debug_menu, container, false);

        // The ping results passed to the callback are ignored; the redraw reads the ping figures
        // from NetworkConnectivityManager instead. Returning true marks the message handled.
        ContraUtils.fetchIP(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (LanravoModule.getInstance() != null) {
                    LanravoModule.getInstance().pingTSOnceWithCallback(pings -> refreshWithPings(pings));
                } else {
                    UiThreadUtil.runOnUiThread(() -> updateDebugText(v));
                }
                return true;
            }

            private void refreshDebugText(View v2) {
                updateDebugText(v2);
            }

            private void refreshWithPings(Object... pings) {
                UiThreadUtil.runOnUiThread(() -> refreshDebugText(v));
            }
        });

        // Draws once right away with whatever values are stored, so the menu is not blank while
        // the IP lookup runs.
        updateDebugText(v);

        byIdWithClick(v, R.id.debug_menu_ok, (v2) -> popBack(v2));
        byIdWithClick(v, R.id.debug_menu_register, (v2) -> registerPush(v2));
        byIdWithClick(v, R.id.debug_menu_toggle_logging, (v2) -> toggleLogging(v2));
        byIdWithClick(v, R.id.debug_menu_toggle_chat_logging, (v2) -> toggleChatLogging(v2));
        byIdWithClick(v, R.id.debug_menu_toggle_yojimbo_logging, (v2) -> toggleYojimboLogging(v2));
        byIdWithClick(v, R.id.debug_menu_force_update, (v2) -> forceUpdate(v2));
        byIdWithClick(v, R.id.debug_menu_toggle_analytics, (v2) -> toggleSyncAnalytics(v2));

        return v;
    }
}
