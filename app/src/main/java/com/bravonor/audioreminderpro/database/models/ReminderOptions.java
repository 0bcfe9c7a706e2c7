/*
 * Stores per-reminder options in the reminder_options table: popup, notifications and autoplay
 * flags plus ten free string slots, along with static finders and helpers around them. Lookups use
 * ActiveAndroid Select and Delete queries, most of them ordered by descending _id, and the
 * inherited active flag separates enabled rows from disabled ones. The findOrCreate overloads
 * return either an existing row or a new, unsaved object seeded from the "AudioReminderPrefs"
 * preferences, so callers must call save themselves. The static enable and disable methods save at
 * once, while the instance versions only change the object in memory.
 */
package com.bravonor.audioreminderpro.database.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.annotation.Table;
import com.activeandroid.sebbia.query.Delete;
import com.activeandroid.sebbia.query.Select;
import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.utils.ReminderLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * _id is the key column; the string columns default to empty strings, and a new object starts with
 * autoplay and popup on and notifications off.
 */
@Table(name = "reminder_options", id = "_id")
public class ReminderOptions extends ModelParent {
    @Column(name = EXTRA_10) public String extra10 = "";
    @Column(name = EXTRA_9) public String extra9 = "";
    @Column(name = EXTRA_8) public String extra8 = "";
    @Column(name = EXTRA_7) public String extra7 = "";
    @Column(name = EXTRA_6) public String extra6 = "";
    @Column(name = EXTRA_5) public String extra5 = "";
    @Column(name = EXTRA_4) public String extra4 = "";
    @Column(name = EXTRA_3) public String extra3 = "";
    @Column(name = EXTRA_2) public String extra2 = "";
    @Column(name = EXTRA_1) public String extra1 = "";
    @Column(name = AUTOPLAY) public boolean autoPlay = true;
    @Column(name = POPUP) public boolean popup = true;
    @Column(name = NOTIFICATIONS) public boolean notifications = false;
    /**
     * reminder_id is indexed and unique with REPLACE on conflict, so saving a second options row
     * for the same reminder replaces the earlier row. CASCADE on delete and update makes deleting
     * a reminder remove its options and carries an id change through to this table.
     */
    @Column(name = REMINDER, index = true, unique = true,
            onUniqueConflict = Column.ConflictAction.REPLACE,
            onDelete = Column.ForeignKeyAction.CASCADE,
            onUpdate = Column.ForeignKeyAction.CASCADE) public Reminder reminder;

    /**
     * These names must match the literal column strings in the queries below, such as
     * "reminder_id" and "_id". The annotations above can use them before their declaration because
     * they are compile-time constants.
     */
    public static final String REMINDER = "reminder_id";
    public static final String POPUP = "popup";
    public static final String NOTIFICATIONS = "notifications";
    public static final String AUTOPLAY = "autoplay";
    public static final String EXTRA_1 = "extra_1";
    public static final String EXTRA_2 = "extra_2";
    public static final String EXTRA_3 = "extra_3";
    public static final String EXTRA_4 = "extra_4";
    public static final String EXTRA_5 = "extra_5";
    public static final String EXTRA_6 = "extra_6";
    public static final String EXTRA_7 = "extra_7";
    public static final String EXTRA_8 = "extra_8";
    public static final String EXTRA_9 = "extra_9";
    public static final String EXTRA_10 = "extra_10";


    public ReminderOptions() {
        super();
    }

    /**
     * The flag arguments are Booleans unboxed into primitive fields, so passing null throws
     * NullPointerException; nothing is saved here.
     */
    public ReminderOptions(Reminder reminder, Boolean popupNotification, Boolean plainNotification, Boolean autoPlay) {
        super();
        this.reminder = reminder;
        this.popup = popupNotification;
        this.notifications = plainNotification;
        this.autoPlay = autoPlay;
    }


    /**
     * Logs only when the debug flags are enabled, then deletes this row through the base model's
     * delete.
     */
    public void remove() {
        if (DebugConfig.DebugFlags.isEnabled()) {
            ReminderLogger.log("init");
        }
        super.delete();
    }


