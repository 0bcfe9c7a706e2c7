/*
 * Runs a one-time pass over the listed model tables: it loads all rows of each type and hands them
 * to ModelParent.maintenanceUuidAll. runMaintenance is the entry point. It checks a completion
 * flag in shared preferences, fills modelClasses through buildModelClasses if it is still null,
 * calls maintainAllModels, and sets the flag only when every type succeeded. Because the flag is
 * written only on success, a failed run is tried again on the next call. After a completed run,
 * later calls return true without touching the database.
 */
package com.bravonor.audioreminderpro.database.maintenance;

import android.content.Context;
import android.content.SharedPreferences;

import com.activeandroid.sebbia.query.Select;
import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.database.models.AlarmLocations;
import com.bravonor.audioreminderpro.database.models.Appended;
import com.bravonor.audioreminderpro.database.models.Locations;
import com.bravonor.audioreminderpro.database.models.ModelParent;
import com.bravonor.audioreminderpro.database.models.Reminder;
import com.bravonor.audioreminderpro.database.models.ReminderFile;
import com.bravonor.audioreminderpro.database.models.ReminderOptions;
import com.bravonor.audioreminderpro.database.models.ReminderRepeats;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

public class ReminderMaintenance {
    Context context;

    /**
     * The model types to process; null until buildModelClasses fills it on the first run that
     * finds the flag unset.
     */
    List<Class<? extends ModelParent>> modelClasses = null;


    public ReminderMaintenance(Context context) {
        this.context = context;
    }

    /**
     * Returns true both when the flag was already set and when this run succeeded, and false only
     * when at least one model type threw.
     */
    public boolean runMaintenance() {
        boolean success = true;
        // MODE_MULTI_PROCESS asks Android to reload the file from disk, so a flag written by
        // another process of the app is seen here.
        SharedPreferences prefs = context.getSharedPreferences("AudioReminderPrefs", Context.MODE_MULTI_PROCESS);
        if (DebugConfig.DebugFlags.isLoggingEnabled())
            ReminderLogger.info("checking for maintenance_uuid_completed");
        if (!prefs.getBoolean("maintenance_uuid_completed", false)) {
            if (DebugConfig.DebugFlags.isLoggingEnabled())
                ReminderLogger.info("maintenance_uuid_completed is false");
            if (modelClasses == null) {
                buildModelClasses();
            }
            success = maintainAllModels();
            if (success) {
                if (DebugConfig.DebugFlags.isLoggingEnabled())
                    ReminderLogger.info("done with maintenance");
                SharedPreferences.Editor prefsEditor = prefs.edit();
                // apply writes in the background, so the flag is visible in memory at once but may
                // reach disk slightly later.
                prefsEditor.putBoolean("maintenance_uuid_completed", true).apply();
            } else {
                if (DebugConfig.DebugFlags.isLoggingEnabled())
                    ReminderLogger.error("maintenance failed");
            }

        }
        return success;
    }

    private boolean maintainAllModels() {
        // Starts false so that a missing class list reports failure rather than an empty success.
        boolean success = false;
        if (modelClasses == null) {
            if (DebugConfig.DebugFlags.isLoggingEnabled())
                ReminderLogger.warn("classes is null");
        } else {
            success = true;
            for (Class<? extends ModelParent> type : modelClasses) {
                // Each type has its own try block, so one failing table marks the run failed while
                // the other types are still processed; for example, if Reminder throws, Settings
                // and Tags still run and the method returns false.
                try {
                    List items = new Select().from(type).execute();
                    ModelParent.maintenanceUuidAll(items);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                    success = false;
                }
            }
        }
        return success;
    }

    private void buildModelClasses() {
        if (DebugConfig.DebugFlags.isLoggingEnabled())
            ReminderLogger.info("building classes");
        modelClasses = new ArrayList<>();
        modelClasses.add(AlarmLocations.class);
        modelClasses.add(Appended.class);
        modelClasses.add(com.bravonor.audioreminderpro.database.models.Categories.class);
        modelClasses.add(com.bravonor.audioreminderpro.database.models.Geofences.class);
        modelClasses.add(com.bravonor.audioreminderpro.database.models.GoogleCalendarEvents.class);
        modelClasses.add(Locations.class);
        modelClasses.add(Reminder.class);
        modelClasses.add(com.bravonor.audioreminderpro.database.models.ReminderCategories.class);
        modelClasses.add(ReminderFile.class);
        modelClasses.add(ReminderOptions.class);
        modelClasses.add(ReminderRepeats.class);
        modelClasses.add(com.bravonor.audioreminderpro.database.models.ReminderTags.class);
        modelClasses.add(com.bravonor.audioreminderpro.database.models.Settings.class);
        modelClasses.add(com.bravonor.audioreminderpro.database.models.Tags.class);
    }
}
