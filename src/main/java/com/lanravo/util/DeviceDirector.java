/*
 * Answers device checks statically and keeps no fields, so each call reads system services again
 * at that moment. The Wi-Fi and per-provider checks use the context passed in, while
 * getLocationServices and getMockLocation take the application context from
 * LanravoApplicationDelegate themselves. The device id and root answers are handed on to other
 * classes unchanged. A missing system service makes any check return false.
 */
package com.lanravo.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.report.RootDetector;

/**
 * Answers, at the moment asked, the device questions the React screens check before play: its id,
 * Wi-Fi, root, which location providers are on and whether locations are mocked.
 */
public class DeviceDirector {

    public static String getDeviceID(Context context) {
        // Delegates to the injected DeviceUtils, which falls back to a generated install id when
        // ANDROID_ID is empty.
        return LanravoApplicationDelegate.getDeviceUtils().getDeviceId(context);
    }

    public static boolean getWiFi(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null; a null manager or no active network both lead to
        // false.
        NetworkInfo network = connManager == null ? null : connManager.getActiveNetworkInfo();
        // Only a connected active network of Wi-Fi type counts, so mobile data or Ethernet returns
        // false.
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean getRooted(Context context) {
        // Returns whatever RootDetector.shouldBlock decides; no check is made here.
        return RootDetector.shouldBlock(context);
    }

    public static boolean getGPS(Context context) {
        return isProviderEnabled(context, LocationManager.GPS_PROVIDER);
    }

    public static boolean getNetLocation(Context context) {
        return isProviderEnabled(context, LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Whether location is switched on for the device.
     */
    public static boolean getLocationServices() {
        Context context = LanravoApplicationDelegate.getContext();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        // isLocationEnabled exists from API 28; older devices count location as on when either the
        // GPS or the network provider is on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return manager.isLocationEnabled();
        }
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Whether the last known location of any provider came from a mock provider. Without the
     * location permission nothing can be read, and false is returned.
     */
    public static boolean getMockLocation() {
        Context context = LanravoApplicationDelegate.getContext();
        // Either permission is enough; only when fine and coarse are both denied does it return
        // early, before getLastKnownLocation could throw.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        try {
            // getProviders(true) lists enabled providers only, and the first mocked last fix
            // returns true. A provider with no cached fix gives null and is skipped.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && location.isFromMockProvider()) {
                    return true;
                }
            }
        } catch (SecurityException e) {
            // A SecurityException is logged and the method falls through to false, the same answer
            // as no mock.
            ContraUtils.log(DeviceDirector.class.getSimpleName(), "e", e, "getMockLocation");
        }
        return false;
    }

    /**
     * Shared by getGPS and getNetLocation; a missing LocationManager counts as the provider being
     * off.
     */
    private static boolean isProviderEnabled(Context context, String provider) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(provider);
    }
}
