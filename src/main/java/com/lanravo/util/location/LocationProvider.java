package com.lanravo.util.location;

import io.reactivex.Observable;

/**
 * This interface provide methods to access location data.
 *
 */
public interface LocationProvider {

    /**
     * Gets the last known location as a String.
     *
     * @return Explicitly the last known location as a comma delimited {@link String} with this
     * format: {locationStringA},{locationStringB},{isoDateString}.
     */
    String getLocation();

    /**
     * Gets an observable which emits locations as comma delimited {@link String}s when they're available.
     *
     * @return the observable that emits new location info as comma delimited strings.
     */
    Observable<String> getLocationUpdateObservable();
}
