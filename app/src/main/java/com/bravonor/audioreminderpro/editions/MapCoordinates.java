/*
 * Coordinates subclass that also builds a Maps LatLng from the same latitude and longitude.
 */
package com.bravonor.audioreminderpro.editions;

import com.google.android.gms.maps.model.LatLng;

public class MapCoordinates extends Coordinates {
    public LatLng latLng;

    public MapCoordinates(double latitude, double longitude) {
        super(latitude, longitude);
        this.latLng = new LatLng(latitude, longitude);
        this.latitude = latitude;
        this.longitude = longitude;

    }

    @Override
    public String toString() {
        // Produces, for example, "latitude:1.5 longitude:2.0"; the LatLng is not included.
        return "latitude:" + this.latitude + " longitude:" + this.longitude;
    }
}
