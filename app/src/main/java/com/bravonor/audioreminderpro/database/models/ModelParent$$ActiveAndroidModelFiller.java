/*
 * Moves the three ModelParent columns, created, uid and active, between the entity and SQLite for
 * ActiveAndroid. Each of the three methods first hands the entity to superModelFiller when one is
 * set, then handles these columns, so fillers chain along the model hierarchy. Reading finds each
 * column by name in the cursor. Writing goes either into ContentValues or into a prepared
 * statement whose parameter positions come from columnsMap.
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
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ModelParent$$ActiveAndroidModelFiller extends ModelFiller {
    @Override
    public void loadFromCursor(Model entity, Cursor cursor) {
        if (superModelFiller != null) {
            superModelFiller.loadFromCursor(entity, cursor);
        }

        // Column positions are looked up by name rather than assumed, so the cursor's column order
        // does not matter.
        List<String> columnsOrdered = new ArrayList<String>(Arrays.asList(cursor.getColumnNames()));
        final com.bravonor.audioreminderpro.database.models.ModelParent typedEntity = (com.bravonor.audioreminderpro.database.models.ModelParent) entity;
        if (ModelHelper.isSerializable(Date.class)) {
            // created is read only when ActiveAndroid has a serializer registered for Date;
            // otherwise it is set to null.
            typedEntity.created = (Date) ModelHelper.getSerializable(cursor, Date.class, columnsOrdered.indexOf("created"));
        } else {
            typedEntity.created = null;
        }
        typedEntity.uuid = cursor.getString(columnsOrdered.indexOf("uid"));
        // active is stored as an integer, and any nonzero value reads as true.
        typedEntity.active = cursor.getInt(columnsOrdered.indexOf("active")) != 0;
    }

    @Override
    public void fillContentValues(Model entity, ContentValues values) {
        if (superModelFiller != null) {
            superModelFiller.fillContentValues(entity, values);
        }

        final com.bravonor.audioreminderpro.database.models.ModelParent typedEntity = (com.bravonor.audioreminderpro.database.models.ModelParent) entity;
        // Null fields are written as explicit NULLs, as is created when no Date serializer exists,
        // so a write replaces old values in those columns.
        if (typedEntity.created != null) {
            if (ModelHelper.isSerializable(Date.class)) {
                ModelHelper.setSerializable(values, Date.class, typedEntity.created, "created");
            } else {
                values.putNull("created");
            }
        } else {
            values.putNull("created");
        }
        if (typedEntity.uuid != null) {
            values.put("uid", typedEntity.uuid.toString());
        } else {
            values.putNull("uid");
        }
        if (typedEntity.active != null) {
            values.put("active", typedEntity.active);
        } else {
            values.putNull("active");
        }
    }

    @Override
    public void bindStatement(Model entity, SQLiteStatement sqLiteStatement, Map<String, Integer> columnsMap) {
        if (superModelFiller != null) {
            superModelFiller.bindStatement(entity, sqLiteStatement, columnsMap);
        }

        final com.bravonor.audioreminderpro.database.models.ModelParent typedEntity = (com.bravonor.audioreminderpro.database.models.ModelParent) entity;
        // Unlike fillContentValues, this method skips null fields instead of binding them as NULL.
        if (typedEntity.created != null) {
            if (ModelHelper.isSerializable(Date.class)) {
                ModelHelper.setSerializable(sqLiteStatement, columnsMap, Date.class, typedEntity.created, "created");
            }
        }
        if (typedEntity.uuid != null) {
            sqLiteStatement.bindString(columnsMap.get("uid"), typedEntity.uuid.toString());
        }
        if (typedEntity.active != null) {
            // active is bound as 1 or 0, matching the nonzero test in loadFromCursor.
            sqLiteStatement.bindLong(columnsMap.get("active"), typedEntity.active ? 1 : 0);
        }
    }

}
