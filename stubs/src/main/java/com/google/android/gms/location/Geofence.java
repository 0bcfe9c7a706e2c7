package com.google.android.gms.location;

/** Stand-in for Google Play services (a host program, absent here): a circular region to watch. */
public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    int GEOFENCE_TRANSITION_DWELL = 4;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private long expiration = NEVER_EXPIRE;
        private int transitionTypes;
        private int loiteringDelay;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            expiration = durationMillis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setLoiteringDelay(int loiteringDelayMs) {
            loiteringDelay = loiteringDelayMs;
            return this;
        }

        public Geofence build() {
            // Only these two are checked here. Google's builder also throws when the region or the
            // expiration was never set, and it rejects out-of-range coordinates and a radius that
            // is not positive.
            if (requestId == null || transitionTypes == 0) {
                throw new IllegalArgumentException("Request ID and transition types must be set.");
            }
            return new Region(requestId, latitude, longitude, radius, expiration, transitionTypes, loiteringDelay);
        }
    }

    /** A built geofence, as the host keeps it. */
    final class Region implements Geofence {
        public final String requestId;
        public final double latitude;
        public final double longitude;
        public final float radius;
        public final long expiration;
        public final int transitionTypes;
        public final int loiteringDelay;

        Region(String requestId, double latitude, double longitude, float radius, long expiration,
               int transitionTypes, int loiteringDelay) {
            this.requestId = requestId;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            this.expiration = expiration;
            this.transitionTypes = transitionTypes;
            this.loiteringDelay = loiteringDelay;
        }

        @Override
        public String getRequestId() {
            return requestId;
        }

        @Override
        public String toString() {
            return "Geofence[" + requestId + " " + latitude + "," + longitude + " r=" + radius + " transitions="
                    + transitionTypes + " loiter=" + loiteringDelay + "]";
        }
    }
}
