/*
 * Wraps a geofencing event decoded from a broadcast intent. The constructor decodes it and logs
 * any error. processEvent then reads the transition type and, for enter, exit or dwell, wraps each
 * triggering geofence so callers can read its request id. Callers should read triggeredGeofences
 * only after processEvent has returned one of those three values.
 */
package com.bravonor.audioreminderpro.editions;

import android.content.Context;
import android.content.Intent;

import com.bravonor.audioreminderpro.g.DebugConfig.DebugFlags;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Class communicates geofence event transition types and error messages
 */
public class GeofenceEventHandler {
    /**
     * Values match the Play services geofence transition constants: enter 1, exit 2, dwell 4.
     */
    public static int ENTER_TRANSITION = 1;
    public static int EXIT_TRANSITION = 2;
    public static int DWELL_TRANSITION = 4;

    /**
     * Stays null until processEvent sees a recognised transition; each such call replaces the
     * whole list.
     */
    public List<TriggeredGeofence> triggeredGeofences;

    private GeofencingEvent event;
    private Context context;

    public GeofenceEventHandler(){}

    public GeofenceEventHandler(Context context, Intent intent) {
        this.event = GeofencingEvent.fromIntent(intent);
        this.context = context;

        // An error is only logged, and only when location logging is enabled; construction still
        // completes.
        if (this.event.hasError()) {
            String errorMessage = GeofenceErrors.getErrorMessage(
                    context, this.event.getErrorCode());
            if(DebugFlags.isLocationLogEnabled()) {
                ReminderLogger.error("error:" + errorMessage);
            }
        }
    }

    public int processEvent(){
        // Get the type of transition
        int geofenceTransition = this.event.getGeofenceTransition();

        // Test that a valid transition was reported
        if (geofenceTransition == GeofenceEventHandler.ENTER_TRANSITION ||
                geofenceTransition == GeofenceEventHandler.EXIT_TRANSITION ||
                geofenceTransition == GeofenceEventHandler.DWELL_TRANSITION) {

            List<Geofence> triggeringGeofences = this.event.getTriggeringGeofences();

            ArrayList<TriggeredGeofence> myTriggeringGeos = new ArrayList<>();
            for(Geofence g: triggeringGeofences){
                TriggeredGeofence tg = new TriggeredGeofence(g);
                myTriggeringGeos.add(tg);
            }
            ReminderLogger.verbose("triggeringGeofences:" + triggeringGeofences);
            triggeredGeofences = myTriggeringGeos;
        }
        // The raw transition is returned even when it is not one of the three recognised values,
        // and then triggeredGeofences is left unchanged.
        return geofenceTransition;
    }


    public static class TriggeredGeofence {

        Geofence geofence;

        public TriggeredGeofence(Geofence geofence) {
            this.geofence = geofence;

        }

        public String getRequestId(){
            return this.geofence.getRequestId();
        }

    }

}
