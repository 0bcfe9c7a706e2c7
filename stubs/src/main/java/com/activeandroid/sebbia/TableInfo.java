package com.activeandroid.sebbia;

import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.annotation.Table;
import com.activeandroid.sebbia.internal.ModelFiller;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Part of the ORM stand-in (the ActiveAndroid fork is not served): a model class's table, read
 * from its @Table and @Column annotations, and the filler chain that copies its columns.
 */
public final class TableInfo {
    private final Class<? extends Model> type;
    private final String tableName;
    private final String idName;
    private final List<Field> columns = new ArrayList<>();
    final ModelFiller filler;

    TableInfo(Class<? extends Model> type) {
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        tableName = table != null ? table.name() : type.getSimpleName();
        idName = table != null ? table.id() : "Id";
        for (Class<?> c = type; c != Model.class && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    columns.add(field);
                }
            }
        }
        filler = fillerOf(type);
    }

    private static ModelFiller fillerOf(Class<?> type) {
        if (type == null || type == Model.class) {
            return null;
        }
        ModelFiller filler;
        try {
            filler = (ModelFiller) Class.forName(type.getName() + "$$ActiveAndroidModelFiller").newInstance();
        } catch (ReflectiveOperationException e) {
            return fillerOf(type.getSuperclass());
        }
        filler.superModelFiller = fillerOf(type.getSuperclass());
        return filler;
    }

    public Class<? extends Model> getType() {
        return type;
    }

    public String getTableName() {
        return tableName;
    }

    public String getIdName() {
        return idName;
    }

    /** The CREATE TABLE and CREATE INDEX statements of this table. */
    List<String> createSql() {
        List<String> sql = new ArrayList<>();
        StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName)
                .append(" (").append(idName).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns) {
            Column column = field.getAnnotation(Column.class);
            String name = columnName(field);
            create.append(", ").append(name).append(' ').append(sqlType(field.getType()));
            if (column.notNull()) {
                // NOT NULL is written with no ON CONFLICT clause, so SQLite's default conflict
                // handling applies, unlike ActiveAndroid, which appends ON CONFLICT with the
                // column's onNullConflict.
                create.append(" NOT NULL");
            }
            if (column.unique()) {
                create.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict());
            }
            if (Model.class.isAssignableFrom(field.getType())) {
                @SuppressWarnings("unchecked")
                TableInfo other = Cache.getTableInfo((Class<? extends Model>) field.getType());
                create.append(" REFERENCES ").append(other.getTableName()).append('(').append(other.getIdName())
                        .append(") ON DELETE ").append(action(column.onDelete()))
                        .append(" ON UPDATE ").append(action(column.onUpdate()));
            }
            if (column.index()) {
                sql.add("CREATE INDEX IF NOT EXISTS index_" + tableName + "_" + name + " ON " + tableName
                        + " (" + name + ")");
            }
        }
        sql.add(0, create.append(')').toString());
        return sql;
    }

    private static String columnName(Field field) {
        String name = field.getAnnotation(Column.class).name();
        return name.isEmpty() ? field.getName() : name;
    }

    private static String action(Column.ForeignKeyAction action) {
        return action.name().replace('_', ' ');
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class || type.isEnum() || type == Character.class || type == char.class) {
            return "TEXT";
        }
        if (type == Double.class || type == double.class || type == Float.class || type == float.class) {
            return "REAL";
        }
        if (type == byte[].class || type == Byte[].class) {
            return "BLOB";
        }
        if (Model.class.isAssignableFrom(type) || Date.class.isAssignableFrom(type) || type.isPrimitive()
                || Number.class.isAssignableFrom(type) || type == Boolean.class) {
            return "INTEGER";
        }
        return "TEXT";
    }
}
