package com.google.android.gms.analytics;

import android.content.Context;

/** Stand-in for Google Analytics (an analytics service, absent here): makes trackers. */
public final class GoogleAnalytics {
    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        // This returns a new object on each call, unlike the real one, which is a singleton.
        return new GoogleAnalytics();
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