    /**
     * Each id is bound to its own placeholder; for example, ids 3 and 7 give "_id in (?, ?)".
     */
    public static List<ReminderOptions> getWithIDs(Iterable ids, boolean active) {
        // Both the active condition and the ID list restrict the result, which comes back in
        // descending _id order.
        return new Select().from(ReminderOptions.class)
                .where("active = ?", active)
                .where("_id in (" + placeholders(ids) + ")", values(ids))
                .orderBy("_id DESC")
                .execute();
    }

    /**
     * Same ID lookup without the active condition, so enabled and disabled rows are both returned.
     */
    public static List<ReminderOptions> getWithIDs(Iterable ids) {
        return new Select().from(ReminderOptions.class)
                .where("_id in (" + placeholders(ids) + ")", values(ids))
                .orderBy("_id DESC")
                .execute();
    }

    /**
     * Every reminder must already be saved, because its id goes into the IN list.
     */
    public static List<ReminderOptions> getWithReminders(Iterable<Reminder> reminderList) {
        // The reminder ids, not options ids, fill the IN list, so rows are matched on reminder_id;
        // reminders are visited in iteration order.
        List<Long> reminderIDs = new ArrayList<>();
        for (Reminder reminder : reminderList) {
            reminderIDs.add(reminder.getId());
        }

        return new Select().from(ReminderOptions.class)
                .where("reminder_id in (" + placeholders(reminderIDs) + ")", values(reminderIDs))
                .orderBy("_id DESC")
                .execute();
    }


    /**
     * Loads by primary key through the base Model.load rather than a Select query.
     */
    public static ReminderOptions loadByID (long id) {
        return load(ReminderOptions.class, id);
    }

    /**
     * Returns the row with this _id, or null when none matches; enable and disable check for that
     * null.
     */
    public static ReminderOptions getWithID(long id) {
        return new Select().from(ReminderOptions.class).
                where("_id = ?", id)
                .executeSingle();
    }

    /**
     * The reminder must be non-null because its id is read directly; since reminder_id is unique,
     * at most one row can match.
     */
    public static ReminderOptions getWithReminder(Reminder reminder) {
        return new Select().from(ReminderOptions.class).
                where("reminder_id = ?", reminder.getId())
                .executeSingle();
    }


    /**
     * Runs the same query as getWithID.
     */
    public static ReminderOptions get(long id) {
        return new Select().from(ReminderOptions.class).
                where("_id = ?", id)
                .executeSingle();
    }

    /**
     * Runs the same query as getWithReminder, so the reminder must be non-null.
     */
    public static ReminderOptions get(Reminder reminder) {
        return new Select().from(ReminderOptions.class).
                where("reminder_id = ?", reminder.getId())
                .executeSingle();
    }

    /**
     * Only rows whose inherited active flag is true, newest _id first.
     */
    public static List<ReminderOptions> getActive() {
        return new Select().from(ReminderOptions.class).where("active = ?", true).orderBy("_id DESC").execute();
    }

    /**
     * The complement of getActive: rows with active false.
     */
    public static List<ReminderOptions> getInactive() {
        return new Select().from(ReminderOptions.class).where("active = ?", false).orderBy("_id DESC").execute();
    }

    @Override
    public String toString() {
        // For example, a row with id 5 and empty extras starts as "\n[REMINDER_OPTIONS _id:5
        // popup:true notifications:false autoplay:true extra1: extra2:", with nothing after each
        // empty extra's colon.
        return "\n[REMINDER_OPTIONS " +
                "_id" + ":" + getId() +
                " " + POPUP + ":" + popup +
                " " + NOTIFICATIONS + ":" + notifications +
                " " + AUTOPLAY + ":" + autoPlay +
                " extra1" + ":" + extra1 +
                " extra2" + ":" + extra2 +
                " extra3" + ":" + extra3 +
                " extra4" + ":" + extra4 +
                " extra5" + ":" + extra5 +
                " extra6" + ":" + extra6 +
                " extra7" + ":" + extra7 +
                " extra8" + ":" + extra8 +
                " extra9" + ":" + extra9 +
                " extra10" + ":" + extra10 +
                " created" + ":" + created +
                " active" + ":" + active +
                "]\n";
    }


