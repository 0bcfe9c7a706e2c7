package com.activeandroid.sebbia.content;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.activeandroid.sebbia.Cache;
import com.activeandroid.sebbia.Model;

/**
 * Part of the ORM stand-in (the ActiveAndroid fork is not served): the models' tables as content,
 * content://PACKAGE/TABLE[/ID], under the app's package name as authority.
 */
public class ContentProvider extends android.content.ContentProvider {

    public static Uri createUri(Class<? extends Model> type, Long id) {
        Uri.Builder uri = new Uri.Builder().scheme("content").authority(Cache.getContext().getPackageName())
                .appendPath(Cache.getTableInfo(type).getTableName());
        if (id != null) {
            uri.appendPath(id.toString());
        }
        return uri.build();
    }

    @Override
    public boolean onCreate() {
        // Does no setup here, unlike ActiveAndroid's provider, whose onCreate initializes
        // ActiveAndroid; in this stub the database is open only once ActiveAndroid.initialize has
        // run.
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    /** The selection, narrowed to the row when the URI names an id. */
    private static String selection(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String byId = "_id=" + Long.parseLong(uri.getPathSegments().get(1));
        return selection == null ? byId : "(" + selection + ") AND " + byId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = Cache.openDatabase();
        Cursor cursor = db.query(table(uri), projection, selection(uri, selection), selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + getContext().getPackageName() + "." + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = Cache.openDatabase().insert(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return uri.buildUpon().appendPath(String.valueOf(id)).build();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = Cache.openDatabase().delete(table(uri), selection(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = Cache.openDatabase().update(table(uri), values, selection(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
