package com.google.android.gms.maps;

/** Stand-in for Google Maps (a host program, absent here): the map's controls, which draw nothing. */
public final class UiSettings {
    /**
     * These setters do nothing; Google Maps toggles its controls.
     */
    public void setCompassEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }
}
