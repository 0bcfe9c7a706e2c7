/*
 * Ignores the intent's extras and calls the list screen's static refreshReminders, so any
 * broadcast this receiver is registered for reloads the list.
 */
package com.bravonor.audioreminderpro.wear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Reloads the reminder list when the application has a new one. */
class UpdateReceiver extends BroadcastReceiver {

    UpdateReceiver(ARWearListActivity activity) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ARWearListActivity.refreshReminders();
    }
}
