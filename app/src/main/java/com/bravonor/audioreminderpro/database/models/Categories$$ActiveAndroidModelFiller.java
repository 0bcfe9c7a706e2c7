/*
 * Copies Categories objects between SQLite rows and memory for the ActiveAndroid library.
 * loadFromCursor fills name and desc from a query row, while fillContentValues and bindStatement
 * write the same two fields out for a save. Each method first passes the entity to
 * superModelFiller when one is set, so superclass columns are handled before this class's own.
 */
package com.bravonor.audioreminderpro.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.internal.ModelFiller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Categories$$ActiveAndroidModelFiller extends ModelFiller {
  @Override
  public void loadFromCursor(Model entity, Cursor cursor) {
    if (superModelFiller != null) {
      superModelFiller.loadFromCursor(entity, cursor);
    }
    // Positions are looked up by column name, so the query's column order doesn't matter; indexOf
    // gives -1 for a column the cursor lacks.
    List<String> columnsOrdered = new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
    final Categories object = (Categories) entity;
    object.desc = cursor.getString(columnsOrdered.indexOf("description"));
    object.name = cursor.getString(columnsOrdered.indexOf("name"));
  }

  @Override
  public void fillContentValues(Model entity, ContentValues values) {
    if (superModelFiller != null) {
      superModelFiller.fillContentValues(entity, values);
    }
    final Categories object = (Categories) entity;
    // A null field is written as an explicit NULL, so saving clears the stored value.
    if (object.desc != null) {
      values.put("description", object.desc.toString());
    } else {
      values.putNull("description");
    }
    if (object.name != null) {
      values.put("name", object.name.toString());
    } else {
      values.putNull("name");
    }
  }

  @Override
  public void bindStatement(Model entity, SQLiteStatement statement, Map<String, Integer> columnsMap) {
    if (superModelFiller != null) {
      superModelFiller.bindStatement(entity, statement, columnsMap);
    }
    final Categories object = (Categories) entity;
    // A null field is skipped here and binds nothing, unlike fillContentValues, which writes NULL
    // for it.
    if (object.desc != null) {
      statement.bindString(columnsMap.get("description"), object.desc.toString());
    }
    if (object.name != null) {
      statement.bindString(columnsMap.get("name"), object.name.toString());
    }
  }
}
