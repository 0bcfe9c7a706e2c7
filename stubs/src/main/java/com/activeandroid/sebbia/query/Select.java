package com.activeandroid.sebbia.query;

import android.text.TextUtils;

import com.activeandroid.sebbia.Model;

/** Part of the ORM stand-in (the ActiveAndroid fork is not served): SELECT, all columns or those named. */
public final class Select {
    private final String columns;

    public Select() {
        columns = "*";
    }

    public Select(String... columns) {
        this.columns = TextUtils.join(", ", columns);
    }

    public From from(Class<? extends Model> table) {
        return new From(table, "SELECT " + columns, true);
    }
}
