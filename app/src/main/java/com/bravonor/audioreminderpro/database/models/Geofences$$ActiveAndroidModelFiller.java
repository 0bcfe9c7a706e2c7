/*
 * Copies Geofences objects between SQLite rows and memory for the ActiveAndroid library.
 * loadFromCursor reads the centre, radius, trigger, status, the five extra text columns and the
 * alarm location reference from a row. fillContentValues and bindStatement write the same fields
 * out, the first putting NULL for each null field and the second binding only non-null ones. Each
 * method first hands the entity to superModelFiller when one is set, so superclass columns are
 * handled before these. The alarm location is stored either through a registered serializer or as
 * its row id, chosen by ModelHelper.isSerializable.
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

public class Geofences$$ActiveAndroidModelFiller extends ModelFiller {
  @Override
  public void loadFromCursor(Model entity, Cursor cursor) {
    if (superModelFiller != null) {
      superModelFiller.loadFromCursor(entity, cursor);
    }
    // Columns are found by name, so the query's column order doesn't matter; indexOf yields -1 for
    // a column the cursor doesn't have.
    List<String> columnsOrdered = new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
    final Geofences object = (Geofences) entity;
    object.extra2 = cursor.getString(columnsOrdered.indexOf("extra2"));
    // The alarmlocations_id column is read through a serializer when AlarmLocations has one,
    // otherwise through ModelHelper.getModel.
    if (ModelHelper.isSerializable(AlarmLocations.class)) {
      object.alarmLocations = (AlarmLocations) ModelHelper.getSerializable(cursor, AlarmLocations.class, columnsOrdered.indexOf("alarmlocations_id"));
    } else {
      object.alarmLocations = (AlarmLocations) ModelHelper.getModel(cursor, AlarmLocations.class, columnsOrdered.indexOf("alarmlocations_id"));
    }
    // getInt and getDouble return primitives, so these boxed fields are never set to null by
    // loading; what a NULL column yields depends on the Cursor implementation.
    object.trigger = cursor.getInt(columnsOrdered.indexOf("trigger"));
    object.latitude = cursor.getDouble(columnsOrdered.indexOf("latitude"));
    object.extra4 = cursor.getString(columnsOrdered.indexOf("extra4"));
    object.extra3 = cursor.getString(columnsOrdered.indexOf("extra3"));
    object.status = cursor.getInt(columnsOrdered.indexOf("status"));
    object.longitude = cursor.getDouble(columnsOrdered.indexOf("longitude"));
    object.extra1 = cursor.getString(columnsOrdered.indexOf("extra1"));
    object.extra5 = cursor.getString(columnsOrdered.indexOf("extra5"));
    object.radius = cursor.getDouble(columnsOrdered.indexOf("radius"));
  }

  @Override
  public void fillContentValues(Model entity, ContentValues values) {
    if (superModelFiller != null) {
      superModelFiller.fillContentValues(entity, values);
    }
    final Geofences object = (Geofences) entity;
    if (object.extra2 != null) {
      values.put("extra2", object.extra2.toString());
    } else {
      values.putNull("extra2");
    }
    // A non-null alarm location is written through the serializer or as its getId(); a null one
    // clears the column.
    if (object.alarmLocations != null) {
      if (ModelHelper.isSerializable(AlarmLocations.class)) {
        ModelHelper.setSerializable(values, AlarmLocations.class, object.alarmLocations, "alarmlocations_id");
      } else {
        values.put("alarmlocations_id", object.alarmLocations.getId());
      }
    } else {
      values.putNull("alarmlocations_id");
    }
    // The Integer and Double fields pick the matching ContentValues.put overload.
    if (object.trigger != null) {
      values.put("trigger", object.trigger);
    } else {
      values.putNull("trigger");
    }
    if (object.latitude != null) {
      values.put("latitude", object.latitude);
    } else {
      values.putNull("latitude");
    }
    if (object.extra4 != null) {
      values.put("extra4", object.extra4.toString());
    } else {
      values.putNull("extra4");
    }
    if (object.extra3 != null) {
      values.put("extra3", object.extra3.toString());
    } else {
      values.putNull("extra3");
    }
    if (object.status != null) {
      values.put("status", object.status);
    } else {
      values.putNull("status");
    }
    if (object.longitude != null) {
      values.put("longitude", object.longitude);
    } else {
      values.putNull("longitude");
    }
    if (object.extra1 != null) {
      values.put("extra1", object.extra1.toString());
    } else {
      values.putNull("extra1");
    }
    if (object.extra5 != null) {
      values.put("extra5", object.extra5.toString());
    } else {
      values.putNull("extra5");
    }
    if (object.radius != null) {
      values.put("radius", object.radius);
    } else {
      values.putNull("radius");
    }
  }

  @Override
  public void bindStatement(Model entity, SQLiteStatement statement, Map<String, Integer> columnsMap) {
    // Each index comes from columnsMap by column name; a name missing from the map gives null, and
    // unboxing that into the int index throws NullPointerException.
    if (superModelFiller != null) {
      superModelFiller.bindStatement(entity, statement, columnsMap);
    }
    final Geofences object = (Geofences) entity;
    if (object.extra2 != null) {
      statement.bindString(columnsMap.get("extra2"), object.extra2.toString());
    }
    // Null fields bind nothing here, while fillContentValues puts NULL for them.
    if (object.alarmLocations != null) {
      if (ModelHelper.isSerializable(AlarmLocations.class)) {
        ModelHelper.setSerializable(statement, columnsMap, AlarmLocations.class, object.alarmLocations, "alarmlocations_id");
      } else {
        statement.bindLong(columnsMap.get("alarmlocations_id"), object.alarmLocations.getId());
      }
    }
    if (object.trigger != null) {
      // The Integer trigger and status are widened to long for bindLong.
      statement.bindLong(columnsMap.get("trigger"), object.trigger);
    }
    if (object.latitude != null) {
      statement.bindDouble(columnsMap.get("latitude"), object.latitude);
    }
    if (object.extra4 != null) {
      statement.bindString(columnsMap.get("extra4"), object.extra4.toString());
    }
    if (object.extra3 != null) {
      statement.bindString(columnsMap.get("extra3"), object.extra3.toString());
    }
    if (object.status != null) {
      statement.bindLong(columnsMap.get("status"), object.status);
    }
    if (object.longitude != null) {
      statement.bindDouble(columnsMap.get("longitude"), object.longitude);
    }
    if (object.extra1 != null) {
      statement.bindString(columnsMap.get("extra1"), object.extra1.toString());
    }
    if (object.extra5 != null) {
      statement.bindString(columnsMap.get("extra5"), object.extra5.toString());
    }
    if (object.radius != null) {
      statement.bindDouble(columnsMap.get("radius"), object.radius);
    }
  }
}
