package com.bravonor.audioreminderpro.editions;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.database.models.Locations;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Holds the map of this edition and shows a location on it.
 */
public class MapController extends EditionBase {
    /**
     * Stays null until setupMap obtains it from the map fragment. A showLocation call before that
     * fails inside its own try block and shows nothing.
     */
    private GoogleMap map;

    /**
     * Retrieves the map object from the view and prepares it.
     * @param fragment the fragment that contains the map
     * @param locations the location to populate on the Map or null
     */
    public void setupMap(Fragment fragment,Locations locations) {
        // The map is fetched only once and then reused. If getMap returns null, nothing is
        // applied, and the next setupMap call tries to fetch it again.
        if(map == null) {
            // This is outside any try, so a missing child fragment or one of another type throws
            // to the caller.
            SupportMapFragmentHandler home = (SupportMapFragmentHandler) fragment.getChildFragmentManager().findFragmentById(R.id.mapView);
            map = home.getMap();
            if(map != null) {
                applyMapSettings(locations);
            }
        }else{
            applyMapSettings(locations);
        }
    }

    private void applyMapSettings(Locations locations) {
        if(DebugConfig.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.trace("init");
        }
        // Any failure here, including one in showLocation, is printed and swallowed, so the caller
        // is never told.
        try {
            map.getUiSettings().setCompassEnabled(false);
            map.getUiSettings().setMapToolbarEnabled(false);
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setZoomGesturesEnabled(false);
            map.getUiSettings().setRotateGesturesEnabled(false);
            map.getUiSettings().setScrollGesturesEnabled(false);
            map.getUiSettings().setTiltGesturesEnabled(false);

            //a location is only shown when one is passed
            if (locations != null) {
                if(DebugConfig.DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.trace("l not null setting address");
                }
                showLocation(locations);
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void showLocation(Locations l) {
        if(DebugConfig.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.trace("init");
        }
        try {
            MapCoordinates coords = l.getLatLng();
            map.setMyLocationEnabled(false);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(coords.latLng, 17.0F));//zoom level 17 around the location

            MarkerOptions markerOptions = new MarkerOptions().title(l.name).snippet(l.address).position(coords.latLng);
            map.addMarker(markerOptions);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    public GoogleMap getMap() {
        return map;
    }

    /**
     * This edition always reports no place support.
     */
    public boolean hasPlaceSupport(Context context) {
        return false;
    }
}
