package com.activeandroid.sebbia.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Part of the ORM stand-in (the ActiveAndroid fork is not served): a field stored in a column. */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    enum ConflictAction { ROLLBACK, ABORT, FAIL, IGNORE, REPLACE }

    enum ForeignKeyAction { SET_NULL, SET_DEFAULT, CASCADE, RESTRICT, NO_ACTION }

    /**
     * Unlike ActiveAndroid's Column, this stub has no length, onNullConflict, uniqueGroups or
     * indexGroups.
     */
    String name() default "";

    boolean notNull() default false;

    boolean unique() default false;

    ConflictAction onUniqueConflict() default ConflictAction.FAIL;

    ForeignKeyAction onDelete() default ForeignKeyAction.NO_ACTION;

    ForeignKeyAction onUpdate() default ForeignKeyAction.NO_ACTION;

    boolean index() default false;
}