    /**
     * Loads the row by id, clears its active flag and saves it at once; when no row has that id it
     * returns null without writing.
     */
    public static ReminderOptions disable(long id) {
        ReminderOptions currentReminderOptions = getWithID(id);
        if (currentReminderOptions == null){
            return null;
        } else {
            currentReminderOptions.active = false;
            currentReminderOptions.save();
            return currentReminderOptions;
        }

    }

    /**
     * Mirror of disable(long): sets active, saves, and returns the row, or null when the id is
     * unknown.
     */
    public static ReminderOptions enable(long id) {
        ReminderOptions currentReminderOptions = getWithID(id);
        if (currentReminderOptions == null){
            return null;
        } else {
            currentReminderOptions.active = true;
            currentReminderOptions.save();
            return currentReminderOptions;
        }
    }

    /**
     * Deletes by _id and returns true whether or not any row matched.
     */
    public static boolean delete(long id) {
        new Delete().from(ReminderOptions.class).where("_id = ?", id).execute();
        return true;
    }

    /**
     * Changes only the in-memory flag and returns this for chaining; the caller must save to
     * persist it.
     */
    public ReminderOptions enable() {
        this.active = true;
        return this;
    }

    public ReminderOptions disable() {
        this.active = false;
        return this;
    }


    // Finds the options with this ID, or creates new ones from the recording preferences
    public static ReminderOptions findOrCreate(Context context, Long reminderOptionsID) {
        // MODE_MULTI_PROCESS makes the preferences file be reread, so values written by another
        // process are seen.
        SharedPreferences settings = context.getSharedPreferences("AudioReminderPrefs", Context.MODE_MULTI_PROCESS);

        ReminderOptions selectedOptions;

        // A null or negative id skips the database, and the new object is not saved here. For
        // example, if the notification and popup preferences are both false, popup is forced back
        // to true, leaving one of the two flags on.
        if (reminderOptionsID == null || reminderOptionsID < 0){
            selectedOptions = new ReminderOptions();
            // Set default variables from preferences
            selectedOptions.autoPlay = settings.getBoolean("settings_recording_autoplay", true);
            selectedOptions.notifications = settings.getBoolean("settings_recording_notification", false);
            selectedOptions.popup = settings.getBoolean("settings_recording_popup", true);
            // You must have one of the options enabled
            if (! (selectedOptions.notifications || selectedOptions.popup))
                selectedOptions.popup = true;
        } else {
            // An id with no matching row falls back to the same preference defaults, and the
            // resulting object has no reminder attached.
            selectedOptions = getWithID(reminderOptionsID);
            if (selectedOptions == null) {
                selectedOptions = new ReminderOptions();
                // Set default variables from preferences
                selectedOptions.autoPlay = settings.getBoolean("settings_recording_autoplay", true);
                selectedOptions.notifications = settings.getBoolean("settings_recording_notification", false);
                selectedOptions.popup = settings.getBoolean("settings_recording_popup", true);
                // You must have one of the options enabled
                if (! (selectedOptions.notifications || selectedOptions.popup))
                    selectedOptions.popup = true;
            }
        }

        return selectedOptions;
    }


