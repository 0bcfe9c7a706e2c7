package com.activeandroid.sebbia.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.sebbia.Model;

import java.util.Date;
import java.util.Map;

/**
 * Part of the ORM stand-in (the ActiveAndroid fork is not served): the serialized column types (a
 * Date is stored as its milliseconds) and models referenced by id.
 */
public final class ModelHelper {
    private ModelHelper() {
    }

    public static boolean isSerializable(Class<?> type) {
        return Date.class.isAssignableFrom(type);
    }

    public static Object getSerializable(Cursor cursor, Class<?> type, int index) {
        if (index < 0 || cursor.isNull(index)) {
            return null;
        }
        return new Date(cursor.getLong(index));
    }

    public static void setSerializable(ContentValues values, Class<?> type, Object value, String column) {
        if (value == null) {
            values.putNull(column);
        } else {
            values.put(column, ((Date) value).getTime());
        }
    }

    public static void setSerializable(SQLiteStatement statement, Map<String, Integer> columns, Class<?> type,
                                       Object value, String column) {
        if (value == null) {
            statement.bindNull(columns.get(column));
        } else {
            statement.bindLong(columns.get(column), ((Date) value).getTime());
        }
    }

    public static <T extends Model> T getModel(Cursor cursor, Class<T> type, int index) {
        if (index < 0 || cursor.isNull(index)) {
            return null;
        }
        return Model.load(type, cursor.getLong(index));
    }
}
