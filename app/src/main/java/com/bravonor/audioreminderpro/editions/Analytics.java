package com.bravonor.audioreminderpro.editions;

import android.app.Activity;
import android.content.Context;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.g.DebugConfig.DebugFlags;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.google.android.gms.analytics.c;
import com.google.android.gms.analytics.g;

import java.util.AbstractMap;
import java.util.HashMap;

public class Analytics {

    public static class Tracking {
		/**
		 * Enum used to identify the tracker that needs to be used for tracking.
		 */
        public enum TrackerId {
            APP_TRACKER,
        }

		/**
		 * Holds at most one tracker per TrackerId, created on first use and kept for the process
		 * lifetime.
		 */
		static final HashMap<TrackerId, g> trackers = new HashMap<TrackerId, g>();


		/**
		 * Synchronized so that concurrent first calls create only one tracker per id.
		 */
		public static synchronized g getTracker(Context context, TrackerId trackerId) {
            if (!trackers.containsKey(trackerId)){
                putTracker(context, trackers, trackerId);
            }
            return trackers.get(trackerId);
        }


        public static void trackScreen(Activity activity, String screen) {
            if (DebugFlags.isDebugEnabled()){
                ReminderLogger.debug("init with screen:" + screen);
            }

            g t = getTracker(activity, TrackerId.APP_TRACKER);
            // Set screen name.
            t.a(screen);

            // Send a screen view.
            t.a(new com.google.android.gms.analytics.d.c().a());

        }

		/**
		 * Every id is built from R.xml.app_tracker, so trackerId only selects the map key.
		 */
		public static void putTracker(Context context, AbstractMap<TrackerId, g> trackers,	TrackerId trackerId) {
			c analytics = c.a(context);
			trackers.put(trackerId, analytics.a(R.xml.app_tracker));

		}
	}
}
