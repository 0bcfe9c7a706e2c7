/*
 * Starts the Places place-picker screen for an activity and turns a place picker result intent
 * into a Locations stored on a reminder. launchPlacePicker starts the picker with request code
 * 5003, and handlePlaceResult reads the chosen Place back out of a result intent.
 */
package com.bravonor.audioreminderpro.editions;

import android.app.Activity;
import android.content.Intent;

import com.bravonor.audioreminderpro.activities.RecordActivity;
import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.database.models.Locations;
import com.bravonor.audioreminderpro.holders.RecordedReminder;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;

public class PlacePickerHelper {
    public static void launchPlacePicker(Activity activity) {
        try{
            //5003 is the request code of the place picker result
            activity.startActivityForResult(new PlacePicker.IntentBuilder().build(activity),5003);
        }catch(Exception e) {
            e.printStackTrace();
            // Launch failures are reported to Crashlytics as well as printed; failures in
            // handlePlaceResult are only printed.
            Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * The given reminder is changed in place and returned; if any step throws, r comes back with
     * its location unchanged.
     */
    public static RecordedReminder handlePlaceResult(Intent data, RecordActivity activity, RecordedReminder r) {
        try {
            final Place place = PlacePicker.getPlace(data, activity);//get place from the place picker intent
            if(DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.trace("place:"+place+" about to set location");
            }
            // The place's latitude and longitude are copied into a new MapCoordinates, and the
            // intent is passed along with true.
            r.location = Locations.placeToLocation(activity,PlaceSearcher.placeToMap(place), new MapCoordinates(place.getLatLng().latitude,place.getLatLng().longitude),data,true);
        }catch(Exception e) {
            e.printStackTrace();
        }
        return r;
    }

}
