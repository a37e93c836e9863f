package com.lanravo.util.location;

import android.annotation.SuppressLint;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;

import com.lanravo.storage.PreferencesManager;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.LocationUtils;
import com.lanravo.util.Rx.RxJavaHelper;

import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;
import io.reactivex.MaybeSource;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * This implementation of {@link LocationProvider} uses {@link LocationManager} to provide location
 * information to the SDK.
 * <p>
 * This provider makes use of {@link LocationManager#requestSingleUpdate(Criteria, LocationListener, Looper)} to query
 * the current location. It then attempts to save the results of that query to a simple LocationUtils
 * instance that the rest of the SDK can query when synchronous access to location is required. If asynchronous
 * access to location is required, an RX Observable is used to provide consumers with a stream of location info.
 * <p>
 * The main looper is not used here; instead, location updates are delivered on a separate handler thread.
 */
public class LegacyLocationProvider implements LocationProvider {

    private static final String TAG = "LegacyLocationProvider";
    private static final String LOCATION_HANDLER_THREAD = "location.handlerThread";
    private static final int LOCATION_UPDATE_TIMEOUT = 5000; // 5 sec

    private final LocationManager mLocationManager;
    private final LocationUtils locationUtils;
    private final PreferencesManager.LanravoManager mLanravoPreferences;
    private final Observable<String> mUpdateObservable;

    private HandlerThread mHandlerThread = null;


    /**
     * Constructor for {@link LegacyLocationProvider}.
     *
     * @param locationUtils      LocationUtils instance which this provider will store location data to.
     * @param mLanravoPreferences An interface to the SDK's preferences for persisting location data.
     * @param mLocationManager   Android's LocationManager instance which this provider will use to get location data.
     */
    public LegacyLocationProvider(LocationUtils locationUtils, LocationManager mLocationManager,
                                  PreferencesManager.LanravoManager mLanravoPreferences) {
        this.locationUtils = locationUtils;
        this.mLanravoPreferences = mLanravoPreferences;
        this.mLocationManager = mLocationManager;
        // The timeout is placed after map, so it still covers the wait for the single update.
        // share() lets concurrent subscribers reuse one request. The first doFinally stops the
        // handler thread once the stream ends, and the next subscription starts a new thread.
        // Errors turn into the fallback observable for every subscriber.
        mUpdateObservable = Observable.create(getLocationObservableOnSubscribe())
                .map(locationToString())
                .timeout(LOCATION_UPDATE_TIMEOUT, TimeUnit.MILLISECONDS)
                .doOnNext(this::storeLastLocation)
                .doFinally(this::quitHandlerThreadSafely)
                .doFinally(logLocation("getLocationUpdateObservable"))
                .share()
                .onErrorResumeNext(RxJavaHelper.getNullObservable());
    }

    private void requestSingleUpdate(ObservableEmitter<Location> emitter) throws Exception {
        LanravoLocationListener locationListener = new LanravoLocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Runs on the handler thread's looper, not on the main thread.
                emitter.onNext(location);
                emitter.onComplete();
            }

            @Override
            public void onProviderDisabled(String provider) {
                // Fails the stream if the chosen provider is disabled during the wait; the
                // cancellable then removes the listener.
                emitter.onError(new Throwable("onProviderDisabled: " + provider));
            }
        };
        ContraUtils.log(TAG, "i", "Request Single Location Update");
        // Set before requesting so disposal always unregisters the listener.
        emitter.setCancellable(() -> removeLocationUpdates(locationListener));
        mLocationManager.requestSingleUpdate(getCriteria(), locationListener, getLooperSafely());
    }

    private void logStoredLocation(String callerTag) throws Exception {
        ContraUtils.log(TAG, "i", String.format(Locale.getDefault(), "%s: %s", callerTag, locationUtils.getStoredLastLocation()));
    }

    /**
     * Unlike FusedLocationProvider, this stores only in memory. Preferences are read only as a
     * fallback.
     */
    private void storeLastLocation(String latLng) throws Exception {
        locationUtils.storeLastLocation(latLng);
    }

    private BiFunction<Location, Location, Location> compareLocations() {
        return LegacyLocationProvider::pickNewerLocation;
    }

    private Criteria getCriteria() {
        Criteria criteria = new Criteria();
        // Coarse, low-power criteria favour network-based providers over GPS.
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        return criteria;
    }

    private ObservableOnSubscribe<Location> getLocationObservableOnSubscribe() {
        return this::requestSingleUpdate;
    }

    /**
     * Recreates the thread after quitHandlerThreadSafely has ended it. This is not synchronized,
     * so concurrent first subscriptions could race.
     */
    private Looper getLooperSafely() {
        if (mHandlerThread == null || !mHandlerThread.isAlive()) {
            mHandlerThread = new HandlerThread(LOCATION_HANDLER_THREAD);
            mHandlerThread.start();
        }
        return mHandlerThread.getLooper();
    }

    private MaybeSource<String> getMaybeStoredLocation() {
        return this::emitStoredLocation;
    }

    static Function<Location, String> locationToString() {
        return LegacyLocationProvider::formatLocation;
    }

    private Action logLocation(String tag) {
        return () -> logStoredLocation(tag);
    }

    private void quitHandlerThreadSafely() {
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
        }
    }

    @Override
    public String getLocation() {
        String ret;
        // Returns the in-memory value without querying providers.
        if (locationUtils.getStoredLastLocation() != null) {
            ret = locationUtils.getStoredLastLocation();
        } else {
            // Among the providers that have a cached fix, keeps the newest by time. If none has a
            // fix, it falls back to the persisted preference value.
            @SuppressLint("MissingPermission") Maybe<String> maybeLocation = Observable
                    .fromIterable(mLocationManager.getAllProviders())
                    .filter(this::hasLastKnownLocation)
                    .map(mLocationManager::getLastKnownLocation)
                    .reduce(compareLocations())
                    .map(locationToString())
                    .switchIfEmpty(getMaybeStoredLocation())
                    .doOnSuccess(locationUtils::storeLastLocation)
                    .doFinally(logLocation("getLocation"));
            // Blocks the calling thread; getLastKnownLocation is called twice per provider.
            ret = maybeLocation.blockingGet();
        }
        return ret;
    }

    @Override
    public Observable<String> getLocationUpdateObservable() {
        return mUpdateObservable;
    }

    private void removeLocationUpdates(LanravoLocationListener locationListener) throws Exception {
        mLocationManager.removeUpdates(locationListener);
    }

    private static String formatLocation(Location location) throws Exception {
        // A null Locale means no localization is applied, so '.' stays the decimal separator.
        return String.format((Locale) null, "%.6f,%.6f,%s", location.getLatitude(), location.getLongitude(),
                LocationUtils.ISO_DATE_FORMAT.format(new Date()));
    }

    private boolean hasLastKnownLocation(final String provider) throws Exception {
        return mLocationManager.getLastKnownLocation(provider) != null;
    }

    /**
     * On a tie in time, locationB wins. The null branches keep reduce working if a provider's
     * location changed to null after filtering.
     */
    private static Location pickNewerLocation(Location locationA, Location locationB) throws Exception {
        Location ret;
        if (locationA == null || locationB == null) {
            if (locationA == null && locationB == null) {
                ret = null;
            } else {
                ret = locationA != null ? locationA : locationB;
            }
        } else {
            ret = locationA.getTime() > locationB.getTime() ? locationA : locationB;
        }
        return ret;
    }

    private void emitStoredLocation(MaybeObserver<? super String> maybeObserver) {
        final String string = mLanravoPreferences.getLastLocation();
        // onSuccess with null is not allowed by RxJava, so an empty preference here leads to an
        // error instead of a null result.
        maybeObserver.onSuccess(string);
    }


    /**
     * Supplies empty bodies for the callbacks the provider ignores.
     */
    abstract static class LanravoLocationListener implements LocationListener {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }
    }
}
