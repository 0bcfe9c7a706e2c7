/*
 * Turns a geofence broadcast into alarm playback. A GeofenceEventHandler reads the transition and
 * the geofences that fired. Only enter, exit and dwell go on: their request ids are looked up as
 * AlarmLocations, and the reminder ids of the active ones are sent to AlarmService in one start
 * intent. The matched alarms are kept in an instance field between the lookup and the final
 * logging, so startAlarmsForGeofences must run before logAlarmIds.
 */
package com.bravonor.audioreminderpro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.database.models.AlarmLocations;
import com.bravonor.audioreminderpro.editions.GeofenceEventHandler;
import com.bravonor.audioreminderpro.services.AlarmService;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

public class GeofenceBroadcastReceiver extends BroadcastReceiver {
    /**
     * Set by startAlarmsForGeofences and read afterwards by onReceive for logging, which is why
     * the lookup has to come first.
     */
    ArrayList<AlarmLocations> triggeredAlarms;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(DebugConfig.DebugFlags.isDebugEnabled()) ReminderLogger.debug("init with context:" + context +
                " and intent:" + intent);
        GeofenceEventHandler geofenceHandler = new GeofenceEventHandler(context, intent);
        int event = geofenceHandler.processEvent();
        // Any other event code, such as an error from the handler, skips alarm handling and is
        // only logged.
        if( event == GeofenceEventHandler.ENTER_TRANSITION ||
                    event == GeofenceEventHandler.EXIT_TRANSITION ||
                        event == GeofenceEventHandler.DWELL_TRANSITION){
            List<GeofenceEventHandler.TriggeredGeofence> triggeringGeofences = geofenceHandler.triggeredGeofences;
            ReminderLogger.breadcrumb("triggeringGeofences:" + triggeringGeofences);
            String geofenceName = startAlarmsForGeofences(context, event, triggeringGeofences);
            if(DebugConfig.DebugFlags.isDebugEnabled()) ReminderLogger.debug("geofenceName:" + geofenceName);
            String transition = mapTransition(event, context);
            if(DebugConfig.DebugFlags.isDebugEnabled()) ReminderLogger.info("transition:" + transition);
            logAlarmIds(triggeredAlarms);
        } else if(DebugConfig.DebugFlags.isDebugEnabled()) ReminderLogger.error("error transition invalid type:" + event);
        context.getSharedPreferences("AudioReminderPrefs", Context.MODE_PRIVATE);
    }

    /**
     * Writes one breadcrumb saying whether the list is empty, or how many alarms it holds.
     */
    private static void logAlarmIds(ArrayList<AlarmLocations> alids) {
        if(DebugConfig.DebugFlags.isDebugEnabled()) ReminderLogger.debug("init with ids:"+alids.toString());
        if (alids.size() < 1) ReminderLogger.breadcrumb("alids is empty");
        else ReminderLogger.breadcrumb("alids is not empty size is:"+alids.size());
    }

    private String mapTransition(int event, Context context) {
        if(DebugConfig.DebugFlags.isDebugEnabled()) ReminderLogger.debug("init with event:"+event);
        String transitionType = "UNKNOWN";
        // Equality checks give "UNKNOWN" for any code outside the three transitions.
        if(event == GeofenceEventHandler.ENTER_TRANSITION) transitionType = "ENTER";
        else if(event == GeofenceEventHandler.EXIT_TRANSITION) transitionType = "EXIT";
        else if(event == GeofenceEventHandler.DWELL_TRANSITION) transitionType = "DWELL";
        if(DebugConfig.DebugFlags.isDebugEnabled()) ReminderLogger.info("mapTransition event is:"+transitionType);
        return transitionType;
    }


    private String startAlarmsForGeofences(Context context, int geofenceTransition,
           List<GeofenceEventHandler.TriggeredGeofence> triggeringGeofences) {
        if(DebugConfig.DebugFlags.isDebugEnabled()) ReminderLogger.debug("init with geofenceTransition:" + geofenceTransition +
                                                 " triggeringGeofences:" + triggeringGeofences );
        // Get the transition details as a String.
        String geofenceTransitionString = mapTransition(geofenceTransition, context);
        // Create an array of strings to hold the ids.
        ArrayList<String> triggeringReqIds = new ArrayList<String>();
        // Request ids are collected in the order the handler reported them and used as the lookup
        // keys for AlarmLocations.
        for (GeofenceEventHandler.TriggeredGeofence g : triggeringGeofences) {
            String id = g.getRequestId();
            triggeringReqIds.add(id);
        }
        triggeredAlarms = (ArrayList<AlarmLocations>) AlarmLocations.handleGeofenceTriggeringIDs(context, triggeringReqIds, true);
        if(DebugConfig.DebugFlags.isDebugEnabled())ReminderLogger.info("ids:"+triggeredAlarms);
        ReminderLogger.breadcrumb(geofenceTransitionString + ": " + TextUtils.join(", ", triggeringReqIds));
        ReminderLogger.breadcrumb("c:" + triggeredAlarms.toString());
        ArrayList<Integer> alarmIDs = new ArrayList<Integer>();
        // The label starts with the transition name, and each location is appended as " name | ".
        // For ENTER with locations Home and Work it reads "ENTER Home |  Work | ".
        StringBuilder sb = new StringBuilder(geofenceTransitionString);
        try{
            for (AlarmLocations al : triggeredAlarms) {
                Integer rid = -1;
                try{
                    // An inactive reminder hits continue, so it adds neither an id nor a name to
                    // the label.
                    if(!al.reminder.active) {
                        ReminderLogger.breadcrumb("al.reminder.active is false. not adding to aieds");
                        continue;
                    }
                    ReminderLogger.breadcrumb("adding to aids the al:"+al);
                    // If reading the reminder throws, the catch below logs it and the loop still
                    // appends the location name, so one bad row does not stop the others.
                    rid = al.reminder.getId().intValue();
                    alarmIDs.add(rid);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                    ReminderLogger.breadcrumb("could not find aid:"+al.getId());

                }
                sb.append(' ');
                sb.append(al.location.name);
                sb.append(" | ");
            }
        }catch(Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
        String geofenceName = sb.toString();
        // The service is started with the application context and gets the whole id list under
        // "audioIDs". This happens even when the list is empty.
        Intent startIntent = new Intent(context.getApplicationContext(), AlarmService.class);
        startIntent.putIntegerArrayListExtra("audioIDs", alarmIDs);
        ReminderLogger.breadcrumb("starting service for alarm ids:"+alarmIDs.toString());
        context.getApplicationContext().startService(startIntent);
        ReminderLogger.breadcrumb("returning with out:" + geofenceName);
        return geofenceName;
    }
}
