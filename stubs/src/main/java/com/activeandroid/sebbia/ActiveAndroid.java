package com.activeandroid.sebbia;

import android.content.Context;

/**
 * Part of the ORM stand-in (the ActiveAndroid fork is not served): opens the app's database.
 */
public final class ActiveAndroid {
    private ActiveAndroid() {
    }

    public static void initialize(Context context, String databaseName) {
        Cache.initialize(context, databaseName);
    }
}
