/*
 * Moves a ReminderFile's three columns, file_location, alarmid and file_extension, between the
 * object and SQLite: loadFromCursor reads a cursor row into the fields, fillContentValues writes
 * them into ContentValues, and bindStatement binds them to a prepared statement. Each method
 * passes the same entity and target to the parent filler first, when one is set, so inherited
 * columns are handled before these. The reminder link is kept as the reminder's id in alarmid.
 * When ModelHelper reports Reminder as serializable, ModelHelper converts it instead.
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

public class ReminderFile$$ActiveAndroidModelFiller extends ModelFiller {

    @Override
    public void loadFromCursor (Model entity, Cursor cursor) {
        // The parent filler runs first so the inherited columns are filled.
        if (superModelFiller != null) superModelFiller.loadFromCursor(entity, cursor);

        // Column positions are looked up by name, because the cursor's column order is not fixed.
        List<String> columnsList = new ArrayList<String>(Arrays.asList(cursor.getColumnNames()));
        // The cast means this filler must only be given ReminderFile entities; any other model
        // throws ClassCastException.
        ReminderFile typedEntity = (ReminderFile) entity;

        typedEntity.fileLocation = cursor.getString(columnsList.indexOf("file_location"));

        // The serializable check picks the same path here as in the two write methods, so a value
        // is read back the way it was stored.
        if (ModelHelper.isSerializable(Reminder.class)) {
            typedEntity.reminder = (Reminder) ModelHelper.getSerializable(cursor,Reminder.class, columnsList.indexOf("alarmid"));
        } else {
            typedEntity.reminder = (Reminder) ModelHelper.getModel(cursor, Reminder.class, columnsList.indexOf("alarmid"));
        }

        // The stored value replaces the m4a default, so a NULL column leaves fileExt null.
        typedEntity.fileExt = cursor.getString(columnsList.indexOf("file_extension"));
    }

    @Override
    public void fillContentValues (Model entity, ContentValues target) {
        if (superModelFiller != null) superModelFiller.fillContentValues(entity, target);

        ReminderFile typedEntity = (ReminderFile) entity;

        // A null location is written as SQL NULL.
        if (typedEntity.fileLocation != null) {
            target.put("file_location", typedEntity.fileLocation.toString());
        } else {
            target.putNull("file_location");
        }

        if (typedEntity.reminder != null) {
            if (ModelHelper.isSerializable(Reminder.class)) {
                ModelHelper.setSerializable(target, Reminder.class, typedEntity.reminder, "alarmid");
            } else {
                // Only the reminder's id goes into the row; none of the reminder's own fields are
                // written here.
                target.put("alarmid", typedEntity.reminder.getId());
            }
        } else {
            // With no reminder, alarmid is stored as NULL, so the row links to no reminder.
            target.putNull("alarmid");
        }

        if (typedEntity.fileExt != null) {
            target.put("file_extension", typedEntity.fileExt.toString());
        } else {
            target.putNull("file_extension");
        }
    }

    @android.annotation.SuppressLint("NewApi")
    @Override
    public void bindStatement (Model entity, SQLiteStatement target, Map<String, Integer> columnsMap) {
        // Same order as the other methods: parent columns are bound before this class's columns.
        if (superModelFiller != null) superModelFiller.bindStatement(entity, target, columnsMap);

        ReminderFile typedEntity = (ReminderFile) entity;

        // Null strings are skipped here rather than bound as NULL.
        if (typedEntity.fileLocation != null) {
            // columnsMap must hold every column name used here, because each Integer from get is
            // unboxed into a bind index.
            target.bindString(columnsMap.get("file_location"), typedEntity.fileLocation.toString());
        }

        // Unlike fillContentValues, a null reminder binds nothing rather than NULL.
        if (typedEntity.reminder != null) {
            if (ModelHelper.isSerializable(Reminder.class)) {
                ModelHelper.setSerializable(target, columnsMap, Reminder.class, typedEntity.reminder, "alarmid");
            } else {
                // bindLong unboxes getId(), so the reminder must already be saved.
                target.bindLong(columnsMap.get("alarmid"), typedEntity.reminder.getId());
            }
        }

        if (typedEntity.fileExt != null) {
            target.bindString(columnsMap.get("file_extension"), typedEntity.fileExt.toString());
        }
    }

}
