package com.activeandroid.sebbia;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the ORM stand-in (the ActiveAndroid fork is not served): the open database, with foreign
 * keys on, and the tables read from the models' annotations. A table is created the first time its
 * model is used.
 */
public final class Cache {
    private static Context context;
    private static SQLiteOpenHelper helper;
    private static final Map<Class<? extends Model>, TableInfo> tables = new HashMap<>();

    private Cache() {
    }

    static synchronized void initialize(Context appContext, String databaseName) {
        if (helper != null) {
            helper.close();
        }
        tables.clear();
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        helper = new SQLiteOpenHelper(context, databaseName, null, 1) {
            @Override
            public void onConfigure(SQLiteDatabase db) {
                db.setForeignKeyConstraintsEnabled(true);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static Context getContext() {
        return context;
    }

    public static synchronized SQLiteDatabase openDatabase() {
        return helper.getWritableDatabase();
    }

    public static synchronized TableInfo getTableInfo(Class<? extends Model> type) {
        TableInfo info = tables.get(type);
        if (info == null) {
            info = new TableInfo(type);
            tables.put(type, info);
            // Each table is created here, the first time its model is used, unlike ActiveAndroid,
            // which creates every model's table when the database itself is first created.
            for (String sql : info.createSql()) {
                openDatabase().execSQL(sql);
            }
        }
        return info;
    }

    /** Tells the content observers of a model's table (ContentProvider's URIs) that it changed. */
    public static void notifyChange(Class<? extends Model> type, Long id) {
        Uri uri = com.activeandroid.sebbia.content.ContentProvider.createUri(type, id);
        context.getContentResolver().notifyChange(uri, null);
    }
}
