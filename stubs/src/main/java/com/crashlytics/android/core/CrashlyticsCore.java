package com.crashlytics.android.core;

import android.util.Log;

/**
 * Stand-in for Crashlytics' core (a crash-reporting service, absent here): what would be reported
 * is written to the log.
 */
public class CrashlyticsCore {
    private static final String TAG = "Crashlytics";

    public void logException(Throwable throwable) {
        Log.w(TAG, "logException", throwable);
    }

    public void log(String msg) {
        Log.i(TAG, msg);
    }

    public void setString(String key, String value) {
        Log.d(TAG, key + "=" + value);
    }

    public void setBool(String key, boolean value) {
        setString(key, String.valueOf(value));
    }

    public void setInt(String key, int value) {
        setString(key, String.valueOf(value));
    }

    public void setLong(String key, long value) {
        setString(key, String.valueOf(value));
    }
}
