/*
 * Copies the five Reminder columns (repeat, type, name, original_time, time) between a database
 * cursor, a ContentValues map and a compiled SQLiteStatement. Each method first passes the entity
 * to superModelFiller when one is set, so a parent class fills its own columns before these. Date
 * fields go through ModelHelper's serializer for java.util.Date and are left null or unset
 * whenever that helper reports Date as not serializable.
 */
package com.bravonor.audioreminderpro.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.internal.ModelFiller;
import com.activeandroid.sebbia.internal.ModelHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Reminder$$ActiveAndroidModelFiller extends ModelFiller {
    @Override
    public void loadFromCursor(Model entity, Cursor cursor) {
        if (superModelFiller != null) {
            superModelFiller.loadFromCursor(entity, cursor);
        }

        // Column positions are looked up by name rather than by fixed index, so any column order
        // in the query works.
        List<String> columnsOrdered = new ArrayList<>(Arrays.asList(cursor.getColumnNames()));

        Reminder typedEntity = (Reminder) entity;
        
        typedEntity.repeat = cursor.getLong(columnsOrdered.indexOf("repeat"));
        typedEntity.type = cursor.getString(columnsOrdered.indexOf("type"));
        typedEntity.name = cursor.getString(columnsOrdered.indexOf("name"));
        // When Date has no registered serializer, the field is set to null and the column is not
        // read.
        if (ModelHelper.isSerializable(java.util.Date.class)) {
            typedEntity.originalTime = (java.util.Date) ModelHelper.getSerializable(cursor, java.util.Date.class, columnsOrdered.indexOf("original_time"));
        } else {
            typedEntity.originalTime = null;
        }
        if (ModelHelper.isSerializable(java.util.Date.class)) {
            typedEntity.time = (java.util.Date) ModelHelper.getSerializable(cursor, java.util.Date.class, columnsOrdered.indexOf("time"));
        } else {
            typedEntity.time = null;
        }
    }

    @Override
    public void fillContentValues(Model entity, ContentValues values) {
        if (superModelFiller != null) {
            superModelFiller.fillContentValues(entity, values);
        }

        Reminder typedEntity = (Reminder) entity;

        // A null field is written as an explicit SQL NULL, so an update clears the column instead
        // of leaving it out.
        if (typedEntity.repeat != null) {
            values.put("repeat", typedEntity.repeat);
        } else {
            values.putNull("repeat");
        }

        if (typedEntity.type != null) {
            // type and name are already Strings, so toString() only returns the same text.
            values.put("type", typedEntity.type.toString());
        } else {
            values.putNull("type");
        }

        if (typedEntity.name != null) {
            values.put("name", typedEntity.name.toString());
        } else {
            values.putNull("name");
        }

        if (typedEntity.originalTime != null) {
            if (ModelHelper.isSerializable(java.util.Date.class)) {
                ModelHelper.setSerializable(values, java.util.Date.class, typedEntity.originalTime, "original_time");
            } else {
                values.putNull("original_time");
            }
        } else {
            values.putNull("original_time");
        }

        if (typedEntity.time != null) {
            if (ModelHelper.isSerializable(java.util.Date.class)) {
                ModelHelper.setSerializable(values, java.util.Date.class, typedEntity.time, "time");
            } else {
                values.putNull("time");
            }
        } else {
            values.putNull("time");
        }
    }

    @Override
    public void bindStatement(Model entity, SQLiteStatement statement, Map<String, Integer> fqNamesToIdx) {
        if (superModelFiller != null) {
            superModelFiller.bindStatement(entity, statement, fqNamesToIdx);
        }

        Reminder typedEntity = (Reminder) entity;
        
        // Here a null field binds nothing, so that parameter keeps whatever value the statement
        // already holds at that index. fqNamesToIdx maps column names to bind positions.
        if (typedEntity.repeat != null) {
            statement.bindLong(fqNamesToIdx.get("repeat"), typedEntity.repeat);
        }

        if (typedEntity.type != null) {
            statement.bindString(fqNamesToIdx.get("type"), typedEntity.type.toString());
        }

        if (typedEntity.name != null) {
            statement.bindString(fqNamesToIdx.get("name"), typedEntity.name.toString());
        }

        if (typedEntity.originalTime != null) {
            if (ModelHelper.isSerializable(java.util.Date.class)) {
                ModelHelper.setSerializable(statement, fqNamesToIdx, java.util.Date.class, typedEntity.originalTime, "original_time");
            }
        }

        if (typedEntity.time != null) {
            if (ModelHelper.isSerializable(java.util.Date.class)) {
                ModelHelper.setSerializable(statement, fqNamesToIdx, java.util.Date.class, typedEntity.time, "time");
            }
        }
    }
}
