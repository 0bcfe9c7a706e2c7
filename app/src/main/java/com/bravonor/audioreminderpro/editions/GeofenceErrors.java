/*
 * Maps a geofencing error code to a short fixed English message.
 */
package com.bravonor.audioreminderpro.editions;

import android.content.Context;

/**
 * Location based reminder and place geofence error messages
 */
public class GeofenceErrors {

    public static String getErrorMessage(Context context, int errorCode) {

        // The resources are fetched and discarded; any code other than 1000, 1001 or 1002 falls to
        // the default text.
        context.getResources();
        switch (errorCode) {
            case 1000:
                return "Not available";
            case 1001:
                return "Too many geofences";
            case 1002:
                return "too many pending intents";
            default:
                return "unknown error";
        }
    }
}
