/*
 * Registers and unregisters one circular geofence per alarm location through
 * ReactiveLocationProvider, using the location's id as a decimal string for the geofence request
 * id. removeGeofences drops that id alone. addGeofences first builds the request with
 * buildGeofencingRequest, then uses flatMap to run the removal of the same id before the add, so
 * adding a location again replaces its earlier geofence instead of duplicating it.
 * buildGeofencingRequest reads the wait option from the AudioReminderPrefs preferences and picks
 * the transition type from alertOption. Results and errors are reported only through
 * ReminderUtils.logStartup and the debug logger; the two register methods return nothing.
 */
package com.bravonor.audioreminderpro.editions;

import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;

import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.database.models.AlarmLocations;
import com.bravonor.audioreminderpro.main.AudioConstants;
import com.bravonor.audioreminderpro.main.ReminderUtils;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class GeofenceHelper {


    /**
     * The method returns as soon as the removal is subscribed, and the result arrives later in one
     * of the two actions below. A null currentReminder makes getId throw, and the outer catch
     * swallows that, so nothing is removed.
     */
    public static void removeGeofences(final Context context, final AlarmLocations currentReminder)
    {
        if (DebugConfig.flags.isEnabled())
            ReminderLogger.debug("init with alid:"+currentReminder);

        try
        {
            final ReactiveLocationProvider locationProvider = new ReactiveLocationProvider(context);
            // This id string has to match the one set by setRequestId in buildGeofencingRequest,
            // because the removal finds the geofence only by that id.
            locationProvider.removeGeofences(java.util.Collections.singletonList(Long.toString(currentReminder.getId())))
                    .subscribe(new Action1<Status>() {
                        @Override
                        public void call(Status pendintIntentRmoveGeoFenceResult) {
                            if (DebugConfig.flags.isEnabled())
                                ReminderLogger.error("removeGeoFences subscribe init with pendintIntentRmoveGeoFenceResult:"+pendintIntentRmoveGeoFenceResult);
                            ReminderUtils.logStartup(context, "Geofences removed");
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            ReminderUtils.logStartup(context, "Error removing geofences");
                            e.printStackTrace();
                            if (DebugConfig.flags.isEnabled())
                                ReminderLogger.error("removeGeoFences errorHandler Error removing geofences:"+e.getMessage());


                        }

                    });

        }
        catch (Exception e)
        {
            e.printStackTrace();

        }

    }

    /*
    Add a geofence of the specified lat/lon/radius
     */
    public static void addGeofences(final Context context, double latitude, double longitude, float radius, final AlarmLocations currentReminder, int alertOption)
    {
        if (DebugConfig.flags.isEnabled())
            ReminderLogger.info("init");

        // Null only when buildGeofencingRequest caught a NumberFormatException; in that case
        // nothing is removed or added and no outcome is logged.
        final GeofencingRequest request=buildGeofencingRequest(context,latitude,longitude,radius,currentReminder,alertOption);

        if (request!=null)
        {
            final ReactiveLocationProvider locationProvider = new ReactiveLocationProvider(context);
            // Only this alarm location's geofence (its id is the request id) is replaced; the
            // others stay registered.
            final PendingIntent pendingIntent=  ReminderUtils.createGeofencePendingIntent(context,currentReminder);
            //remove before adding
            locationProvider.removeGeofences(java.util.Collections.singletonList(Long.toString(currentReminder.getId())))
                    .flatMap(new Func1<Status, Observable<Status>>() {
                        @Override
                        public Observable<Status> call(Status pendintIntentRemoveGeoFenceResult) {
                            if (DebugConfig.flags.isEnabled())
                                ReminderLogger.info("addGeoFences flatMap init with pendintIntentRemoveGeoFenceResult:"+pendintIntentRemoveGeoFenceResult);

                            // Runs only after the removal emits its Status, whatever that Status
                            // says. If the removal emits an error instead, this add is skipped and
                            // the error goes to the Throwable action below.
                            return locationProvider.addGeofences(pendingIntent,request);

                        }
                    })
                    .subscribe(new Action1<Status>() {
                        @Override
                        public void call(Status status) {
                            if (DebugConfig.flags.isEnabled())
                                ReminderLogger.info("addGeoFences subscribe Geofence added, success: " + status.isSuccess());

                            // A Status with isSuccess() false still arrives here, so a refused
                            // registration shows up only as "success: false" in the log.
                            ReminderUtils.logStartup(context, "Geofence added, success: " + status.isSuccess());
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Receives errors from either stage of the chain, the removal or the
                            // add.
                            ReminderUtils.logStartup(context, "Error adding geofence.");
                            if (DebugConfig.flags.isEnabled())
                                ReminderLogger.info("addGeoFences errorHandler Error removing geofences:"+throwable.getMessage());

                        }
                    });



        }


    }

    /*
    Build a "lat,lon,radius" request for adding to geo fence
     */
    public static GeofencingRequest buildGeofencingRequest(Context context,double latitude, double longitude, final float radius, AlarmLocations currentReminder, int alertOption) {
        if (DebugConfig.flags.isEnabled())
            ReminderLogger.debug("init");

        // Stays null unless every step below completes, which is what addGeofences checks for.
        GeofencingRequest geofencingRequest=null;
        try
        {
            SharedPreferences prefs = context.getSharedPreferences("AudioReminderPrefs", Context.MODE_PRIVATE);
            // Option 1 is used when no wait was ever saved. The option is an index into
            // AudioConstants.shortDelays and must lie inside that array, since only
            // NumberFormatException is caught here.
            int debounceOption = prefs.getInt("settings_geofence_wait", 1);
            final int debounceMillis = AudioConstants.shortDelays[debounceOption];

            Geofence.Builder builder = new Geofence.Builder()
                    // Set the request ID of the geofence. This is a string to identify this
                    // geofence.
                    .setRequestId(Long.toString(currentReminder.getId()))

                    .setCircularRegion(
                            latitude,
                            longitude,
                            radius
                    )

                    .setExpirationDuration(Geofence.NEVER_EXPIRE);




            // Option 0 means no wait. Example: option 1 with alertOption 0 builds a DWELL geofence
            // with a loitering delay of shortDelays[1] milliseconds, and option 0 with alertOption
            // 0 builds ENTER; any alertOption other than 0 gives EXIT in both branches.
            if (debounceOption>0)
            {
                //used when a loitering delay is set: arriving is the dwell transition, after the delay
                int transitionOption=alertOption==0 ? Geofence.GEOFENCE_TRANSITION_DWELL :Geofence.GEOFENCE_TRANSITION_EXIT;
                builder.setTransitionTypes(transitionOption);
                // Set the loitering time.
                builder.setLoiteringDelay(
                        debounceMillis
                );
            }
            else
            {
                //used if only one event from the geofence should be trapped
                int transitionOption=alertOption==0 ? Geofence.GEOFENCE_TRANSITION_ENTER :Geofence.GEOFENCE_TRANSITION_EXIT;

                builder.setTransitionTypes(transitionOption);

            }

            Geofence geofence=builder.build();

            if (DebugConfig.flags.isEnabled())
                ReminderLogger.debug("geofence lat:"+latitude+" lon:"+longitude+" radius:"+radius);

            // The request carries only this one geofence, and no initial trigger is set on the
            // builder.
            geofencingRequest=new GeofencingRequest.Builder()
                    .addGeofence(geofence)
                    .build();
        }
        catch (NumberFormatException nfe)
        {
            ReminderUtils.logStartup(context, "Error parsing input.");
            nfe.printStackTrace();
            if (DebugConfig.flags.isEnabled())
                ReminderLogger.debug("error parsing input:"+nfe.getMessage());

        }
        return geofencingRequest;
    }

}
