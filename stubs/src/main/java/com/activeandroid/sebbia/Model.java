package com.activeandroid.sebbia;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.sebbia.query.Select;

import java.util.List;

/**
 * Part of the ORM stand-in (the ActiveAndroid fork is not served): a row of a model's table, saved
 * and loaded through the model's filler classes.
 */
public abstract class Model {
    private Long mId = null;

    private TableInfo tableInfo() {
        return Cache.getTableInfo(getClass());
    }

    public final Long getId() {
        return mId;
    }

    public final Long save() {
        TableInfo info = tableInfo();
        SQLiteDatabase db = Cache.openDatabase();
        ContentValues values = new ContentValues();
        info.filler.fillContentValues(this, values);
        if (mId == null || db.update(info.getTableName(), values, info.getIdName() + "=?",
                new String[]{mId.toString()}) == 0) {
            if (mId != null) {
                values.put(info.getIdName(), mId);
            }
            mId = db.insertOrThrow(info.getTableName(), null, values);
        }
        Cache.notifyChange(getClass(), mId);
        return mId;
    }

    public final void delete() {
        TableInfo info = tableInfo();
        Cache.openDatabase().delete(info.getTableName(), info.getIdName() + "=?", new String[]{String.valueOf(mId)});
        Cache.notifyChange(getClass(), mId);
    }

    /**
     * Each call builds a new instance from the row, because this stub keeps no cache of loaded
     * models, unlike ActiveAndroid, which hands back the instance it already holds for that id.
     */
    public static <T extends Model> T load(Class<T> type, long id) {
        TableInfo info = Cache.getTableInfo(type);
        return new Select().from(type).where(info.getTableName() + "." + info.getIdName() + "=?", id).executeSingle();
    }

    /** Reads the cursor's current row; a column the query did not select reads as null or 0. */
    public final void loadFromCursor(Cursor cursor) {
        TableInfo info = tableInfo();
        int idIndex = cursor.getColumnIndex(info.getIdName());
        if (idIndex >= 0 && !cursor.isNull(idIndex)) {
            mId = cursor.getLong(idIndex);
        }
        info.filler.loadFromCursor(this, new MissingColumns(cursor));
    }

    protected <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        return new Select().from(type).where(Cache.getTableInfo(type).getTableName() + "." + foreignKey + "=?", getId())
                .execute();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Model && other.getClass() == getClass() && mId != null
                && mId.equals(((Model) other).mId);
    }

    @Override
    public int hashCode() {
        return mId == null ? super.hashCode() : getClass().hashCode() * 31 + mId.hashCode();
    }

    /** Answers null or 0 for a column the cursor lacks (index -1). */
    private static final class MissingColumns extends CursorWrapper {
        MissingColumns(Cursor cursor) {
            super(cursor);
        }

        @Override
        public boolean isNull(int column) {
            return column < 0 || super.isNull(column);
        }

        @Override
        public String getString(int column) {
            return column < 0 ? null : super.getString(column);
        }

        @Override
        public byte[] getBlob(int column) {
            return column < 0 ? null : super.getBlob(column);
        }

        @Override
        public long getLong(int column) {
            return column < 0 ? 0 : super.getLong(column);
        }

        @Override
        public int getInt(int column) {
            return column < 0 ? 0 : super.getInt(column);
        }

        @Override
        public short getShort(int column) {
            return column < 0 ? 0 : super.getShort(column);
        }

        @Override
        public double getDouble(int column) {
            return column < 0 ? 0 : super.getDouble(column);
        }

        @Override
        public float getFloat(int column) {
            return column < 0 ? 0 : super.getFloat(column);
        }
    }
}
