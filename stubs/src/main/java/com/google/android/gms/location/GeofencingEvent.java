/*
 * Reads a geofence transition from the intent's extras once, at construction. A missing error or
 * transition extra gives -1, so hasError is false when there is no error code. Each triggering
 * geofence carries only its request id.
 */
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services (a host program, absent here): a geofence transition, read from
 * the extras of the intent that the host sends to the geofences' PendingIntent (EXTRA_TRANSITION,
 * EXTRA_GEOFENCE_LIST with the triggering request ids, EXTRA_ERROR_CODE, EXTRA_LOCATION).
 */
public final class GeofencingEvent {
    public static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    public static final String EXTRA_GEOFENCE_LIST = "com.google.android.location.intent.extra.geofence_list";
    public static final String EXTRA_ERROR_CODE = "gms_error_code";
    public static final String EXTRA_LOCATION = "com.google.android.location.intent.extra.triggering_location";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> geofences = new ArrayList<>();
    private final Location location;

    private GeofencingEvent(Intent intent) {
        errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
        transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        location = intent.getParcelableExtra(EXTRA_LOCATION);
        ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_GEOFENCE_LIST);
        if (ids != null) {
            for (final String id : ids) {
                geofences.add(new Geofence() {
                    @Override
                    public String getRequestId() {
                        return id;
                    }

                    @Override
                    public String toString() {
                        return "Geofence[" + id + "]";
                    }
                });
            }
        }
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return intent == null ? null : new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return geofences;
    }

    public Location getTriggeringLocation() {
        return location;
    }
}
