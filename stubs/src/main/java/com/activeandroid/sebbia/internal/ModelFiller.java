package com.activeandroid.sebbia.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.sebbia.Model;

import java.util.Map;

/**
 * Part of the ORM stand-in (the ActiveAndroid fork is not served): copies one model class's own
 * columns. The app's X$$ActiveAndroidModelFiller classes extend it; superModelFiller is the filler
 * of the model's superclass, where there is one.
 */
public abstract class ModelFiller {
    public ModelFiller superModelFiller;

    public abstract void loadFromCursor(Model entity, Cursor cursor);

    public abstract void fillContentValues(Model entity, ContentValues values);

    public abstract void bindStatement(Model entity, SQLiteStatement statement, Map<String, Integer> columns);
}
