/*
 * Sets up the database and recording utilities when the process starts and keeps one lazily built
 * WearableConnector. A static flag, set by suppress() and cleared by unsuppress(), records whether
 * an alarm popup is showing. Other code checks it through isAlarmPopupVisible().
 */
package com.bravonor.audioreminderpro.main;

import android.app.Application;

import com.activeandroid.sebbia.ActiveAndroid;
import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.editions.WearableConnector;

/**
 * The phone app: opens the reminders' database and the recordings' storage, holds the link to the
 * watch, and tells the alarm service whether an alarm popup
 * is on screen (suppress while it shows, unsuppress when it closes).
 */
public class AudioReminderApplication extends Application {
    /**
     * Set in onCreate; null before the application object has been created.
     */
    private static AudioReminderApplication instance;
    /**
     * Static, so it outlives any one activity and is read without the application instance.
     */
    private static boolean alarmPopupVisible = false;
    private WearableConnector editionManager;

    public static AudioReminderApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Must run before any database access elsewhere in the app, which is why it sits in the
        // application's onCreate.
        ActiveAndroid.initialize(this, getString(R.string.audio_reminder_database_name));
        ReminderUtils.initialize(this);
    }

    /** The link to the watch (and the Google Play services client), made on first use. */
    public synchronized WearableConnector getEditionManager() {
        // The method is synchronized so two threads can't both see null and build two connectors.
        if (editionManager == null) {
            editionManager = new WearableConnector(this);
        }
        return editionManager;
    }

    public static boolean isAlarmPopupVisible() {
        return alarmPopupVisible;
    }

    public static void suppress() {
        alarmPopupVisible = true;
    }

    public static void unsuppress() {
        alarmPopupVisible = false;
    }
}
