// Stand-in for com.google.android.gms.location.Geofence (Google Play services, not served by any
// registry here): a circular region around a point, identified by its request id.
package com.google.android.gms.location;

public final class Geofence {

    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final long NEVER_EXPIRE = -1L;

    private final String requestId;
    private final int transitionTypes;
    private final double latitude;
    private final double longitude;
    private final float radiusMeters;

    private Geofence(Builder b) {
        requestId = b.requestId;
        transitionTypes = b.transitionTypes;
        latitude = b.latitude;
        longitude = b.longitude;
        radiusMeters = b.radiusMeters;
    }

    public String getRequestId() {
        return requestId;
    }

    int getTransitionTypes() {
        return transitionTypes;
    }

    double getLatitude() {
        return latitude;
    }

    double getLongitude() {
        return longitude;
    }

    float getRadiusMeters() {
        return radiusMeters;
    }


    public static final class Builder {
        private String requestId;
        private int transitionTypes;
        private double latitude;
        private double longitude;
        private float radiusMeters;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radiusMeters) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radiusMeters = radiusMeters;
            return this;
        }

        /** The app always passes NEVER_EXPIRE, so kept fences never expire. */
        public Builder setExpirationDuration(long durationMillis) {
            // The duration is ignored here, while Play services drops a fence once it expires.
            return this;
        }

        /**
         * Builds with whatever is set; Play services' build() throws IllegalArgumentException when
         * the request id, transition types or circular region are missing.
         */
        public Geofence build() {
            return new Geofence(this);
        }
    }
}
