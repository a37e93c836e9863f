/*
 * Stand-in for Play services' location availability (com.google.android.gms.location.LocationAvailability).
 */
package com.google.android.gms.location;

public class LocationAvailability {
    private final boolean mLocationAvailable;

    LocationAvailability(boolean locationAvailable) {
        mLocationAvailable = locationAvailable;
    }

    public boolean isLocationAvailable() {
        return mLocationAvailable;
    }
}
