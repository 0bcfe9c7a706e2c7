/*
 * Maps ReminderTags rows between SQLite and the model object for the ORM. Each row links one
 * Reminder to one Tags entry. Each of the three methods first passes the entity to
 * superModelFiller, when one is set, so inherited columns are handled before the two reference
 * columns here, tagid and alarmid. loadFromCursor reads a query row into the object.
 * fillContentValues writes the object into a ContentValues map. bindStatement binds it into a
 * prepared statement whose parameter positions come from a name-to-index map.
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

public class ReminderTags$$ActiveAndroidModelFiller extends ModelFiller {

    /**
     * Columns are found by name, not by position: the cursor's column names are copied into a list
     * so that indexOf gives each index. When ModelHelper reports a reference's class as
     * serializable, the reference is deserialized from its column; otherwise ModelHelper.getModel
     * resolves it from the stored row id.
     */
    @Override
    public void loadFromCursor(Model entity, Cursor cursor) {
        if (this.superModelFiller != null) {
            this.superModelFiller.loadFromCursor(entity, cursor);
        }
        
        List<String> columnsOrdered = new ArrayList<String>(Arrays.asList(cursor.getColumnNames()));
        ReminderTags entityObj = (ReminderTags) entity;
        if (ModelHelper.isSerializable(Tags.class)) {
            entityObj.tag = (Tags) ModelHelper.getSerializable(cursor, Tags.class, columnsOrdered.indexOf("tagid"));
        } else {
            entityObj.tag = (Tags)ModelHelper.getModel(cursor, Tags.class, columnsOrdered.indexOf("tagid"));
        }
        if (ModelHelper.isSerializable(Reminder.class)) {
            entityObj.reminder = (Reminder) ModelHelper.getSerializable(cursor, Reminder.class, columnsOrdered.indexOf("alarmid"));
        } else {
            entityObj.reminder = (Reminder)ModelHelper.getModel(cursor, Reminder.class, columnsOrdered.indexOf("alarmid"));
        }
    }

     /**
      * A null reference is written as SQL NULL, so the column is cleared. Otherwise the referenced
      * object's id is stored; for example, a tag with id 7 puts tagid=7.
      */
     public void fillContentValues(Model entity, ContentValues values) {
        if (this.superModelFiller != null) {
            this.superModelFiller.fillContentValues(entity, values);
        }
        
        ReminderTags entityObj = (ReminderTags) entity;
        if (entityObj.tag != null) {
            if (ModelHelper.isSerializable(Tags.class)) {
                ModelHelper.setSerializable(values, Tags.class,  entityObj.tag, "tagid");
            } else {
                values.put("tagid", entityObj.tag.getId());
            }
        } else {
            values.putNull("tagid");
        }
        if (entityObj.reminder != null) {
            if (ModelHelper.isSerializable(Reminder.class)) {
                ModelHelper.setSerializable(values, Reminder.class,  entityObj.reminder, "alarmid");
            } else {
                values.put("alarmid", entityObj.reminder.getId());
            }
        } else {
            values.putNull("alarmid");
        }
    }

    /**
     * Here a null reference leaves its parameter unbound instead of binding NULL, unlike
     * fillContentValues. Parameter positions come from the columns map, keyed by column name.
     */
    public void bindStatement(Model entity, SQLiteStatement stmt, Map<String, Integer> columns) {
        if (this.superModelFiller != null) {
            this.superModelFiller.bindStatement(entity, stmt, columns);
        }
        
        ReminderTags entityObj = (ReminderTags) entity;
        if (entityObj.tag != null) {
            if (ModelHelper.isSerializable(Tags.class)) {
                ModelHelper.setSerializable(stmt, columns, Tags.class, entityObj.tag, "tagid");
            } else {
                stmt.bindLong(columns.get("tagid"), entityObj.tag.getId());
            }
        }
        if (entityObj.reminder != null) {
            if (ModelHelper.isSerializable(Reminder.class)) {
                ModelHelper.setSerializable(stmt, columns, Reminder.class, entityObj.reminder, "alarmid");
            } else {
                stmt.bindLong(columns.get("alarmid"), entityObj.reminder.getId());
            }
        }
    }

}
