/*
 * Relays the phone's refresh request back to it. Only intents whose path extra is
 * /message/request/refresh do anything: the same path and message are resent through the app-wide
 * WearConnection. Every other path is ignored.
 */
package com.bravonor.audioreminderpro.wear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Messages from the phone (see ListenerService): when the phone asks for a refresh, the list asks
 * the phone to send its reminders again.
 */
class SendReceiver extends BroadcastReceiver {

    private final ARWearListActivity activity;

    SendReceiver(ARWearListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("/message/request/refresh".equals(intent.getStringExtra("path"))) {
            ((AudioReminderWearApplication) activity.getApplicationContext()).wearConnection
                    .sendMessage("/message/request/refresh", intent.getStringExtra("message"));
        }
    }
}
