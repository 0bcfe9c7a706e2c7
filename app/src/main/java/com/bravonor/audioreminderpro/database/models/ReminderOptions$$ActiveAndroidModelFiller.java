/*
 * Copies a ReminderOptions entity to and from SQLite for ActiveAndroid's Model layer, with one
 * column for each persisted field. loadFromCursor reads a query row into the entity.
 * fillContentValues builds a ContentValues map for inserts and updates. bindStatement binds the
 * same fields to a prepared SQLiteStatement, taking each parameter position from a map of column
 * names. Each method first passes the entity to superModelFiller when one is set, then casts it to
 * ReminderOptions, so callers must pass that type; all three cover the same fourteen columns:
 * extra_1 to extra_10, autoplay, popup, notifications and reminder_id.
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

/**
 * Keeps no state of its own: every call works only on the entity and the cursor, map or statement
 * passed in, plus the inherited superModelFiller.
 */
public class ReminderOptions$$ActiveAndroidModelFiller extends ModelFiller {

 	/**
 	 * Columns are found by name, not by position: the cursor's column names are copied into a list
 	 * and each field looks up its own index, so the field order here need not match the order of
 	 * the SELECT. Booleans come back as integers and any non-zero value reads as true, for example
 	 * 1 gives true and 0 gives false.
 	 */
 	@Override
 	@SuppressWarnings("unchecked")
	public void loadFromCursor(Model entity, Cursor cursor) {
 		if (superModelFiller != null) {
 			superModelFiller.loadFromCursor(entity, cursor);
 		}
 		List<String> columnsOrdered = new ArrayList<String>(Arrays.asList(cursor.getColumnNames()));
 		ReminderOptions typedEntity = (ReminderOptions) entity;
 		typedEntity.extra4 = cursor.getString(columnsOrdered.indexOf("extra_4"));
 		typedEntity.extra10 = cursor.getString(columnsOrdered.indexOf("extra_10"));
 		// The reminder link is read through ModelHelper, either as a serialized value or as a
 		// Reminder model resolved from the reminder_id column, depending on whether ModelHelper
 		// treats Reminder as serializable.
 		if (ModelHelper.isSerializable(Reminder.class)) {
 			typedEntity.reminder = (Reminder) ModelHelper.getSerializable(cursor, Reminder.class, columnsOrdered.indexOf("reminder_id"));
 		} else {
 			typedEntity.reminder = (Reminder) ModelHelper.getModel(cursor, Reminder.class, columnsOrdered.indexOf("reminder_id"));
 		}
 		typedEntity.autoPlay = (cursor.getInt(columnsOrdered.indexOf("autoplay")) != 0);
 		typedEntity.extra9 = cursor.getString(columnsOrdered.indexOf("extra_9"));
 		typedEntity.extra7 = cursor.getString(columnsOrdered.indexOf("extra_7"));
 		typedEntity.extra2 = cursor.getString(columnsOrdered.indexOf("extra_2"));
 		typedEntity.extra8 = cursor.getString(columnsOrdered.indexOf("extra_8"));
 		typedEntity.extra1 = cursor.getString(columnsOrdered.indexOf("extra_1"));
 		typedEntity.extra3 = cursor.getString(columnsOrdered.indexOf("extra_3"));
 		typedEntity.popup = (cursor.getInt(columnsOrdered.indexOf("popup")) != 0);
 		typedEntity.notifications = (cursor.getInt(columnsOrdered.indexOf("notifications")) != 0);
 		typedEntity.extra6 = cursor.getString(columnsOrdered.indexOf("extra_6"));
 		typedEntity.extra5 = cursor.getString(columnsOrdered.indexOf("extra_5"));
 	}

