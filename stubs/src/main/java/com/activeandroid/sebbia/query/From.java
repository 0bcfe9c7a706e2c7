package com.activeandroid.sebbia.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.sebbia.Cache;
import com.activeandroid.sebbia.Model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Part of the ORM stand-in (the ActiveAndroid fork is not served): the rest of a SELECT or DELETE
 * on one model's table. Repeated where() and and() clauses are joined with AND, as written (so
 * "time BETWEEN ?" and "?" make one clause); arguments bind as
 * text, a Boolean as 1 or 0, a Date as its milliseconds, a model as its id.
 */
public final class From {
    private final Class<? extends Model> type;
    private final String head;
    private final boolean select;
    private final StringBuilder where = new StringBuilder();
    private final List<String> arguments = new ArrayList<>();
    private String groupBy;
    private String having;
    private String orderBy;
    private String limit;
    private String offset;

    From(Class<? extends Model> type, String head, boolean select) {
        this.type = type;
        this.head = head;
        this.select = select;
    }

    public From where(String clause) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append(clause);
        return this;
    }

    public From where(String clause, Object... args) {
        where(clause);
        for (Object arg : args) {
            arguments.add(bind(arg));
        }
        return this;
    }

    /**
     * This stub has and() but no or(), unlike ActiveAndroid's From.
     */
    public From and(String clause) {
        return where(clause);
    }

    public From and(String clause, Object... args) {
        return where(clause, args);
    }

    public From groupBy(String groupBy) {
        this.groupBy = groupBy;
        return this;
    }

    public From having(String having) {
        this.having = having;
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        this.limit = String.valueOf(limit);
        return this;
    }

    public From offset(int offset) {
        this.offset = String.valueOf(offset);
        return this;
    }

    private static String bind(Object arg) {
        if (arg instanceof Boolean) {
            return (Boolean) arg ? "1" : "0";
        }
        if (arg instanceof Date) {
            return String.valueOf(((Date) arg).getTime());
        }
        if (arg instanceof Model) {
            return String.valueOf(((Model) arg).getId());
        }
        return String.valueOf(arg);
    }

    private String tail() {
        StringBuilder sql = new StringBuilder(" FROM ").append(Cache.getTableInfo(type).getTableName());
        if (where.length() > 0) {
            sql.append(" WHERE ").append(where);
        }
        return sql.toString();
    }

    public String toSql() {
        StringBuilder sql = new StringBuilder(head).append(tail());
        if (groupBy != null) {
            sql.append(" GROUP BY ").append(groupBy);
        }
        if (having != null) {
            sql.append(" HAVING ").append(having);
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit != null) {
            sql.append(" LIMIT ").append(limit);
        }
        if (offset != null) {
            sql.append(" OFFSET ").append(offset);
        }
        return sql.toString();
    }

    public String[] getArguments() {
        return arguments.toArray(new String[0]);
    }

    /** Runs a SELECT and loads its rows, or runs a DELETE and returns an empty list. */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        SQLiteDatabase db = Cache.openDatabase();
        List<T> rows = new ArrayList<>();
        // A DELETE gives back an empty list here, where ActiveAndroid's From.execute returns null.
        if (!select) {
            db.execSQL(toSql(), arguments.toArray());
            Cache.notifyChange(type, null);
            return rows;
        }
        try (Cursor cursor = db.rawQuery(toSql(), getArguments())) {
            while (cursor.moveToNext()) {
                T row = (T) type.newInstance();
                row.loadFromCursor(cursor);
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    public <T extends Model> T executeSingle() {
        if (select) {
            limit(1);
        }
        List<T> rows = execute();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public int count() {
        String sql = "SELECT COUNT(*) FROM (" + head + tail() + (groupBy != null ? " GROUP BY " + groupBy : "")
                + (having != null ? " HAVING " + having : "") + ")";
        try (Cursor cursor = Cache.openDatabase().rawQuery(sql, getArguments())) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    public boolean exists() {
        return count() > 0;
    }
}
