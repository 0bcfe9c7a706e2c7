package com.bravonor.audioreminderpro.wear.actions;

import android.app.PendingIntent;
import android.content.Intent;

/** The screen that a reminder's action pages report to. */
public interface ReminderActionListener {

    /** Sends the action now; close ends the screen after it. */
    void onPendingAction(PendingIntent pendingIntent, boolean close);

    /** Opens wear for a result, then sends intent with what it gave. */
    void onRequestIntent(Intent intent, Intent wear, int requestCode);
}