    // Finds the options of this reminder, or creates new ones linked to it
    public static ReminderOptions findOrCreate(Context context, Reminder reminder) {
        SharedPreferences settings = context.getSharedPreferences("AudioReminderPrefs", Context.MODE_MULTI_PROCESS);
        ReminderOptions selectedOptions;

        // A null reminder, an unsaved one (null id) or one with a negative id gets unlinked
        // defaults; the reminder is not attached in this branch, so saving such options leaves
        // reminder_id null.
        if (reminder == null || reminder.getId() == null || reminder.getId() < 0){
            selectedOptions = new ReminderOptions();
            // Set default variables from preferences
            selectedOptions.autoPlay = settings.getBoolean("settings_recording_autoplay", true);
            selectedOptions.notifications = settings.getBoolean("settings_recording_notification", false);
            selectedOptions.popup = settings.getBoolean("settings_recording_popup", true);
            // You must have one of the options enabled
            if (! (selectedOptions.notifications || selectedOptions.popup))
                selectedOptions.popup = true;
        } else {
            selectedOptions = getWithReminder(reminder);
            if (selectedOptions == null) {
                selectedOptions = new ReminderOptions();
                // Only this branch links a new object to the reminder, which here has a
                // non-negative id.
                selectedOptions.reminder = reminder;
                // Set default variables from preferences
                selectedOptions.autoPlay = settings.getBoolean("settings_recording_autoplay", true);
                selectedOptions.notifications = settings.getBoolean("settings_recording_notification", false);
                selectedOptions.popup = settings.getBoolean("settings_recording_popup", true);
                // You must have one of the options enabled
                if (! (selectedOptions.notifications || selectedOptions.popup))
                    selectedOptions.popup = true;
            }
        }

        return selectedOptions;
    }


    // Finds or creates the options by ID, then links the reminder and applies the given values
    public static ReminderOptions findOrCreate(Context context, Long reminderOptionsID, Reminder reminder,
                                               boolean popup, boolean notifications, boolean autoplay) {
        // The reminder is set after the lookup, so an existing row found by id is relinked to it.
        // The given flags replace both stored and preference values without the
        // popup-or-notifications rule; for example, popup false and notifications false both stay
        // false.
        ReminderOptions selectedOptions = findOrCreate(context, reminderOptionsID);
        selectedOptions.reminder = reminder;
        selectedOptions.notifications = notifications;
        selectedOptions.popup = popup;
        selectedOptions.autoPlay = autoplay;
        return selectedOptions;
    }


    // Finds the options of this reminder, or creates new ones linked to it, and applies the given values
    public static ReminderOptions findOrCreate(Context context, Reminder reminder, boolean popup, boolean notifications, boolean autoplay) {
        SharedPreferences settings = context.getSharedPreferences("AudioReminderPrefs", Context.MODE_MULTI_PROCESS);
        ReminderOptions selectedOptions;

        // Branches like findOrCreate(Context, Reminder), but afterwards the three given flags
        // overwrite whatever was loaded or read from preferences. The returned flags therefore
        // always equal the arguments, and only the reminder link and extra strings depend on the
        // branch.
        if (reminder == null || reminder.getId() == null || reminder.getId() < 0){
            new ReminderOptions();
            selectedOptions = new ReminderOptions();
            // Set default variables from preferences
            selectedOptions.autoPlay = settings.getBoolean("settings_recording_autoplay", true);
            selectedOptions.notifications = settings.getBoolean("settings_recording_notification", false);
            selectedOptions.popup = settings.getBoolean("settings_recording_popup", true);
            // You must have one of the options enabled
            if (! (selectedOptions.notifications || selectedOptions.popup))
                selectedOptions.popup = true;
        } else {
            selectedOptions = getWithReminder(reminder);
            if (selectedOptions == null) {
                selectedOptions = new ReminderOptions();
                selectedOptions.reminder = reminder;
                // Set default variables from preferences
                selectedOptions.autoPlay = settings.getBoolean("settings_recording_autoplay", true);
                selectedOptions.notifications = settings.getBoolean("settings_recording_notification", false);
                selectedOptions.popup = settings.getBoolean("settings_recording_popup", true);
                // You must have one of the options enabled
                if (! (selectedOptions.notifications || selectedOptions.popup))
                    selectedOptions.popup = true;
            }
        }
        // Apply the given values
        selectedOptions.notifications = notifications;
        selectedOptions.popup = popup;
        selectedOptions.autoPlay = autoplay;

        return selectedOptions;
    }


    /**
     * Every row whatever its active flag, newest _id first.
     */
    public static List<ReminderOptions> getAll() {
        return new Select()
                .from(ReminderOptions.class)
                .orderBy("_id DESC")
                .execute();
    }

    /**
     * Counts rows with active true through a count query instead of loading them.
     */
    public static Integer getActiveCount() {
        return new Select()
                .from(ReminderOptions.class)
                .where("active = ?", true)
                .count();
    }

}
