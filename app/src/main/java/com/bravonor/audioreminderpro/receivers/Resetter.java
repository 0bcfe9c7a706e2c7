/*
 * Rebuilds reminder scheduling from stored data whenever it receives a broadcast. It first
 * reschedules every active reminder through ReminderUtils. It then goes through the location
 * reminders, and for each active one with a located alarm location it refreshes a Geofences record
 * from that location and saves and fences it. In both passes, reminders with an id below 1 are
 * skipped.
 */
package com.bravonor.audioreminderpro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.database.models.AlarmLocations;
import com.bravonor.audioreminderpro.database.models.Geofences;
import com.bravonor.audioreminderpro.database.models.Reminder;
import com.bravonor.audioreminderpro.main.ReminderUtils;
import com.bravonor.audioreminderpro.utils.ReminderLogger;

import java.util.List;

public class Resetter extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // goes through all the active reminders and schedules them again
        if(DebugConfig.DebugFlags.isDebugEnabled()) ReminderLogger.debug("onReceive of the resetter");
        // Both lists are loaded first. A null or empty list skips its pass.
        List<Reminder> reminders = Reminder.getActive();
        List<Reminder> myreminders = Reminder.getLocations();
        if(reminders!=null&&reminders.size()>0)
            for (Reminder r : reminders) {
                // The active flag is checked again even on the getActive list, so only reminders
                // whose in-memory flag is true get scheduled.
                if (r.active) {
                    int id = r.getId().intValue();
                    if(DebugConfig.DebugFlags.isDebugEnabled()) ReminderLogger.debug("doing for id:" + id);
                    // Ids below 1 are never scheduled.
                    if (id >= 1)
                        ReminderUtils.scheduleReminder(context, r);
                }
            }
        if(myreminders!=null&&myreminders.size()>0)
            for (Reminder r : myreminders) {
                // stores the geofence of each active location reminder
                if(!r.active) {
                    ReminderLogger.breadcrumb("alarm is not active");
                    continue;
                }
                // These guards test the first entry of alarmLocations(): there must be at least
                // one, and it must have a location. The block below then reads alarmLocation().
                if(r.alarmLocations().size()<1) {
                    ReminderLogger.breadcrumb("alarmLocations < 1");
                    continue;
                }
                if(r.alarmLocations().get(0).location==null){
                    ReminderLogger.breadcrumb("no location for alarmlocation");
                    continue;
                }
                int id = r.getId().intValue();
                if(DebugConfig.DebugFlags.isDebugEnabled()) ReminderLogger.debug("doing geofencing for id:" + id);
                if (id >= 1)
                {
                    AlarmLocations al = r.alarmLocation();
                    // findOrCreate gives back a Geofences record for this alarm location. Its
                    // coordinates, radius in meters and trigger are overwritten with current
                    // values before saveAndFence runs with the context.
                    Geofences g = Geofences.findOrCreate(al);
                    g.latitude = al.location.latitude;
                    g.longitude = al.location.longitude;
                    g.radius = (double)al.getUnitDistanceInMeters();
                    g.trigger = al.getReadyOrUnreadyTrigger();
                    g.saveAndFence(context);
                }
            }
    }

}
