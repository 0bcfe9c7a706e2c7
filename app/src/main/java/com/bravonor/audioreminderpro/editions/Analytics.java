/*
 * Keeps one lazily created Google Analytics tracker per TrackerId in a static map and sends screen
 * views through it. trackScreen asks getTracker for the app tracker, which is built from the
 * app_tracker XML configuration on first use and reused afterwards.
 */
package com.bravonor.audioreminderpro.editions;

import android.app.Activity;
import android.content.Context;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.g.DebugConfig.DebugFlags;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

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
		 * Shared by all callers; getTracker reads and fills it while holding the class lock.
		 */
		static final HashMap<TrackerId, Tracker> trackers = new HashMap<TrackerId, Tracker>();


		public static synchronized Tracker getTracker(Context context, TrackerId trackerId) {
            if (!trackers.containsKey(trackerId)){
                putTracker(context, trackers, trackerId);
            }
            return trackers.get(trackerId);
        }


        /**
         * The screen name is set on the shared tracker before the hit is built, so the view is
         * sent under that name.
         */
        public static void trackScreen(Activity activity, String screen) {
            if (DebugFlags.isDebugEnabled()){
                ReminderLogger.debug("init with screen:" + screen);
            }

            Tracker t = getTracker(activity, TrackerId.APP_TRACKER);
            // Set screen name.
            t.setScreenName(screen);

            // Send a screen view.
            t.send(new HitBuilders.ScreenViewBuilder().build());

        }

		/**
		 * Replaces any existing entry for the id; unlike getTracker, it is not synchronized.
		 */
		public static void putTracker(Context context, AbstractMap<TrackerId, Tracker> trackers,	TrackerId trackerId) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
			trackers.put(trackerId, analytics.newTracker(R.xml.app_tracker));

		}
	}
}
