package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps (a renderer, absent here): keeps the camera and the markers it is
 * given and draws nothing.
 */
public final class GoogleMap {
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraUpdate camera;

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Empty here; Google Maps shows its my-location layer, which needs location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public CameraUpdate getCamera() {
        return camera;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() {
        return markers;
    }
}
