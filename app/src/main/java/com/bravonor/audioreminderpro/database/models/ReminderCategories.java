package com.bravonor.audioreminderpro.database.models;

import android.text.TextUtils;

import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.annotation.Table;
import com.activeandroid.sebbia.query.Delete;
import com.activeandroid.sebbia.query.Select;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to link the categories and reminders
 *
 */
@Table(name = "reminder_categories", id = "_id")
public class ReminderCategories extends ModelParent {

    public static final String CATEGORY = "category_id";
    public static final String REMINDER = "reminder_id";

    /**
     * Both link columns cascade, so deleting or re-keying a Reminder or Categories row also
     * deletes or updates its link rows. Both are indexed because rows are looked up by either key.
     */
    @Column (name = REMINDER, index = true, onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    public Reminder reminder;

    @Column (name = CATEGORY, index = true, onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    public Categories category;

    public ReminderCategories() {
    }

    /*
     * LOAD METHODS
     */

    public static ReminderCategories loadByID(long id) {
        // Loads by primary key with no active filter, unlike getWithID.
        return load(ReminderCategories.class, id);
    }

    /**
     * Matches only active rows, so a missing or disabled id gives null.
     */
    public static ReminderCategories getWithID(long id) {
        return new Select().from(ReminderCategories.class).where("_id = ?", id)
                .where ("active = ?", true)
                .executeSingle();
    }

    /**
     * If several active links share the category, only one is returned, and no order clause
     * decides which.
     */
    public static ReminderCategories getWithCategoryID (long id) {
        return new Select().from(ReminderCategories.class).where(CATEGORY + " = ?", id)
                .where ("active = ?", true)
                .executeSingle();
    }

    /**
     * r must be non-null. There is no active filter, so a disabled link is found too. Only one
     * link is returned even if the reminder has several.
     */
    public static ReminderCategories getWithReminder(Reminder r) {
        return new Select().from(ReminderCategories.class).where(REMINDER + " = ?", r.getId()).executeSingle();
    }

    public static ReminderCategories getWithTag(Categories t) {
        return new Select().from(ReminderCategories.class).where(CATEGORY + " = ?", t.getId()).executeSingle();
    }

    /**
     *
     * @param reminderTagIds ids of ReminderCategories rows
     * @return the matching ReminderCategories objects, newest first
     */
    public static List<ReminderCategories> getWithIDs(Iterable reminderTagIds) {

        // Each id is bound to its own placeholder, e.g. [3, 7] gives "_id in (?, ?)".
        return new Select().from(ReminderCategories.class).where("_id in (" + placeholders(reminderTagIds) + ")", values(reminderTagIds))
                .orderBy("_id DESC").execute();
    }

    /**
     *
     * @param reminderTagIds ids of ReminderCategories rows
     * @param active required active state
     * @return the matching ReminderCategories objects, newest first
     */
    public static List<ReminderCategories> getWithIDs(Iterable reminderTagIds, Boolean active) {

        // Same join as above, with the active filter added.
        return new Select().from(ReminderCategories.class).where("active = ?", active).where("_id in (" + placeholders(reminderTagIds) + ")", values(reminderTagIds))
                .orderBy("_id DESC").execute();
    }

    /**
     *
     * @param reminderTagIds ids of ReminderCategories rows
     * @param active required active state
     * @param orderBy order clause
     * @return the matching ReminderCategories objects
     */
    public static List<ReminderCategories> getWithIDs(Iterable reminderTagIds, Boolean active, String orderBy) {

        // orderBy is passed into the query as given.
        return new Select().from(ReminderCategories.class).where("active = ?", active).where("_id in (" + placeholders(reminderTagIds) + ")", values(reminderTagIds))
                .orderBy(orderBy).execute();
    }

    /*
     * REMOVE METHODS
     */

    public static boolean delete(long id) {
        // Returns true whether or not a row matched.
        new Delete().from(ReminderCategories.class).where("_id = ?", id).execute();
        return true;
    }

    /**
     * Loads the rows and deletes them one by one through the instance method. An empty list
     * deletes nothing.
     */
    public static void remove(ArrayList reminderTagIDs) {
        List<ReminderCategories> deleteRC = ReminderCategories.getWithIDs(reminderTagIDs);
        for (ReminderCategories rc : deleteRC){
            rc.remove();
        }
    }

    public void remove() {
        delete();
    }

    /*
     * ENABLE / DISABLE METHODS
     */

    public static ReminderCategories disable(long id) {
        // getWithID finds only active rows. For an id with no active row, this returns null and
        // saves nothing.
        ReminderCategories rc = getWithID(id);

        if (rc == null) {
            return null;
        }

        rc.active = false;
        rc.save();
        return rc;
    }

    public static ReminderCategories enable (long id) {
        ReminderCategories rc = loadByID(id);

        // Returns null and saves nothing when no row has this id.
        if (rc == null) {
            return null;
        }

        rc.active = true;
        rc.save();
        return rc;
    }

    /**
     * Only the field changes here; the caller must save. Returns this so calls can be chained.
     */
    public ReminderCategories disable () {
        active = false;

        return this;
    }

    public ReminderCategories enable() {
        active = true;

        return this;
    }

    /*
     * FIND or CREATE METHODS
     */

    /**
     * This avoids duplicates and allows us to reuse model objects, create if unsure. Check if is new before saving
     * @param id id of the model.
     * @return A new or existing ReminderCategories object.
     */
    public static ReminderCategories findOrCreate(Long id) {
        ReminderCategories t = null;

        // A null or negative id counts as unsaved, so no query is run. A disabled row is not found
        // by getWithID, so a fresh object comes back for it as well.
        if (id == null || id < 0) {
            t = new ReminderCategories();
        } else {
            t = getWithID(id);
            if (t == null) {
                t = new ReminderCategories();
            }
        }
        return t;
    }

    /**
     * This avoids duplicates and allows us to reuse model objects, create if unsure. Check if is new before saving
     * @param r A Reminder object.
     * @return A new or existing ReminderCategories object.
     */
    public static ReminderCategories findOrCreate(Reminder r) {
        ReminderCategories t = null;

        // A reminder without an id cannot have saved links, so the query is skipped. A new object
        // always carries r; an existing one is returned as loaded.
        if ( r == null || r.getId() == null || r.getId() < 0) {
            t = new ReminderCategories();
            t.reminder = r;
        } else {
            t = getWithReminder(r);
            if (t == null) {
                t = new ReminderCategories();
                t.reminder = r;
            }
        }
        return t;
    }

    /**
     * This avoids duplicates and allows us to reuse model objects, create if unsure. Check if is new before saving
     * @param id id of the model.
     * @param r A Reminder object.
     * @param t A Category object.
     * @return A new or existing ReminderCategories object.
     */
    public static ReminderCategories findOrCreate(Long id, Reminder r, Categories t) {
        // Overwrites reminder and category even on an existing row. Nothing is saved here.
        ReminderCategories rt = findOrCreate(id);

        rt.reminder = r;
        rt.category = t;

        return rt;
    }

    /**
     *
     * @return List of ReminderCategories objects
     */
    public static List<ReminderCategories> getAll() {
        // Includes inactive rows, newest first.
        return new Select().from(ReminderCategories.class).orderBy("_id DESC").execute();
    }

    /**
     * Count of the links per category
     * @return A list of ReminderCategories objects grouped by category
     */
    public static List<ReminderCategories> getCategoriesCount() {
        // Groups by category_id with a count per group. Every group has at least one row, so the
        // having clause keeps them all. Highest count comes first.
        return new Select(CATEGORY, "COUNT(*) as qty")
                .from(ReminderCategories.class)
                .groupBy("category_id")
                .having("qty >= 1")
                .orderBy("qty DESC")
                .execute();
    }

    /**
     * Count of the links per reminder
     * @return A list of ReminderCategories objects grouped by reminder
     */
    public static List<ReminderCategories> getReminderCount() {
        // Groups by reminder_id. As above, the having clause keeps every group, highest count
        // first.
        return new Select(REMINDER, "COUNT(*) as qty")
                .from(ReminderCategories.class)
                .groupBy("reminder_id")
                .having("qty >= 1")
                .orderBy("qty DESC")
                .execute();
    }

    /*
     * GENERAL METHODS
     */

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n[REMINDER_TAGS");
        sb.append(" _id:" + getId());
        sb.append(" reminder:");
        // Null links print as "null", so half-built objects can still be logged.
        if (reminder == null) {
            sb.append("null");
        } else {
            sb.append("(" + reminder.getId() + "|" + reminder.name + ")");
        }
        sb.append(" category:");
        if (category == null) {
            sb.append("null");
        } else {
            sb.append("(" + category.getId() + "|" + category.name + ")");
        }
        sb.append("]\n");
        return sb.toString();
    }
}