 	/**
 	 * Null strings and a null reminder are written with putNull, so an update clears the stored
 	 * value instead of leaving the column out of the map.
 	 */
 	@Override
 	@SuppressWarnings("unchecked")
	public void fillContentValues(Model entity, ContentValues values) {
 		if (superModelFiller != null) {
 			superModelFiller.fillContentValues(entity, values);
 		}
 		ReminderOptions typedEntity = (ReminderOptions) entity;
 		if (typedEntity.extra4 != null) {
 			values.put("extra_4", typedEntity.extra4.toString());
 		} else {
 			values.putNull("extra_4");
 		}
 		if (typedEntity.extra10 != null) {
 			values.put("extra_10", typedEntity.extra10.toString());
 		} else {
 			values.putNull("extra_10");
 		}
 		// A linked reminder is stored under the same serializable check as in loadFromCursor;
 		// otherwise it is stored by its id, so reading and writing agree on how the link is kept.
 		if (typedEntity.reminder != null) {
 			if (ModelHelper.isSerializable(Reminder.class)) {
 				ModelHelper.setSerializable(values, Reminder.class, typedEntity.reminder, "reminder_id");
 			} else {
 				values.put("reminder_id", typedEntity.reminder.getId());
 			}
 		} else {
 			values.putNull("reminder_id");
 		}
 		// The booleans go in as Boolean values and are read back later with the non-zero test in
 		// loadFromCursor.
 		values.put("autoplay", typedEntity.autoPlay);
 		if (typedEntity.extra9 != null) {
 			values.put("extra_9", typedEntity.extra9.toString());
 		} else {
 			values.putNull("extra_9");
 		}
 		if (typedEntity.extra7 != null) {
 			values.put("extra_7", typedEntity.extra7.toString());
 		} else {
 			values.putNull("extra_7");
 		}
 		if (typedEntity.extra2 != null) {
 			values.put("extra_2", typedEntity.extra2.toString());
 		} else {
 			values.putNull("extra_2");
 		}
 		if (typedEntity.extra8 != null) {
 			values.put("extra_8", typedEntity.extra8.toString());
 		} else {
 			values.putNull("extra_8");
 		}
 		if (typedEntity.extra1 != null) {
 			values.put("extra_1", typedEntity.extra1.toString());
 		} else {
 			values.putNull("extra_1");
 		}
 		if (typedEntity.extra3 != null) {
 			values.put("extra_3", typedEntity.extra3.toString());
 		} else {
 			values.putNull("extra_3");
 		}
 		values.put("popup", typedEntity.popup);
 		values.put("notifications", typedEntity.notifications);
 		if (typedEntity.extra6 != null) {
 			values.put("extra_6", typedEntity.extra6.toString());
 		} else {
 			values.putNull("extra_6");
 		}
 		if (typedEntity.extra5 != null) {
 			values.put("extra_5", typedEntity.extra5.toString());
 		} else {
 			values.putNull("extra_5");
 		}
 	}

 	/**
 	 * Unlike fillContentValues, a null string or null reminder is not bound at all here, and each
 	 * parameter position is looked up in columnsMap by its column name.
 	 */
 	@Override
 	@SuppressWarnings("unchecked")
	public void bindStatement(Model entity, SQLiteStatement statement, Map<String, Integer> columnsMap) {
 		if (superModelFiller != null) {
 			superModelFiller.bindStatement(entity, statement, columnsMap);
 		}
 		ReminderOptions typedEntity = (ReminderOptions) entity;
 		if (typedEntity.extra4 != null) {
 			statement.bindString(columnsMap.get("extra_4"), typedEntity.extra4.toString());
 		}
 		if (typedEntity.extra10 != null) {
 			statement.bindString(columnsMap.get("extra_10"), typedEntity.extra10.toString());
 		}
 		if (typedEntity.reminder != null) {
 			if (ModelHelper.isSerializable(Reminder.class)) {
 				ModelHelper.setSerializable(statement, columnsMap, Reminder.class, typedEntity.reminder, "reminder_id");
 			} else {
 				statement.bindLong(columnsMap.get("reminder_id"), typedEntity.reminder.getId());
 			}
 		}
 		// Booleans are bound as longs, true as 1 and false as 0, matching the non-zero test used
 		// when reading back.
 		statement.bindLong(columnsMap.get("autoplay"), typedEntity.autoPlay?1:0);
 		if (typedEntity.extra9 != null) {
 			statement.bindString(columnsMap.get("extra_9"), typedEntity.extra9.toString());
 		}
 		if (typedEntity.extra7 != null) {
 			statement.bindString(columnsMap.get("extra_7"), typedEntity.extra7.toString());
 		}
 		if (typedEntity.extra2 != null) {
 			statement.bindString(columnsMap.get("extra_2"), typedEntity.extra2.toString());
 		}
 		if (typedEntity.extra8 != null) {
 			statement.bindString(columnsMap.get("extra_8"), typedEntity.extra8.toString());
 		}
 		if (typedEntity.extra1 != null) {
 			statement.bindString(columnsMap.get("extra_1"), typedEntity.extra1.toString());
 		}
 		if (typedEntity.extra3 != null) {
 			statement.bindString(columnsMap.get("extra_3"), typedEntity.extra3.toString());
 		}
 		statement.bindLong(columnsMap.get("popup"), typedEntity.popup?1:0);
 		statement.bindLong(columnsMap.get("notifications"), typedEntity.notifications?1:0);
 		if (typedEntity.extra6 != null) {
 			statement.bindString(columnsMap.get("extra_6"), typedEntity.extra6.toString());
 		}
 		if (typedEntity.extra5 != null) {
 			statement.bindString(columnsMap.get("extra_5"), typedEntity.extra5.toString());
 		}
 	}

}
