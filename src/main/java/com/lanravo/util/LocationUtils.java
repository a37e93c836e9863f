package com.lanravo.util;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

import com.google.android.gms.location.LocationServices;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.util.location.FusedLocationProvider;
import com.lanravo.util.location.LegacyLocationProvider;
import com.lanravo.util.location.LocationProvider;

import io.reactivex.functions.Consumer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class LocationUtils {

    private static final String TAG = "LOCATION_UTILS";
    /**
     * Timestamp format of the third field of a "LAT,LON,TIMESTAMP" string. The 'Z' is a quoted
     * literal, so no zone offset is read from the text.
     */
    public static final SimpleDateFormat ISO_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    static {
        // Without this, the literal 'Z' would be ignored and timestamps would be read and written
        // in the device's local zone instead of UTC.
        ISO_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    private final LocationProvider locationProvider;
    /**
     * This is static, so every instance shares one cached value for the life of the process.
     */
    private static String sLastLocation;

    @Inject PermissionUtils mPermissions;

    @Inject
    LocationUtils(Context context, PreferencesManager.LanravoManager lanravoPreferencesManager) {
        // Only API 30 and newer devices whose manufacturer is not "amazon" use the fused provider.
        // All others fall back to LocationManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && !Build.MANUFACTURER.equalsIgnoreCase("amazon")) {
            locationProvider = new FusedLocationProvider(
                    this,
                    LocationServices.getFusedLocationProviderClient(context),
                    lanravoPreferencesManager);
        } else {
            locationProvider = new LegacyLocationProvider(
                    this,
                    (LocationManager) context.getSystemService(Context.LOCATION_SERVICE),
                    lanravoPreferencesManager);
        }
    }


    private void deliverLocation(
            final Consumer<String> locationConsumer,
            String message,
            boolean permissionGranted) {
        // If permission is denied, the consumer gets null once and no subscription is made. An
        // exception thrown by the consumer is logged, not rethrown.
        if (!permissionGranted) {
            try {
                locationConsumer.accept(null);
            } catch (Exception e) {
                ContraUtils.log(TAG, "e", e, "getForceUpdatedLocation error");
            }
            return;
        }

        // Each granted request adds a new subscription, so the consumer receives every update the
        // observable emits.
        locationProvider.getLocationUpdateObservable().subscribe(locationConsumer);
    }

    /**
     * Requests the location permission and passes location updates from the location provider
     * to the consumer, or null if the permission is not granted
     */
    public void getForceUpdatedLocation(final Consumer<String> locationConsumer) {
        mPermissions.requestLocationPermission(
                null,
                null,
                null,
                (message, isGranted) -> deliverLocation(locationConsumer, message, isGranted));
    }

    /**
     * Gets the last location string from static memory or the location provider
     * @return formatted "LAT,LON,TIMESTAMP" location string
     */
    public String getLastLocation() {
        // The cached value is returned only if isValidTimestamp accepts it. Anything else is
        // discarded and the provider is asked again.
        if (sLastLocation != null && isValidTimestamp()) {
            return sLastLocation;
        }

        sLastLocation = null;
        // Without fine location permission this returns null, even when the provider could answer.
        return mPermissions.hasPermission("android.permission.ACCESS_FINE_LOCATION")
                ? locationProvider.getLocation()
                : null;
    }

    /** Get the locally stored location without attempting to fetch the location itself */
    public String getStoredLastLocation(){
      return sLastLocation;
    }

    /**
     * Given a "LAT,LON,TIMESTAMP" location string, stores the string in static memory
     * @param location formatted "LAT,LON,TIMESTAMP" location string
     */
    public void storeLastLocation(String location) {
        sLastLocation = location;
    }

    /**
     * Checks whether the timestamp is valid for the stored location string
     * @return true if sLastLocation has the correct format and its timestamp lies before the current time
     */
    private Boolean isValidTimestamp() {
        if (sLastLocation != null) {
            ContraUtils.log(TAG, "d", "Location: " + sLastLocation);
            String[] splitLocation = sLastLocation.split(",");
            // The string needs exactly three comma-separated parts, so "LAT,LON" or a value with
            // extra commas is rejected.
            if (splitLocation.length == 3) {
                ContraUtils.log(TAG, "d", "Location timestamp: " + splitLocation[splitLocation.length - 1]);
                try {
                    Date locationTimestamp = ISO_DATE_FORMAT.parse(splitLocation[splitLocation.length - 1]);
                    Date currentTime = new Date();
                    ContraUtils.log(TAG, "d", "Location timestamp is past: " + locationTimestamp.before(currentTime));
                    // The comparison is strict: a timestamp equal to now or in the future counts
                    // as invalid.
                    return locationTimestamp.before(currentTime);
                } catch (ParseException | NumberFormatException e) {
                  return false;
                }
            }
        }
        return false;
    }
}
