/*
 * Stand-in for Play services' location request (com.google.android.gms.location.LocationRequest):
 * the priority the SDK asks for.
 */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private LocationRequest() {
    }
}
