package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/** Stand-in for Google Analytics (an analytics service, absent here): hits are only logged. */
public final class Tracker {
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("Analytics", screenName + " " + hit);
    }
}
