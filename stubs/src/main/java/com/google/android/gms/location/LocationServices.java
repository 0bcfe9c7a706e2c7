package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services' location APIs (a host program, absent here). GeofencingApi
 * keeps the registered geofences with the PendingIntent each was added with; the host would send
 * that intent on a transition (see GeofencingEvent).
 */
public final class LocationServices {
    public static final Api<Api<?>> API = new Api<>("LocationServices.API");
    public static final GeofencingApi GeofencingApi = new GeofencingApi();

    private LocationServices() {
    }

    public static final class GeofencingApi {
        private final Map<String, Registered> fences = new LinkedHashMap<>();

        /** A geofence as the host holds it, with the intent it sends. */
        public static final class Registered {
            public final Geofence geofence;
            public final PendingIntent pendingIntent;

            Registered(Geofence geofence, PendingIntent pendingIntent) {
                this.geofence = geofence;
                this.pendingIntent = pendingIntent;
            }
        }

        /**
         * The client is ignored and success comes back at once, however many geofences are held;
         * Play services needs a connected client and refuses more than 100 geofences per app.
         */
        public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
                                                               PendingIntent pendingIntent) {
            for (Geofence geofence : request.getGeofences()) {
                fences.put(geofence.getRequestId(), new Registered(geofence, pendingIntent));
            }
            return new PendingResult<>(Status.SUCCESS);
        }

        public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
            for (Iterator<Registered> it = fences.values().iterator(); it.hasNext(); ) {
                if (it.next().pendingIntent.equals(pendingIntent)) {
                    it.remove();
                }
            }
            return new PendingResult<>(Status.SUCCESS);
        }

        public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
            fences.keySet().removeAll(requestIds);
            return new PendingResult<>(Status.SUCCESS);
        }

        /** The geofences registered now, as the host would hold them. */
        public synchronized List<Registered> getRegistered() {
            return new ArrayList<>(fences.values());
        }
    }
}
