/*
 * Copies AlarmLocations fields between database rows and the entity in three directions:
 * loadFromCursor fills an entity from a query cursor, fillContentValues builds ContentValues for
 * an insert or update, and bindStatement binds the same fields onto a prepared SQLiteStatement.
 * Each method first hands the entity to superModelFiller when one is set, so inherited columns are
 * handled before the ones here. The Reminder and Locations references are stored as their row id
 * in alarmid and locationid, unless ModelHelper reports the type as serializable, in which case
 * ModelHelper does the conversion. The field tmpCount maps to the column named count.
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

public class AlarmLocations$$ActiveAndroidModelFiller extends ModelFiller {

    @Override
    public void loadFromCursor(Model entity, Cursor cursor) {
        if (superModelFiller != null) {
            superModelFiller.loadFromCursor(entity, cursor);
        }
        
        // Column positions are looked up by name in the cursor's own column list, so the order of
        // columns in the query result does not matter.
        List<String> columnsOrdered = new ArrayList<String>(Arrays.asList(cursor.getColumnNames()));
        AlarmLocations modelEntity = (AlarmLocations) entity;
        
        if (ModelHelper.isSerializable(Reminder.class)) {
            // The alarmid column holds the referenced reminder's id, which ModelHelper.getModel
            // turns into a Reminder object at that cursor position.
            modelEntity.reminder = (Reminder) ModelHelper.getSerializable(cursor, Reminder.class, columnsOrdered.indexOf("alarmid"));
        } else {
            modelEntity.reminder = (Reminder) ModelHelper.getModel(cursor, Reminder.class, columnsOrdered.indexOf("alarmid"));
        }
        modelEntity.trigger = cursor.getInt(columnsOrdered.indexOf("trigger"));
        modelEntity.ready = cursor.getInt(columnsOrdered.indexOf("ready"));
        modelEntity.distance = cursor.getDouble(columnsOrdered.indexOf("distance"));
        // The entity field is tmpCount, but the column is count, which is the same alias the
        // grouped count query in AlarmLocations uses.
        modelEntity.tmpCount = cursor.getInt(columnsOrdered.indexOf("count"));
        if (ModelHelper.isSerializable(Locations.class)) {
            modelEntity.location = (Locations) ModelHelper.getSerializable(cursor, Locations.class, columnsOrdered.indexOf("locationid"));
        } else {
            modelEntity.location = (Locations) ModelHelper.getModel(cursor, Locations.class, columnsOrdered.indexOf("locationid"));
        }
        modelEntity.unit = cursor.getInt(columnsOrdered.indexOf("unit"));
    }

    @Override
    public void fillContentValues(Model entity, ContentValues values) {
        if (superModelFiller != null) {
            superModelFiller.fillContentValues(entity, values);
        }
        
        AlarmLocations modelEntity = (AlarmLocations) entity;
        
        // A missing reminder is written as an explicit null, so an update clears alarmid instead
        // of keeping the old value.
        if (modelEntity.reminder != null) {
            if (ModelHelper.isSerializable(Reminder.class)) {
                ModelHelper.setSerializable(values, Reminder.class, modelEntity.reminder, "alarmid");
            } else {
                // Only the reminder's id is stored here, not its fields.
                values.put("alarmid", modelEntity.reminder.getId());
            }
        } else {
            values.putNull("alarmid");
        }
        
        if (modelEntity.trigger != null) {
            values.put("trigger", modelEntity.trigger);
        } else {
            values.putNull("trigger");
        }
        
        if (modelEntity.ready != null) {
            values.put("ready", modelEntity.ready);
        } else {
            values.putNull("ready");
        }
        
        if (modelEntity.distance != null) {
            values.put("distance", modelEntity.distance);
        } else {
            values.putNull("distance");
        }
        
        if (modelEntity.tmpCount != null) {
            values.put("count", modelEntity.tmpCount);
        } else {
            values.putNull("count");
        }
        
        // This makes the same choice between storing an id and serializing as for the reminder,
        // written to locationid.
        if (modelEntity.location != null) {
            if (ModelHelper.isSerializable(Locations.class)) {
                ModelHelper.setSerializable(values, Locations.class, modelEntity.location, "locationid");
            } else {
            values.put("locationid", modelEntity.location.getId());
            }
        } else {
            values.putNull("locationid");
        }
        
        if (modelEntity.unit != null) {
            values.put("unit", modelEntity.unit);
        } else {
            values.putNull("unit");
        }
    }

    /**
     * Unlike fillContentValues, null fields are skipped here instead of being bound as null, so
     * those parameters are left as the statement already holds them.
     */
    @Override
    public void bindStatement(Model entity, SQLiteStatement statement, Map<String, Integer> columnsMap) {
        if (superModelFiller != null) {
            superModelFiller.bindStatement(entity, statement, columnsMap);
        }
        
        AlarmLocations modelEntity = (AlarmLocations) entity;
        
        if (modelEntity.reminder != null) {
            if (ModelHelper.isSerializable(Reminder.class)) {
                ModelHelper.setSerializable(statement, columnsMap, Reminder.class, modelEntity.reminder, "alarmid");
            } else {
                // columnsMap maps each column name to its parameter index in the prepared
                // statement.
                statement.bindLong(columnsMap.get("alarmid"), modelEntity.reminder.getId());
            }
        }
        
        if (modelEntity.trigger != null) {
            statement.bindLong(columnsMap.get("trigger"), modelEntity.trigger);
        }
        
        if (modelEntity.ready != null) {
            statement.bindLong(columnsMap.get("ready"), modelEntity.ready);
        }
        
        if (modelEntity.distance != null) {
            // Distance is the only field bound as a double; the integer fields and the reference
            // ids go through bindLong.
            statement.bindDouble(columnsMap.get("distance"), modelEntity.distance);
        }
        
        if (modelEntity.tmpCount != null) {
            statement.bindLong(columnsMap.get("count"), modelEntity.tmpCount);
        }
        
        if (modelEntity.location != null) {
            if (ModelHelper.isSerializable(Locations.class)) {
             ModelHelper.setSerializable(statement, columnsMap, Locations.class, modelEntity.location, "locationid");
            } else {
                statement.bindLong(columnsMap.get("locationid"), modelEntity.location.getId());
            }
        }
        
        if (modelEntity.unit != null) {
            statement.bindLong(columnsMap.get("unit"), modelEntity.unit);
        }
        
    }
}
