/*
 * The sending screen posts this task. A run starts a connect when the client is down, then lets
 * the screen's sendIfConnected decide whether anything is sent.
 */
package com.bravonor.audioreminderpro.wear;

import com.google.android.gms.common.api.GoogleApiClient;

/** The delayed send: reconnects the client (the record screen disconnects it when it stops), then sends. */
class SendRunnable implements Runnable {

    private final SendingActivity activity;
    private final GoogleApiClient apiClient;
    private final String name;
    private final Long schedule;

    SendRunnable(SendingActivity activity, GoogleApiClient apiClient, String name, Long schedule) {
        this.activity = activity;
        this.apiClient = apiClient;
        this.name = name;
        this.schedule = schedule;
    }

    @Override
    public void run() {
        // connect() returns before the connection exists, so sendIfConnected can still find the
        // client down straight after this.
        if (!apiClient.isConnected()) {
            apiClient.connect();
        }
        activity.sendIfConnected(name, schedule);
    }
}
