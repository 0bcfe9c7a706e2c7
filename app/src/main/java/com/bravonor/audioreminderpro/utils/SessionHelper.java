/*
 * Keeps a session count and the total session time in the "sessions" preferences, using one
 * open-session timestamp. start() sets the timestamp and counts a session. pause() adds the
 * elapsed time and restarts the clock. end() adds it and resets the timestamp to 0.
 */
package com.bravonor.audioreminderpro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the app's sessions and the time spent in them, in the "sessions" preferences: start opens
 * a session, pause adds its time so far, end adds its time and closes it.
 */
public class SessionHelper {
    private final SharedPreferences prefs;

    private SessionHelper(Context context) {
        prefs = context.getSharedPreferences("sessions", Context.MODE_PRIVATE);
    }

    public static SessionHelper of(Context context) {
        return new SessionHelper(context);
    }

    public void start(Activity activity) {
        prefs.edit().putLong("started", System.currentTimeMillis())
                .putInt("count", prefs.getInt("count", 0) + 1).apply();
    }

    public void pause(Activity activity) {
        addTime(true);
    }

    public void end(Activity activity) {
        addTime(false);
    }

    private void addTime(boolean goesOn) {
        long started = prefs.getLong("started", 0);
        // 0 means no session is open, so a pause or end without a start, or a second end, adds
        // nothing.
        if (started == 0) {
            return;
        }
        long now = System.currentTimeMillis();
        // Starting at 1000 and pausing at 5000 adds 4000 and restarts the clock at 5000; ending at
        // 7000 adds 2000 more and resets the start to 0.
        prefs.edit().putLong("total", prefs.getLong("total", 0) + now - started)
                .putLong("started", goesOn ? now : 0).apply();
    }
}
