package com.lanravo.util.location;

import android.annotation.SuppressLint;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.LocationUtils;
import com.lanravo.util.Rx.RxJavaHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * This implementation of {@link LocationProvider} uses the Google Play FusedLocationProviderClient to provide location
 * information to the SDK.
 * <p>
 * This provider makes use of FusedLocationProviderClient .getCurrentLocation() to query the best accurate
 * current location that can be obtained. It then attempts to save the results of that query to a simple LocationUtils
 * instance that the rest of the SDK can query when synchronous access to location is required. If asynchronous
 * access to location is required, an RX Observable is used to provide consumers with a stream of location info.
 *
 */
public class FusedLocationProvider implements LocationProvider {

    private static final String TAG = "FusedLocationProvider";

    private static final int LOCATION_UPDATE_TIMEOUT = 5000; // 5 sec

    private final LocationUtils locationUtils;
    private final FusedLocationProviderClient locationProviderClient;
    private final PreferencesManager.LanravoManager mLanravoPreferences;
    private final Observable<String> mUpdateObservable;

    /**
     * Constructor for {@link FusedLocationProvider}.
     *
     * @param locationUtils           LocationUtils instance which this provider will store location data to.
     * @param locationProviderClient  FusedLocationProviderClient instance which this provider will use to get location data.
     * @param mLanravoPreferences      An interface to the SDK's preferences for persisting location data.
     */
    public FusedLocationProvider(LocationUtils locationUtils, FusedLocationProviderClient locationProviderClient,
                                 PreferencesManager.LanravoManager mLanravoPreferences) {
        this.locationUtils = locationUtils;
        this.mLanravoPreferences = mLanravoPreferences;
        this.locationProviderClient = locationProviderClient;
        // Operator order matters: the timeout covers only the location request, errors are logged
        // before being swallowed, and share() lets concurrent subscribers reuse one in-flight
        // request. onErrorResumeNext sits after share(), so every subscriber gets the fallback
        // instead of an error.
        mUpdateObservable = Observable.create(getLocationObservableOnSubscribe())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .timeout(LOCATION_UPDATE_TIMEOUT, TimeUnit.MILLISECONDS)
                .doOnError(FusedLocationProvider::logLocationError)
                .map(this::locationToString)
                .doOnNext(this::storeLastLocation)
                .doFinally(this::logLocationUpdate)
                .share()
                .onErrorResumeNext(RxJavaHelper.getNullObservable());
    }

    private static void logLocationError(Throwable throwable) throws Exception {
        ContraUtils.log(TAG, "e", throwable, "getLocationError");
    }

    @SuppressLint("MissingPermission")
    private void requestCurrentLocation(ObservableEmitter<Location> emitter) throws Exception {
        OnCompleteListener<Location> completeListener = (task) -> emitTaskResult(emitter, task);
        ContraUtils.log(TAG, "i", "Request Single Location Update");
        final CancellationTokenSource cancellationTokenSource = new CancellationTokenSource();
        // Disposing the subscriber, including on timeout, cancels the pending getCurrentLocation
        // request.
        emitter.setCancellable(() -> cancellationTokenSource.cancel());
        locationProviderClient
                .getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY, cancellationTokenSource.getToken())
                .addOnCompleteListener(completeListener)
                .addOnFailureListener(emitter::tryOnError);
    }

    private ObservableOnSubscribe<String> getLastLocationObservableOnSubscribe() {
        return this::emitLastLocation;
    }

    private ObservableOnSubscribe<Location> getLocationObservableOnSubscribe() {
        return this::requestCurrentLocation;
    }

    private static void emitTaskResult(ObservableEmitter<Location> emitter,
                                       Task<Location> task) {
        // Skips emission once the subscriber is gone, such as after a timeout or a completed
        // stream.
        if (!emitter.isDisposed()) {
            if (task.isSuccessful()) {
                emitter.onNext(task.getResult());
                emitter.onComplete();
            } else {
                // A failed or cancelled task can have a null exception, so a generic one is
                // supplied to keep onError non-null.
                Exception exception = task.getException() != null ? task.getException() : new Exception("Location task failed");
                emitter.onError(exception);
            }
        }
    }

    private String locationToString(Location location) {
        // getCurrentLocation may succeed with a null result, so null passes through here instead
        // of throwing.
        if (location == null) {
            return null;
        }
        // Six decimals each, e.g. "37.422000". Locale.US keeps '.' as the decimal separator so the
        // comma delimiter stays unambiguous. The timestamp is the format time, not the fix time.
        return String.format(Locale.US, "%.6f,%.6f,%s", location.getLatitude(), location.getLongitude(),
                LocationUtils.ISO_DATE_FORMAT.format(new Date()));
    }

    private void logLocation(String tag) {
        ContraUtils.log(TAG, "i", String.format("%s: %s", tag, locationUtils.getStoredLastLocation()));
    }

    /**
     * Writes to both preferences and memory so the value survives restarts and is readable
     * synchronously.
     */
    private void storeLastLocation(String latLng) {
        mLanravoPreferences.setLastLocation(latLng);
        locationUtils.storeLastLocation(latLng);
    }

    @Override
    public String getLocation() {
        // Blocks the caller until emitLastLocation finishes; any error yields null instead of
        // throwing.
        return Observable.create(getLastLocationObservableOnSubscribe())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(RxJavaHelper.getNullObservable())
                .blockingFirst(null);
    }

    @SuppressLint("MissingPermission")
    private void emitLastLocation(ObservableEmitter<String> emitter) throws Exception {
        if (emitter.isDisposed()) {
            return;
        }
        try {
            // Awaiting for a task for some time
            LocationAvailability locationAvailability = Tasks.await(
                    locationProviderClient.getLocationAvailability(),
                    500, TimeUnit.MILLISECONDS);

            if (locationAvailability == null || !locationAvailability.isLocationAvailable()) {
                emitter.onError(new Exception("Location unavailable"));
                return;
            }
            // Here we already sure that location is available
            Location location = Tasks.await(locationProviderClient.getLastLocation());

            if (location == null) {
                // Fall back to the location persisted in preferences
                ContraUtils.log(TAG, "w", "getLastLocation() returns null");
                // May emit null when preferences hold no location.
                emitter.onNext(mLanravoPreferences.getLastLocation());
                emitter.onComplete();
            } else {
                // Stores location in memory and preferences
                storeLastLocation(locationToString(location));
                logLocation("getLocation");
                emitter.onNext(locationUtils.getStoredLastLocation());
                emitter.onComplete();
            }
        } catch (Exception error) {
            ContraUtils.log(TAG, "e", error, "getLocation error");
            emitter.onError(error);
        }
    }

    @Override
    public Observable<String> getLocationUpdateObservable() {
        return mUpdateObservable;
    }

    /**
     * Runs on every termination, including timeout and dispose, and logs whatever value is
     * currently stored.
     */
    private void logLocationUpdate() throws Exception {
        logLocation("getLocationUpdateObservable");
    }

}
