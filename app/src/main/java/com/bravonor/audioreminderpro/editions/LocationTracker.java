/*
 * Process-wide singleton that owns one ReactiveLocationTracker, receives its updates through a
 * static callback, stores the latest location and fans it out to registered location listeners.
 * Place listeners are kept in a local list and also registered with the service, and tracking
 * start and stop calls are passed straight to it. getInstance must run before any instance method,
 * because it creates the shared service.
 */
package com.bravonor.audioreminderpro.editions;

import android.content.Context;
import android.location.Location;

import com.bravonor.audioreminderpro.g.DebugConfig.DebugFlags;
import com.bravonor.audioreminderpro.utils.ReminderLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Single tracker that forwards location updates and manages place listeners
 */
public class LocationTracker extends LocationListeners {

    /**
     * Static lists shared by every caller and guarded by no lock; the contains checks below reject
     * a listener that is added twice.
     */
    private static final List<LocationCallback> locationListeners = new ArrayList<>();
    private static final List<PlacesCallback> placesListeners = new ArrayList<>();

    private static ReactiveLocationTracker locationService;
    private static LocationTracker instance = null;
    private static Location lastLocation = null;

    /**
     * The context is used only on the first call, to create the service; later calls ignore it and
     * return the same instance.
     */
    public static synchronized LocationTracker getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationTracker.class) {
                if (instance == null) {
                    instance = new LocationTracker();
                    locationService = new ReactiveLocationTracker(context);
                    locationService.addListener(locationCallback);
                }
            }
        }
        return instance;
    }
    static LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationChanged(Location location) {if(DebugFlags.isLocationLogEnabled()){ReminderLogger.info("location changed to:" + location);} updateLocation(location);}
    };

    /**
     * The location is stored before listeners are notified, so each listener receives the stored
     * value.
     */
    static void updateLocation(Location lastLocation) {
        if(DebugFlags.isLocationLogEnabled()){ReminderLogger.info("location init:" + lastLocation);}
        LocationTracker.lastLocation = lastLocation;
        notifyLocationListeners();
    }
    
    private static void notifyLocationListeners() {
        for (LocationCallback locationListener : locationListeners) {
            locationListener.onLocationChanged(lastLocation);
        }
    }

    public boolean addLocationListener(LocationCallback mListener) {
        if(locationListeners.contains(mListener)){
            if(DebugFlags.isLocationLogEnabled()){ReminderLogger.info("already contains mListener");}
            return false;
        }
        return locationListeners.add(mListener);

    }

    public boolean removeLocationListener(LocationCallback mListener) {
        if(!locationListeners.contains(mListener)){
            if(DebugFlags.isLocationLogEnabled()){ReminderLogger.info("doesn't contain mListener");}
            return false;
        }
        return locationListeners.remove(mListener);

    }

    /**
     * A duplicate returns false without reaching the service; otherwise the result is the
     * service's own answer.
     */
    public boolean addPlacesListener(PlacesCallback mListener) {
        if(placesListeners.contains(mListener)){
            if(DebugFlags.isLocationLogEnabled()){ReminderLogger.info("already contains mListenerPlaces");}
            return false;
        }
        placesListeners.add(mListener);

        return locationService.addPlaceListener(mListener);

    }

    public boolean removePlacesListener(PlacesCallback mListener) {
        // The check runs before removal, so removing the last listener (size 1), or calling with
        // an empty list, stops place tracking first; with two listeners, tracking continues.
        if(placesListeners.size()<=1){
            stopPlaceTracking();
        }
        placesListeners.remove(mListener);

        return locationService.removePlaceListener(mListener);
    }

    public boolean startTracking() {
        return locationService.startTracking();
    }

    public boolean stopTracking() {
        return locationService.stopTracking();

    }

    public boolean startPlaceTracking() {
        return locationService.startPlaceTracking();
    }

    public boolean stopPlaceTracking() {
        return locationService.stopPlaceTracking();
    }

}
