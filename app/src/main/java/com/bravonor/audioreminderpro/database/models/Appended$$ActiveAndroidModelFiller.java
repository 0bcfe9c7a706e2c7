/*
 * Copies the single reminder reference of an Appended entity between the database and the object:
 * loadFromCursor reads it from the alarmid column, fillContentValues writes it for an insert or
 * update, and bindStatement binds it onto a prepared statement. Each method first hands the entity
 * to superModelFiller when one is set, so inherited columns are handled before alarmid. The
 * reminder is stored as its row id unless ModelHelper treats Reminder as serializable.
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

public class Appended$$ActiveAndroidModelFiller extends ModelFiller {

    @Override
    public void loadFromCursor(Model entity, Cursor cursor) {
        if (superModelFiller != null) {
            superModelFiller.loadFromCursor(entity, cursor);
        }
        
        // The position of alarmid is found from the cursor's column names, so the order of columns
        // in the result does not matter.
        List<String> columnsOrdered = new ArrayList<String>(Arrays.asList(cursor.getColumnNames()));
        Appended modelEntity = (Appended) entity;
        
        if (ModelHelper.isSerializable(Reminder.class)) {
            modelEntity.reminder = (Reminder) ModelHelper.getSerializable(cursor, Reminder.class, columnsOrdered.indexOf("alarmid"));
        } else {
            modelEntity.reminder = (Reminder) ModelHelper.getModel(cursor, Reminder.class, columnsOrdered.indexOf("alarmid"));
        }
    }

    @Override
    public void fillContentValues(Model entity, ContentValues values) {
        if (superModelFiller != null) {
            superModelFiller.fillContentValues(entity, values);
        }
        
        Appended modelEntity = (Appended) entity;
        
        if (modelEntity.reminder != null) {
            if (ModelHelper.isSerializable(Reminder.class)) {
                ModelHelper.setSerializable(values, Reminder.class, modelEntity.reminder, "alarmid");
            } else {
                values.put("alarmid", modelEntity.reminder.getId());
            }
        } else {
            // A null reminder is written as an explicit null, which clears alarmid on an update.
            values.putNull("alarmid");
        }
        
    }

    @Override
    public void bindStatement(Model entity, SQLiteStatement statement, Map<String, Integer> columnsMap) {
        if (superModelFiller != null) {
            superModelFiller.bindStatement(entity, statement, columnsMap);
        }
        
        Appended modelEntity = (Appended) entity;
        
        // Here a null reminder is skipped rather than bound as null, unlike in fillContentValues.
        if (modelEntity.reminder != null) {
            if (ModelHelper.isSerializable(Reminder.class)) {
                ModelHelper.setSerializable(statement, columnsMap, Reminder.class, modelEntity.reminder, "alarmid");
            } else {
                statement.bindLong(columnsMap.get("alarmid"), modelEntity.reminder.getId());
            }
        }
        
    }
}
