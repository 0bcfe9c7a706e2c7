/*
 * Stores rows in the appended table that point at a reminder, with lookups, activate and
 * deactivate toggles, soft removal and hard delete. The instance enable and disable methods only
 * flip the inherited active flag. The static enable(long) and disable(long) find the row through
 * getWithID, which ignores active, and then save it. Bulk remove goes through getWithIDs, which
 * returns active rows only, so ids already removed are skipped.
 */
package com.bravonor.audioreminderpro.database.models;

import android.text.TextUtils;

import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.annotation.Table;
import com.activeandroid.sebbia.query.Delete;
import com.activeandroid.sebbia.query.Select;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows attach to a reminder. The link is not unique, so one reminder can have many rows.
 */
@Table(name = "appended", id = "_id")
public class Appended extends ModelParent {

    public static final String REMINDER = "alarmid";

    /**
     * Deleting or re-keying the reminder cascades to these rows. The index speeds up the alarmid
     * lookups in getWithAlarmID and getWithReminder.
     */
    @Column(name = REMINDER, onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE,
            index = true)
    public Reminder reminder;

    /**
     * Leaves reminder null, and nothing is saved here.
     */
    public Appended() {
        super();
    }

    /**
     * The reminder is looked up by id and is null when none exists.
     */
    public Appended(long id) {
        reminder = Reminder.getWithID(id);
    }

    /**
     * The reminder is stored as given, which may be null, and the row is not saved.
     */
    public Appended(Reminder reminder) {
        this.reminder = reminder;
    }

    /**
     * Only sets the flag and returns this for chaining; the caller must save.
     */
    public Appended enable() {
        this.active = true;
        return this;
    }

    public Appended disable() {
        this.active = false;
        return this;
    }

    /**
     * Does not filter on active, so enable(long) can reactivate a disabled row.
     */
    public static Appended getWithID(long id) {
        return new Select()
                .from(Appended.class)
                .where("_id = ?", id)
                .executeSingle();
    }

    /**
     * Active rows only, newest time first.
     */
    public static List<Appended> getActive() {
        return new Select()
                .from(Appended.class)
                .where("active = ?", true)
                .orderBy("time DESC")
                .execute();
    }

    /**
     * Returns null when no row has that id; otherwise the change is saved at once.
     */
    public static Appended disable(long id) {
        Appended a = getWithID(id);
        if (a == null) {
            return null;
        } else {
            a.active = false;
            a.save();
            return a;
        }
    }

    public static Appended enable(long id) {
        Appended a = getWithID(id);
        if (a == null) {
            return null;
        } else {
            a.active = true;
            a.save();
            return a;
        }
    }

    /**
     * A hard delete that always returns true.
     */
    public static boolean delete(long id) {

        new Delete()
                .from(Appended.class)
                .where("_id = ?", id)
                .execute();

        return true;
    }

    /**
     * Each id gets its own bound placeholder in the IN clause, and inactive rows are left out.
     */
    public static List<Appended> getWithIDs(Iterable ids) {
        return new Select()
                .from(Appended.class)
                .where("active = ?", true)
                .where("_id in (" + placeholders(ids) + ")", values(ids))
                .orderBy("_id DESC")
                .execute();
    }

    /**
     * Ids that are already inactive or missing match nothing and are silently skipped.
     */
    public static void remove(ArrayList<Long> ids) {
        List<Appended> appends = Appended.getWithIDs(ids);
        // remove each appended
        for (Appended a : appends) {
            a.remove();
        }
    }

    @Override
    public String toString() {
        return "\n[APPENDED"
                + " _id:" + getId()
                + " reminder:" + reminder
                + " created:" + created
                + " active:" + active
                + "]\n";
    }

    /**
     * A soft delete: clears active and saves.
     */
    public void remove() {
        // disable() only clears the flag, so the save here is what persists it.
        this.disable();
        save();
    }

    public static Appended loadByID(long id) {
        // Loads by primary key with no active filter.
        return load(Appended.class, id);
    }

    /**
     * Active rows for one reminder, oldest id first.
     */
    public static List<Appended> getWithAlarmID(long id) {
        return new Select()
                .from(Appended.class)
                .where("active = ?", true)
                .where("alarmid = ?", id)
                .orderBy("_id ASC")
                .execute();
    }

    /**
     * r must be non-null, since r.getId() is called on it; otherwise this matches
     * getWithAlarmID(r.getId()).
     */
    public static List<Appended> getWithReminder(Reminder r) {
        return new Select()
                .from(Appended.class)
                .where("active = ?", true)
                .where("alarmid = ?", r.getId())
                .orderBy("_id ASC")
                .execute();
    }
}
