// Stand-in for com.google.android.gms.location.LocationRequest (Google Play services, not served by
// any registry here): how often location updates are wanted.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval = 3600000L;
    private long fastestInterval = 600000L;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /** Updates come from the LocationManager's providers, so the priority is not kept. */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    /** The shortest time between updates wanted, in milliseconds. */
    long getMinUpdateTime() {
        return Math.min(interval, fastestInterval);
    }
}
