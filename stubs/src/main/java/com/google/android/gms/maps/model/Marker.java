package com.google.android.gms.maps.model;

/** Stand-in for Google Maps (a host program, absent here): a marker on the map. */
public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public String getTitle() {
        return options.getTitle();
    }

    public LatLng getPosition() {
        return options.getPosition();
    }
}
