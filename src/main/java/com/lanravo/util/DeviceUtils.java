package com.lanravo.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.provider.Settings;

import com.lanravo.activity.home.HomeActivity;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.PreferencesManager;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Device facts sent with requests and analytics (device id, MAC address) and the screen
 * orientation the SDK's screens are shown in.
 */
@Singleton
public class DeviceUtils {
    private static final String TAG = DeviceUtils.class.getSimpleName();
    private static final String DEVICE_PREFS = "com.lanravo.device";
    private static final String GENERATED_DEVICE_ID = "generated_device_id";
    /**
     * The Wi-Fi hardware address is looked up on the interface of this name only.
     */
    private static final String WIFI_INTERFACE = "wlan0";
    // What Android itself reports when apps may not read the hardware address.
    private static final String UNKNOWN_MAC_ADDRESS = "02:00:00:00:00:00";
    private static final String PREVIOUS_ORIENTATION_EVENT = "PreviousOrientation";

    private final Context mContext;
    /**
     * The activity is looked up on each call and can be null when no activity is current.
     */
    private final Provider<Activity> mActivity;
    private final PreferencesManager.LanravoManager mLanravoPreferences;

    @Inject
    public DeviceUtils(Context context, @Named("Current") Provider<Activity> activity,
                       PreferencesManager.LanravoManager lanravoPreferences) {
        mContext = context;
        mActivity = activity;
        mLanravoPreferences = lanravoPreferences;
    }

    /**
     * Whether an ActivityInfo.SCREEN_ORIENTATION_* flag is one of the landscape ones.
     */
    public static boolean isLandscapeOrientation(int activityInfoFlag) {
        // Only the fixed-landscape flags count, so SENSOR, USER and UNSPECIFIED return false even
        // when the screen is sideways.
        switch (activityInfoFlag) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Whether the current activity (or, without one, the application) is laid out in landscape.
     */
    public boolean isLandscapeOrientation() {
        Activity activity = mActivity.get();
        // Without a current activity, the application context's configuration is used instead.
        Context context = activity != null ? activity : mContext;
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * @return "landscape" or "portrait", the orientation the screen is in now
     */
    public String getOrientation() {
        return isLandscapeOrientation() ? LanravoPreferences.LANDSCAPE : LanravoPreferences.PORTRAIT;
    }

    /**
     * Sends the orientation the SDK's screens were last presented in (stored when they were
     * rotated for a landscape game) to the React home screen, so it is shown that way again.
     */
    public void sendPreviousOrientation() {
        String previousOrientation = LanravoPreferences.instance(mContext).getCurrentPresentationOrientation();
        ContraUtils.log(TAG, "d", "sendPreviousOrientation: " + previousOrientation);
        // The event name must match the listener registered on the React side, or the orientation
        // is dropped.
        HomeActivity.emitRCTDeviceEvent(PREVIOUS_ORIENTATION_EVENT, previousOrientation);
    }

    /**
     * The device's ANDROID_ID; where the system has none, an id generated once for this install.
     */
    public String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null and an empty ANDROID_ID are both treated as missing.
        if (androidId != null && androidId.length() > 0) {
            return androidId;
        }
        // The generated id is stored in its own preferences file, so it stays the same across
        // calls and restarts until the app's data is cleared.
        SharedPreferences prefs = context.getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE);
        String generatedId = prefs.getString(GENERATED_DEVICE_ID, null);
        if (generatedId == null) {
            generatedId = UUID.randomUUID().toString();
            prefs.edit().putString(GENERATED_DEVICE_ID, generatedId).apply();
        }
        return generatedId;
    }

    /**
     * The Wi-Fi interface's hardware address as "aa:bb:cc:dd:ee:ff", or 02:00:00:00:00:00 when it
     * can't be read.
     */
    public String getMACAddress() {
        try {
            // A null interface list or a socket error ends in the catch below, which returns the
            // unknown address.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!WIFI_INTERFACE.equalsIgnoreCase(networkInterface.getName())) {
                    continue;
                }
                byte[] address = networkInterface.getHardwareAddress();
                if (address == null || address.length == 0) {
                    // This breaks rather than continues, so an interface with no readable address
                    // ends the search with the unknown address.
                    break;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : address) {
                    if (builder.length() > 0) {
                        builder.append(':');
                    }
                    // The formatter turns a negative byte into its unsigned value, e.g. -86 gives
                    // "aa", so every part is two lowercase hex digits.
                    builder.append(String.format("%02x", b));
                }
                return builder.toString();
            }
        } catch (Exception e) {
            ContraUtils.log(TAG, "e", e, "Unable to read the MAC address");
        }
        // This is the same placeholder Android reports, so callers have only one "unknown" value
        // to handle.
        return UNKNOWN_MAC_ADDRESS;
    }
}
