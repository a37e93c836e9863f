/*
 * Stand-in for Play services' fused location client
 * (com.google.android.gms.location.FusedLocationProviderClient). There is no location service
 * here: no location is available, unless a run turns mock mode on and sets a mock location, which
 * every client then reports (as the one location service of a device would) until mock mode is
 * turned off. Its tasks complete at once.
 */
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {
    private static boolean sMockMode;
    private static Location sMockLocation;

    FusedLocationProviderClient() {
    }

    private static synchronized Location currentLocation() {
        return sMockMode && sMockLocation != null ? new Location(sMockLocation) : null;
    }

    public Task<LocationAvailability> getLocationAvailability() {
        return Tasks.forResult(new LocationAvailability(currentLocation() != null));
    }

    public Task<Location> getLastLocation() {
        return Tasks.forResult(currentLocation());
    }

    public Task<Location> getCurrentLocation(int priority, CancellationToken cancellationToken) {
        if (cancellationToken != null && cancellationToken.isCancellationRequested()) {
            return Tasks.forCanceled();
        }
        return Tasks.forResult(currentLocation());
    }

    public Task<Void> setMockMode(boolean isMockMode) {
        synchronized (FusedLocationProviderClient.class) {
            sMockMode = isMockMode;
            if (!isMockMode) {
                sMockLocation = null;
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> setMockLocation(Location location) {
        synchronized (FusedLocationProviderClient.class) {
            if (!sMockMode) {
                return Tasks.forException(new IllegalStateException("Mock mode is off"));
            }
            sMockLocation = new Location(location);
        }
        return Tasks.forResult(null);
    }
}
