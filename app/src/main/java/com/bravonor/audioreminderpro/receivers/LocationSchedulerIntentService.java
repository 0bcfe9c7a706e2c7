/*
 * Runs location-scheduling requests on the IntentService worker thread, one intent at a time. Each
 * intent is routed by its action string to a GPS handler or a network handler, and two string
 * extras are passed through unchanged. A null intent, or an action matching neither constant, is
 * dropped without effect.
 */
package com.bravonor.audioreminderpro.receivers;

import android.app.IntentService;
import android.content.Intent;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class LocationSchedulerIntentService extends IntentService {
    /**
     * Action strings that choose the handler. They must match exactly, because dispatch uses
     * equals.
     */
    private static final String ACTION_GPS = "com.bravonor.audioreminderpro.action.gps";
    private static final String ACTION_NETWORK = "com.bravonor.audioreminderpro.action.network";

    /**
     * Extra keys read for both actions. A missing extra comes back as null and is passed on as
     * null.
     */
    private static final String EXTRA_PARAM1 = "com.bravonor.audioreminderpro.extra.PARAM1";
    private static final String EXTRA_PARAM2 = "com.bravonor.audioreminderpro.extra.PARAM2";

    public LocationSchedulerIntentService() {
        // IntentService uses this name for its worker thread.
        super("LocationSchedulerIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The null check covers the case where the system delivers a null intent to
        // onHandleIntent.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_GPS.equals(action)) {
                final String param1 = intent.getStringExtra(EXTRA_PARAM1);
                final String param2 = intent.getStringExtra(EXTRA_PARAM2);
                handleGpsAction(param1, param2);
            } else if (ACTION_NETWORK.equals(action)) {
                final String param1 = intent.getStringExtra(EXTRA_PARAM1);
                final String param2 = intent.getStringExtra(EXTRA_PARAM2);
                handleNetworkAction(param1, param2);
            }
        }
    }

    private static void handleGpsAction(String param1, String param2) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private static void handleNetworkAction(String param1, String param2) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
