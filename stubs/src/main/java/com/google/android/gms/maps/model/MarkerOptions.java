package com.google.android.gms.maps.model;

/** Stand-in for Google Maps (a host program, absent here): a marker to put on the map. */
public final class MarkerOptions {
    private String title;
    private String snippet;
    private LatLng position;

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLng getPosition() {
        return position;
    }
}
