package com.bravonor.audioreminderpro.database.helpers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.utils.ReminderLogger;

/**
 * Helpers for building and resolving content uris.
 */
public class UriHelper {

    public static class DefaultUriResolver extends UriResolver { }
    /**
     * Appends the lookup key and then the item id to a content uri.
     *
     * @param contentURI The base content uri
     * @param ids The id of a row
     * @param key The lookup key of a row
     * @return The content uri with the key and the id appended.
     */
    public static Uri appendIdAndKey(Uri contentURI, long ids, String key) {
        if (DebugConfig.DebugFlags.isLoggingEnabled())
            ReminderLogger.info("init with contentURI:" + contentURI + " itemId:" + ids + " lookupKey:" + key);
        return ContentUris.withAppendedId(
                Uri.withAppendedPath(contentURI, key), ids);
    }

    /**
     * Appends the "filter" path segment to a content uri.
     *
     * @param uri The base content uri
     * @return The content uri with the filter segment appended.
     */
    public static Uri appendFilterPath(Uri uri) {
        if (DebugConfig.DebugFlags.isLoggingEnabled())
            ReminderLogger.info("init with contentURI:" + uri);
        return Uri.withAppendedPath(uri, "filter");
    }

    public static abstract class UriResolver {

        /**
         * Queries contentUri for a row id and appends the id of the first row to input.
         *
         * @param input The content uri to append the id to
         * @param contentResolver the content resolver to use
         * @param contentUri The uri to query for the row id
         * @return The input uri with the id attached, or null if contentUri is null
         * or no row was found.
         */
        public static Uri resolveId(Uri input, ContentResolver contentResolver,
                                    Uri contentUri) {
            Uri rowUri = null;
            if (contentUri != null) {
                // Only _ID is projected, so column 0 is the row id. Rows after the first are
                // ignored.
                Cursor cursor = contentResolver.query(contentUri,
                        new String[] { BaseColumns._ID }, null, null, null);
                try {
                    // A null or empty cursor leaves rowUri null, and so does a null contentUri.
                    if (cursor != null && cursor.moveToFirst()) {
                        rowUri = ContentUris.withAppendedId(input, cursor.getLong(0));
                    }
                } finally {
                    // Closed in finally, so the cursor is released even if reading the id throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            return rowUri;
        }
    }
}
