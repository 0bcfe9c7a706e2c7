/*
 * Fetches a place by id through the Places GeoDataApi and, when the asynchronous result arrives,
 * converts it into a Locations and hands it to the activity of the latest search. searchPlaces
 * stores that activity in two static fields before sending the request, and the single shared
 * callback reads them when the result comes back. The state is shared by all searches, so a second
 * search started before the first result arrives sends both results to the second activity.
 */
package com.bravonor.audioreminderpro.editions;

import android.net.Uri;

import com.bravonor.audioreminderpro.activities.LocationsSearchActivity;
import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.database.models.Locations;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;

import java.util.HashMap;

public class PlaceSearcher {
    /**
     * Kept static because the shared callback has no other reference to the requesting activity.
     */
    static LocationsSearchActivity searchActivity;
    static OnLocationSelectedListener listener;//save the last listener/activity to fill with a new place

    public interface OnLocationSelectedListener {
        void onLocationSelected(Locations location);
    }

    /**
     * On a failed status the listener is never called. On every path, including after an
     * exception, placeBuffer.release() is run by the finally block.
     */
    private static final ResultCallback<PlaceBuffer> placeDetailsCallback = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer placeBuffer) {
            try{
                if(!placeBuffer.getStatus().isSuccess()) {
                    if(DebugConfig.DebugFlags.isLoggingEnabled()) ReminderLogger.debug("Place query did not complete. Error: "+placeBuffer.getStatus().toString());
                    placeBuffer.release();
                    return;
                }
                // Only the first entry is used; if the buffer is empty, get throws, the catch
                // prints it and the listener is not called.
                final Place place = placeBuffer.get(0);

                // Logged whether or not debug logging is on, while describePlace logs the same
                // fields again when it is on.
                ReminderLogger.debug(describePlace(place.getName(), place.getId(), place.getAddress(), place.getPhoneNumber(), place.getWebsiteUri()));
                if(DebugConfig.DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.debug("Place details received: " + place.getName());
                }
                // Passes a null intent and false, where PlacePickerHelper passes its result intent
                // and true.
                final Locations selectedLocation = Locations.placeToLocation(searchActivity,
                        placeToMap(place),new MapCoordinates(place.getLatLng().latitude,place.getLatLng().longitude),null,false);
                if(DebugConfig.DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.trace("selectedLocation:"+selectedLocation);
                }
                // The listener is the one set by the latest searchPlaces call; before any search
                // it is null, and the resulting exception is caught below.
                listener.onLocationSelected(selectedLocation);
            }catch(Exception e) {
                e.printStackTrace();
            }finally {
                placeBuffer.release();
            }
        }
    };

    /**
     * when the listener is assigned and a place is found to reference it then  listener.onLocationSelected(selectedLocation); is called
     * @param activity the activity that receives the selected place
     * @param mGoogleApiClient
     * @param placeId
     */
    public static void searchPlaces(LocationsSearchActivity activity,WearableConnector mGoogleApiClient, String placeId) {
        try {
            try {
                // Both fields must be set before the request is sent, so that the callback can
                // find its target.
                searchActivity = activity;
                listener = activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity + " must implement OnPlaceSelectedListener");
            }
            //make the call to the google places api
            Places.GeoDataApi.getPlaceById(mGoogleApiClient.getApiClient(), placeId).setResultCallback(placeDetailsCallback);
        }catch(Exception e) {
            // When the request cannot be built or sent, no callback runs and the listener is never
            // called.
            e.printStackTrace();
        }
    }

    /**
     * Builds the same one-line summary that it logs, whatever the logging flag is; null fields
     * appear as the text "null".
     */
    static String describePlace(CharSequence name,String id,CharSequence address,CharSequence phoneNumber,Uri website) {
        if(DebugConfig.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("name:"+name+" id:"+id+" address:"+address+" phoneNumber:"+phoneNumber+" website:"+website);
        }
        return "name:"+name+" id:"+id+" address:"+address+" phoneNumber:"+phoneNumber+" website:"+website;
    }
    public static HashMap<String,String> placeToMap(Place place) {
        if(DebugConfig.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.trace("init with place:"+ place);
        }
        // The map has exactly three keys: "name", "address" and "placeId". A null name or address
        // makes toString throw.
        HashMap<String,String> placeMap = new HashMap<>(3);
        placeMap.put("name", place.getName().toString());
        placeMap.put("address",place.getAddress().toString());
        placeMap.put("placeId", place.getId());
        return placeMap;
    }
}
