package com.activeandroid.sebbia.query;

import com.activeandroid.sebbia.Model;

/** Part of the ORM stand-in (the ActiveAndroid fork is not served): DELETE. */
public final class Delete {
    public From from(Class<? extends Model> table) {
        return new From(table, "DELETE", false);
    }
}
