/*
 * Maps a tags row between SQLite and the Tags object: four text columns, the int count, and
 * parent, which refers to another Tags row. Each method first lets superModelFiller, when set,
 * handle inherited columns. loadFromCursor finds each column by name in the cursor's column list.
 * fillContentValues writes each field, or SQL NULL for a null reference or string. bindStatement
 * binds only the non-null values, at positions taken from the columns map.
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

public class Tags$$ActiveAndroidModelFiller extends ModelFiller {

    /**
     * parent points back into the same tags table. When ModelHelper reports Tags as serializable,
     * it is deserialized from the column; otherwise ModelHelper.getModel resolves it from the
     * stored id.
     */
    @Override
    public void loadFromCursor(Model entity, Cursor cursor) {
        if (this.superModelFiller != null) {
            this.superModelFiller.loadFromCursor(entity, cursor);
        }
        
        List<String> columnsOrdered = new ArrayList<String>(Arrays.asList(cursor.getColumnNames()));
        Tags entityObj = (Tags) entity;
        entityObj.desc = cursor.getString(columnsOrdered.indexOf("description"));
        entityObj.tag = cursor.getString(columnsOrdered.indexOf("tag"));
        entityObj.textColor = cursor.getString(columnsOrdered.indexOf("textColor"));
        entityObj.count = cursor.getInt(columnsOrdered.indexOf("count"));
        if (ModelHelper.isSerializable(Tags.class)) {
            entityObj.parent = (Tags) ModelHelper.getSerializable(cursor, Tags.class, columnsOrdered.indexOf("parent"));
        } else {
            entityObj.parent = (Tags)ModelHelper.getModel(cursor, Tags.class, columnsOrdered.indexOf("parent"));
        }
        entityObj.color = cursor.getString(columnsOrdered.indexOf("color"));
    }

     public void fillContentValues(Model entity, ContentValues values) {
        if (this.superModelFiller != null) {
            this.superModelFiller.fillContentValues(entity, values);
        }
        
        Tags entityObj = (Tags) entity;
        if (entityObj.desc != null) {
            values.put("description", entityObj.desc.toString());
        } else {
            values.putNull("description");
        }
        if (entityObj.tag != null) {
            values.put("tag", entityObj.tag.toString());
        } else {
            values.putNull("tag");
        }
        if (entityObj.textColor != null) {
            values.put("textColor", entityObj.textColor.toString());
        } else {
            values.putNull("textColor");
        }
        // count is a primitive int, so it is always written (0 by default) and needs no null
        // branch.
        values.put("count", entityObj.count);
        if (entityObj.parent != null) {
            if (ModelHelper.isSerializable(Tags.class)) {
                ModelHelper.setSerializable(values, Tags.class,  entityObj.parent, "parent");
            } else {
                // A parent is stored by its id; for example, a parent with id 3 puts parent=3.
                values.put("parent", entityObj.parent.getId());
            }
        } else {
            values.putNull("parent");
        }
        if (entityObj.color != null) {
            values.put("color", entityObj.color.toString());
        } else {
            values.putNull("color");
        }
    }

    public void bindStatement(Model entity, SQLiteStatement stmt, Map<String, Integer> columns) {
        if (this.superModelFiller != null) {
            this.superModelFiller.bindStatement(entity, stmt, columns);
        }
        
        Tags entityObj = (Tags) entity;
        if (entityObj.desc != null) {
            stmt.bindString(columns.get("description"), entityObj.desc.toString());
        }
        if (entityObj.tag != null) {
            stmt.bindString(columns.get("tag"), entityObj.tag.toString());
        }
        if (entityObj.textColor != null) {
            stmt.bindString(columns.get("textColor"), entityObj.textColor.toString());
        }
        // As in fillContentValues, count is always bound, while the null strings and a null parent
        // are skipped.
        stmt.bindLong(columns.get("count"), entityObj.count);
        if (entityObj.parent != null) {
            if (ModelHelper.isSerializable(Tags.class)) {
                ModelHelper.setSerializable(stmt, columns, Tags.class, entityObj.parent, "parent");
            } else {
                stmt.bindLong(columns.get("parent"), entityObj.parent.getId());
            }
        }
        if (entityObj.color != null) {
            stmt.bindString(columns.get("color"), entityObj.color.toString());
        }
    }

}
