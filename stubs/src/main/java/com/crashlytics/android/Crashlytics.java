package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

/**
 * Stand-in for Crashlytics (a crash-reporting service, absent here): reports are only logged.
 */
public class Crashlytics {
    private static final Crashlytics INSTANCE = new Crashlytics();

    public final CrashlyticsCore core = new CrashlyticsCore();

    public static Crashlytics getInstance() {
        return INSTANCE;
    }
}
