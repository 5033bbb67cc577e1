// Stand-in for com.google.android.gms.location.FusedLocationProviderApi (Google Play services, not
// served by any registry here): answers from the Context's android.location.LocationManager. Like the
// host, it refuses an app that lacks the fine location permission with a SecurityException.
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/**
 * A class here, not an interface as in Play services, and it never checks that the GoogleApiClient
 * is connected, where Play services throws IllegalStateException.
 */
public final class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> requested = new HashMap<LocationListener, android.location.LocationListener>();

    FusedLocationProviderApi() {
    }

    /** The newest last known location over all of the LocationManager's providers, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        checkPermission(client);
        return newestLastKnown(locationManager(client));
    }

    /** Registers for updates on the GPS and network providers that exist, delivered on the main looper. */
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        checkPermission(client);
        LocationManager lm = locationManager(client);
        android.location.LocationListener adapter = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (lm.getAllProviders().contains(provider)) {
                // Priority is dropped and updates come every min(interval, fastestInterval) ms on
                // the main looper; Play services uses the priority and, for this overload, the
                // calling thread's looper.
                lm.requestLocationUpdates(provider, request.getMinUpdateTime(), 0f, adapter, Looper.getMainLooper());
            }
        }
        requested.put(listener, adapter);
        return new PendingResult<Status>(new Status(0, "SUCCESS"));
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener adapter = requested.remove(listener);
        if (adapter != null) {
            locationManager(client).removeUpdates(adapter);
        }
        return new PendingResult<Status>(new Status(0, "SUCCESS"));
    }

    static void checkPermission(GoogleApiClient client) {
        if (client.getContext().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("ACCESS_FINE_LOCATION is not granted");
        }
    }

    static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    static Location newestLastKnown(LocationManager lm) {
        Location newest = null;
        for (String provider : lm.getAllProviders()) {
            Location location = lm.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
