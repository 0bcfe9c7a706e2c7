/*
 * Copies GoogleCalendarEvents objects between SQLite rows and memory for the ActiveAndroid
 * library. loadFromCursor reads the reminder reference and event id from a row, and
 * fillContentValues and bindStatement write them out. Each method first runs superModelFiller when
 * one is set, so superclass columns come first. The reminder is stored through a registered
 * serializer when ModelHelper.isSerializable says so, otherwise as the reminder's row id.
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

public class GoogleCalendarEvents$$ActiveAndroidModelFiller extends ModelFiller {
  @Override
  public void loadFromCursor(Model entity, Cursor cursor) {
    if (superModelFiller != null) {
      superModelFiller.loadFromCursor(entity, cursor);
    }
    // Columns are found by name, so query order doesn't matter; indexOf gives -1 for a missing
    // column.
    List<String> columnsOrdered = new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
    final GoogleCalendarEvents object = (GoogleCalendarEvents) entity;
    if (ModelHelper.isSerializable(Reminder.class)) {
      object.reminder = (Reminder) ModelHelper.getSerializable(cursor, Reminder.class, columnsOrdered.indexOf("reminder_id"));
    } else {
      object.reminder = (Reminder) ModelHelper.getModel(cursor, Reminder.class, columnsOrdered.indexOf("reminder_id"));
    }
    // getLong returns a primitive, so event is never null after loading; what a NULL column yields
    // depends on the Cursor.
    object.event = cursor.getLong(columnsOrdered.indexOf("event_id"));
  }

  @Override
  public void fillContentValues(Model entity, ContentValues values) {
    if (superModelFiller != null) {
      superModelFiller.fillContentValues(entity, values);
    }
    final GoogleCalendarEvents object = (GoogleCalendarEvents) entity;
    // A null reminder or event is written as NULL; for event_id this meets the column's NOT NULL
    // constraint.
    if (object.reminder != null) {
      if (ModelHelper.isSerializable(Reminder.class)) {
        ModelHelper.setSerializable(values, Reminder.class, object.reminder, "reminder_id");
      } else {
        values.put("reminder_id", object.reminder.getId());
      }
    } else {
      values.putNull("reminder_id");
    }
    if (object.event != null) {
      values.put("event_id", object.event);
    } else {
      values.putNull("event_id");
    }
  }

  @Override
  public void bindStatement(Model entity, SQLiteStatement statement, Map<String, Integer> columnsMap) {
    if (superModelFiller != null) {
      superModelFiller.bindStatement(entity, statement, columnsMap);
    }
    final GoogleCalendarEvents object = (GoogleCalendarEvents) entity;
    // Null fields bind nothing here, unlike fillContentValues; columnsMap must hold every bound
    // column name, or unboxing its null result into the index throws.
    if (object.reminder != null) {
      if (ModelHelper.isSerializable(Reminder.class)) {
        ModelHelper.setSerializable(statement, columnsMap, Reminder.class, object.reminder, "reminder_id");
      } else {
        statement.bindLong(columnsMap.get("reminder_id"), object.reminder.getId());
      }
    }
    if (object.event != null) {
      statement.bindLong(columnsMap.get("event_id"), object.event);
    }
  }
}
