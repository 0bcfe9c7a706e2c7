/*
 * Moves the two string columns of a settings row, name and value, between SQLite and the Settings
 * object. superModelFiller, when set, handles inherited columns first. loadFromCursor finds each
 * column by name in the cursor. fillContentValues puts each string, or SQL NULL, into a
 * ContentValues map. bindStatement binds the non-null strings to parameter positions looked up in
 * the columns map.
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

public class Settings$$ActiveAndroidModelFiller extends ModelFiller {

    @Override
    public void loadFromCursor(Model entity, Cursor cursor) {
        if (this.superModelFiller != null) {
            this.superModelFiller.loadFromCursor(entity, cursor);
        }
        
        List<String> columnsOrdered = new ArrayList<String>(Arrays.asList(cursor.getColumnNames()));
        Settings entityObj = (Settings) entity;
        entityObj.value = cursor.getString(columnsOrdered.indexOf("value"));
        entityObj.name = cursor.getString(columnsOrdered.indexOf("name"));
    }

     public void fillContentValues(Model entity, ContentValues values) {
        if (this.superModelFiller != null) {
            this.superModelFiller.fillContentValues(entity, values);
        }
        
        Settings entityObj = (Settings) entity;
        if (entityObj.value != null) {
            values.put("value", entityObj.value.toString());
        } else {
            values.putNull("value");
        }
        if (entityObj.name != null) {
            values.put("name", entityObj.name.toString());
        } else {
            values.putNull("name");
        }
    }

    public void bindStatement(Model entity, SQLiteStatement stmt, Map<String, Integer> columns) {
        if (this.superModelFiller != null) {
            this.superModelFiller.bindStatement(entity, stmt, columns);
        }
        
        Settings entityObj = (Settings) entity;
        // A null field is skipped here and its parameter is left unbound, whereas
        // fillContentValues writes NULL for it.
        if (entityObj.value != null) {
            stmt.bindString(columns.get("value"), entityObj.value.toString());
        }
        if (entityObj.name != null) {
            stmt.bindString(columns.get("name"), entityObj.name.toString());
        }
    }

}
