/*
 * Persists reminders in the "reminders" table and holds the schedule logic for each one: its time,
 * the originalTime that anchors a repeating series, a repeat code, a name and a type where "l"
 * marks location reminders. Static helpers build ActiveAndroid Select queries that filter by the
 * active flag, by type, by name search and by date windows; getWithBitFilter decodes a bit mask
 * into one of those queries. After a reminder fires, repeatOrDisable works out the next time or
 * turns the reminder off, then saves it before handing it to ReminderUtils for scheduling. Removal
 * either soft-disables the row or deletes it, cascading to its AlarmLocations row. The non-column
 * alarmLocation field caches that related row between calls.
 */
package com.bravonor.audioreminderpro.database.models;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import com.activeandroid.sebbia.Cache;
import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.annotation.Table;
import com.activeandroid.sebbia.query.Delete;
import com.activeandroid.sebbia.query.Select;
import com.bravonor.audioreminderpro.g.DebugConfig.DebugFlags;
import com.bravonor.audioreminderpro.exceptions.ModelException;
import com.bravonor.audioreminderpro.main.ReminderUtils;
import com.bravonor.audioreminderpro.services.AlarmService;
import com.bravonor.audioreminderpro.utils.AudioPlayer;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.wearable.DataMap;

import java.io.File;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * The primary key column is "_id", which every id query in this class filters on.
 */
@Table(name = "reminders", id = "_id")
public class Reminder extends ModelParent {

    private static final int DEFAULT_24_HOUR = 24;
    /**
     * Hours added to or subtracted from the end bound for the 48-hour date filter.
     */
    private static final int DEFAULT_48_HOUR = 48;
    private static final int DEFAULT_HOUR_OF_DAY = 23;
    private static final int DEFAULT_MINUTE_OF_DAY = 59;
    private static final int DEFAULT_SECOND_OF_DAY = 59;

    public static final String ID = "_id";
    public static final String NAME = "name";
    public static final String ORIGINAL_TIME = "original_time";
    public static final String REPEAT = "repeat";
    public static final String TIME = "time";

    /**
     * Set once when the class loads: the current time plus 100 days, i.e. 100×24×60×60×1000 =
     * 8,640,000,000 ms. This exceeds the int range, so the long literals keep the product from
     * overflowing. Every Reminder built without an explicit time shares this same instant.
     */
    private static final long DEFAULT_DATE = System.currentTimeMillis() + (100L * 24L * 60L * 60L * 1000L);

    /**
     * The Date object is changed in place with setTime during repeat handling, so anyone holding a
     * reference to it sees the new time.
     */
    @Column(name = Reminder.TIME, index = true)
    public Date time = new Date(Reminder.DEFAULT_DATE); // schedule time (date)

    /**
     * Original Time
     * Used for repeat functionality
     */
    @Column(name = Reminder.ORIGINAL_TIME, notNull = false)
    public Date originalTime = null;

    /** Reminder repeats */
    @Column(name = Reminder.REPEAT)
    public Long repeat = 0l; // 0 is no repeat, -1 is year, -2 is custom, any other value is the milliseconds between repeats

    /** Reminder description */
    @Column(name = Reminder.NAME)
    public String name = "Untitled";

    public static final String TYPE = "type";
    @Column(name = Reminder.TYPE, index = true)
    public String type = "s"; // type of alarm: s = standard / l = location

    /**
     * Not a column; alarmLocation() fills it lazily as a cache of the related AlarmLocations row.
     */
    public AlarmLocations alarmLocation = null;

    /**
     * ActiveAndroid needs a no-argument constructor to build instances when it loads rows.
     */
    public Reminder () {
        super();
    }
    /**
     * The Calendar only turns the millis into a Date. A null or empty name falls back to
     * "Untitled".
     */
    public Reminder(long timeMillis, String reminderName) {
        super();

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMillis);

        this.name = (reminderName != null && !reminderName.isEmpty())?reminderName:"Untitled";
        this.time = cal.getTime();

    }
    public Reminder(long timeMillis, String reminderName, long repeat) {
        super();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMillis);
        this.name = (reminderName != null && !reminderName.isEmpty())?reminderName:"Untitled";
        this.time = cal.getTime();
        this.repeat = repeat;
    }

    /**
     * Unlike the other time constructors, the name is stored as given, including null or empty,
     * and the type is set explicitly.
     */
    public Reminder(long timeMillis, String name, String type) {
        super();

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMillis);
        this.time = cal.getTime();
        this.name = name;
        this.type = type;
    }

    public Reminder(String name) {
        super();
        this.name = name;
    }

    @Override
    public String toString() {
        // created and active are inherited fields, shown here alongside this class's own columns.
        return "\n[REMINDER _id:" + this.getId() + " time:" + this.time + " originalTime:"+this.originalTime+" repeat:" + repeat + " name:" + name + " type:" + type + " created:" + created + " active:" + active + "]\n";
    }

    /**
     * Assumes time is set; a null time makes this throw.
     */
    public long getTimeMillis() {
        return this.time.getTime();
    }

    // -- many to many / one to many --

    public ArrayList<com.bravonor.audioreminderpro.database.models.Appended> appended() {
        // Reads the Appended rows whose "alarmid" column refers to this reminder.
        return (ArrayList<Appended>) this.getMany(com.bravonor.audioreminderpro.database.models.Appended.class, "alarmid");
    }

    public Integer getAppendedCount() {
        // A null result from getMany is reported as a count of 0.
        List<Appended> appended = getMany(Appended.class, "alarmid");
        if (appended == null) {
            return 0;
        }
        else {
            return appended.size();
        }
    }

    public AbstractList<AlarmLocations> alarmLocations() {
        return (ArrayList<AlarmLocations>) this.getMany(AlarmLocations.class, "alarmid");
    }

    public ReminderOptions reminderOptions() {
        return ReminderOptions.get(this);
    }


    // - statics -
    public static Reminder getWithID(long id) {
        // Returns the matching row, or null when no row has this id; the callers below check for
        // that null.
        return new Select().from(Reminder.class).where("_id = ?", id).executeSingle();
    }

    public static List<Reminder> getWithIDs(Iterable ids) {
        // The IN list is built from the inherited placeholders(ids) helper and bound with
        // values(ids). Only active rows are returned, newest id first.
        return new Select().from(Reminder.class)
                            .where("active = ?", true)
                            .and("_id in (" + placeholders(ids) + ")", values(ids))
                            .orderBy("_id DESC").execute();
    }

    public static List<Reminder> getWithIDs(Iterable ids, Boolean active) {
        return new Select().from(Reminder.class)
                .where("active = ?", active)
                .and("_id in (" + placeholders(ids) + ")", values(ids))
                .orderBy("_id DESC").execute();
    }

    public static List<Reminder> getWithIDs(Iterable ids, Boolean active, String orderBy) {
        return new Select().from(Reminder.class)
                .where("active = ?", active)
                .and("_id in (" + placeholders(ids) + ")", values(ids))
                .orderBy(orderBy).execute();
    }

    public static List<Reminder> getWithIDs(Iterable ids, Boolean active, String orderBy, Boolean isLocation) {
        // A false isLocation selects type "s" only, so unlike the "type != l" queries it excludes
        // every other non-location type.
        return new Select().from(Reminder.class)
                .where("active = ?", active)
                .and("type = ?", isLocation?"l":"s")
                .and("_id in (" + placeholders(ids) + ")", values(ids))
                .orderBy(orderBy).execute();
    }
    // location stuff

    /**
     * despite the name, this searches for a type in the reminder TYPE
     * @return all location reminders, active first, then ordered by id descending
     */
    public static List<Reminder> getLocations() {
        return new Select().from(Reminder.class).where("type = ?", "l").orderBy("active DESC, _id DESC").execute();
    }

    public static List<Reminder> getLocations(boolean active) {
        // Because active is also a filter here, the ordering effectively reduces to _id DESC.
        return new Select().from(Reminder.class).where("active = ?", active).and("type = ?", "l").orderBy("active DESC, _id DESC").execute();
    }

    public static void remove(Context context, ArrayList ids) {
        // getWithIDs returns only active rows, so ids of inactive reminders in the list are
        // skipped.
        for (Reminder r1: Reminder.getWithIDs(ids)) {
            // A soft removal: the row stays in the table but is disabled.
            r1.removeAndCascade(context);
        }
    }

    public static void remove(Context context, Long id) {
        Reminder r = Reminder.getWithID(id);
        if (r != null) {
            r.removeAndCascade(context);
        }
    }

    // all active non-location reminders ordered by time ascending
    public static List<Reminder> getActive() {

        return new Select().from(Reminder.class)
                            .where("active = ?", true)
                            .and("type != ?", "l")
                            .orderBy("time ASC")
                            .execute();

    }

    // all inactive non-location reminders ordered by time descending
    public static List<Reminder> getInActive() {

        return new Select().from(Reminder.class)
                            .where("active = ?", false)
                            .and("type != ?", "l")
                            .orderBy("time DESC")
                .execute();
    }

    /**
     * The window starts at local midnight today. By default it ends at 23:59:59 today; with the
     * 24-hour setting it ends 24 hours from now. At 14:30 that gives either 00:00:00 to 23:59:59
     * today, or 00:00:00 today to 14:30 tomorrow. MODE_MULTI_PROCESS makes the preferences reload
     * from disk so values written by another process are seen.
     */
    public static List<Reminder> getWidgetTodayActive(Context context, Boolean naAlarms) {

        if (DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("today");
        }

        Calendar startTime = new GregorianCalendar();
        Calendar endTime = new GregorianCalendar();

        startTime.set(Calendar.HOUR_OF_DAY, 0);
        startTime.set(Calendar.MINUTE, 0);
        startTime.set(Calendar.SECOND, 0);
        startTime.set(Calendar.MILLISECOND, 0);

        SharedPreferences p = context.getSharedPreferences("AudioReminderPrefs", Context.MODE_MULTI_PROCESS);
        if (!p.getBoolean("settings_widget_today_24_hours", false)) {
            endTime.set(Calendar.HOUR_OF_DAY, 23);
            endTime.set(Calendar.MINUTE, 59);
            endTime.set(Calendar.SECOND, 59);
            endTime.set(Calendar.MILLISECOND, 0);
        }
        else {
            endTime.add(Calendar.HOUR_OF_DAY, 24);
        }

        // The second and("?") supplies the upper bound, so the clause reads "time BETWEEN start
        // AND end" on the stored millisecond values.
        return  new Select().from(Reminder.class)
                .where("active = ?", true)
                .and("type <> ?", "l")
                .and("time BETWEEN ?", startTime.getTimeInMillis())
                .and("?", endTime.getTimeInMillis()) // end time is always later than start
                .orderBy("time ASC").execute();
    }


    // all active reminders ordered by time ascending
    public static List<Reminder> getActive(Boolean naAlarms) {

        // With naAlarms true only type "NA" is excluded, so location reminders are included; with
        // false, location reminders are excluded.
        return new Select().from(Reminder.class)
                .where("active = ?", true)
                .and("type != ?", naAlarms?"NA":"l")
                .orderBy("time ASC")
                .execute();

    }

    // all inactive reminders ordered by time descending
    public static List<Reminder> getInActive(Boolean naAlarms) {

        return new Select().from(Reminder.class)
                .where("active = ?", false)
                .and("type != ?", naAlarms?"NA":"l")
                .orderBy("time DESC")
                .execute();
    }



    /**
     * Matches the name as a substring of any type. s is bound as a parameter, but any % or _ it
     * contains still acts as a LIKE wildcard.
     */
    public static List<Reminder> getActive(String s) {

        if (DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("init with s:" + s);
        }

        return new Select().from(Reminder.class)
                            .where("active = ?", true)
                            .and("name LIKE ?", "%" + s + "%")
                .orderBy("time ASC")
                .execute();

    }

    // all inactive reminders matching the search ordered by time descending
    public static List<Reminder> getInActive(String s) {

        if (DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("init with s:" + s);
        }

        return new Select().from(Reminder.class)
                .where("active = ?", false)
                .and("name LIKE ?", "%" + s + "%")
                .orderBy("time DESC")
                .execute();

    }



    /**
     * Active matches come first in ascending time order, followed by inactive matches in
     * descending time order.
     */
    public static List<Reminder> getAllWithSearch(String s) {
        if (DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("init with s:" + s);
        }

        List<Reminder> reminders = new ArrayList<>();
        reminders.addAll(getActive(s));
        reminders.addAll(getInActive(s));
        return reminders;
    }

    /**
     * When active is true only active reminders are returned; when it is false the inactive ones
     * are appended after them.
     */
    public static List<Reminder> getAll(boolean active, Boolean naAlarms) {
        List<Reminder> reminders = new ArrayList<>();
        reminders.addAll(getActive(naAlarms)); // add active first so it always shows up first when listed
        if (!active) {
            reminders.addAll(getInActive(naAlarms));
        }
        return reminders;
    }

    public static List<Reminder> getTrueAll() {
        // Every row regardless of active flag or type, in insertion id order.
        return new Select().from(Reminder.class).orderBy("_id ASC").execute();
    }

    // DATE FILTER
    // dateFilter: 1 = today, 2 = 48 hours, 3 = week, 4 = month
    // ascending: 1 = active ascending, otherwise inactive (3 = descending order)

    public static Integer getDateAlarmsCount(int dateFilter, int ascending) {

        Calendar startTime = new GregorianCalendar();
        Calendar endTime = new GregorianCalendar();
        boolean ascend = 1==ascending;
        if (dateFilter == 1) {
            if (DebugFlags.isTimeLogging() && DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("today");
            }
            startTime.set(Calendar.HOUR_OF_DAY, ascend?0:23);
            startTime.set(Calendar.MINUTE, ascend?0:59);
            startTime.set(Calendar.SECOND, ascend?0:59);
            startTime.set(Calendar.MILLISECOND, 0);
            endTime.add(Calendar.DAY_OF_MONTH, ascend?1:-1);
            endTime.set(Calendar.HOUR_OF_DAY, ascend?23:0);
            endTime.set(Calendar.MINUTE, ascend?59:0);
            endTime.set(Calendar.SECOND, ascend?59:0);
            endTime.set(Calendar.MILLISECOND, 0);
        } else if (dateFilter == 2) {
            if (DebugFlags.isTimeLogging() && DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("48 hours");
            }
            endTime.add(Calendar.HOUR, ascend?DEFAULT_48_HOUR:-DEFAULT_48_HOUR);
        } else if (dateFilter == 3) {
            if (DebugFlags.isTimeLogging() && DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("week");
            }
            endTime.add(Calendar.DAY_OF_MONTH, ascend?6:-6);
        } else if (dateFilter == 4) {
            if (DebugFlags.isTimeLogging() && DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("month");
            }
            endTime.add(Calendar.MONTH, ascend?1:-1);
        }

        if (DebugFlags.isTimeLogging() && DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("Compairing dates:" + endTime.compareTo(startTime));
        }

        // When not ascending the bounds are swapped so the earlier one comes first, as BETWEEN
        // needs low ≤ high. For example, filter 2 at 14:30 covers 14:30 two days ago up to now.
        return  new Select().from(Reminder.class)
                .where("active = ?", ascend)
                .and("type <> ?", "l")
                .and("time BETWEEN ?", ascend? startTime.getTimeInMillis():endTime.getTimeInMillis())
                .and("?", ascend?endTime.getTimeInMillis():startTime.getTimeInMillis())
                .orderBy(3==ascending?"time DESC":"time ASC").count();

    }

    /**
     * Same window rules as getDateAlarmsCount, but returns the rows. ascending == 3 sorts newest
     * first; every other value sorts oldest first.
     */
    public static List<Reminder> getDateFilteredAlarms(int dateFilter, int ascending) {

        Calendar startTime = new GregorianCalendar();
        Calendar endTime = new GregorianCalendar();
        boolean ascend = 1==ascending;
        if (dateFilter == 1) {
            if (DebugFlags.isTimeLogging() && DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("today");
            }
            startTime.set(Calendar.HOUR_OF_DAY, ascend?0:23);
            startTime.set(Calendar.MINUTE, ascend?0:59);
            startTime.set(Calendar.SECOND, ascend?0:59);
            startTime.set(Calendar.MILLISECOND, 0);
            endTime.add(Calendar.DAY_OF_MONTH, ascend?1:-1);
            endTime.set(Calendar.HOUR_OF_DAY, ascend?23:0);
            endTime.set(Calendar.MINUTE, ascend?59:0);
            endTime.set(Calendar.SECOND, ascend?59:0);
            endTime.set(Calendar.MILLISECOND, 0);
        } else if (dateFilter == 2) {
            if (DebugFlags.isTimeLogging() && DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("48 hours");
            }
            endTime.add(Calendar.HOUR, ascend?DEFAULT_48_HOUR:-DEFAULT_48_HOUR);
        } else if (dateFilter == 3) {
            if (DebugFlags.isTimeLogging() && DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("week");
            }
            endTime.add(Calendar.DAY_OF_MONTH, ascend?6:-6);
        } else if (dateFilter == 4) {
            if (DebugFlags.isTimeLogging() && DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("month");
            }
            endTime.add(Calendar.MONTH, ascend?1:-1);
        }

        if (DebugFlags.isTimeLogging() && DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("Compairing dates:" + endTime.compareTo(startTime));
        }

        return  new Select().from(Reminder.class)
                            .where("active = ?", ascend)
                            .and("type <> ?", "l")
                            .and("time BETWEEN ?", ascend? startTime.getTimeInMillis():endTime.getTimeInMillis())
                            .and("?", ascend?endTime.getTimeInMillis():startTime.getTimeInMillis())
                            .orderBy(3==ascending?"time DESC":"time ASC").execute();

    }

    /**
     * Same window rules as above, but there is no type filter, so location reminders are included,
     * and the name must contain s.
     */
    public static List<Reminder> getDateFilteredAlarms(int dateFilter, String s, int ascending) {

        Calendar startTime = new GregorianCalendar();
        Calendar endTime = new GregorianCalendar();
        boolean ascend = 1==ascending;
        if (dateFilter == 1) {
            if (DebugFlags.isTimeLogging() && DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("today");
            }
            startTime.set(Calendar.HOUR_OF_DAY, ascend?0:23);
            startTime.set(Calendar.MINUTE, ascend?0:59);
            startTime.set(Calendar.SECOND, ascend?0:59);
            startTime.set(Calendar.MILLISECOND, 0);
            endTime.add(Calendar.DAY_OF_MONTH, ascend?1:-1);
            endTime.set(Calendar.HOUR_OF_DAY, ascend?23:0);
            endTime.set(Calendar.MINUTE, ascend?59:0);
            endTime.set(Calendar.SECOND, ascend?59:0);
            endTime.set(Calendar.MILLISECOND, 0);
        } else if (dateFilter == 2) {
            if (DebugFlags.isTimeLogging() && DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("48 hours");
            }
            endTime.add(Calendar.HOUR, ascend?DEFAULT_48_HOUR:-DEFAULT_48_HOUR);
        } else if (dateFilter == 3) {
            if (DebugFlags.isTimeLogging() && DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("week");
            }
            endTime.add(Calendar.DAY_OF_MONTH, ascend?6:-6);
        } else if (dateFilter == 4) {
            if (DebugFlags.isTimeLogging() && DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("month");
            }
            endTime.add(Calendar.MONTH, ascend?1:-1);
        }

        if (DebugFlags.isTimeLogging() && DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("Compairing dates:" + endTime.compareTo(startTime));
        }

        List<Reminder> reminders = new Select().from(Reminder.class)
                .where("active = ?", ascend)
                .and("name LIKE ?", "%"+s+"%")
                .and("time BETWEEN ?", ascend? startTime.getTimeInMillis():endTime.getTimeInMillis())
                .and("?", ascend?endTime.getTimeInMillis():startTime.getTimeInMillis())
                .orderBy(3==ascending?"time DESC":"time ASC").execute();

        ReminderLogger.trace("reminders:" + reminders);

        return reminders;

    }

    public static Reminder loadByID(long id) {
        // Loads the row by primary key through ActiveAndroid's Model.load.
        return load(Reminder.class, id);
    }

    /**
     * Runs a raw "SELECT reminders.* FROM reminders" through the shared database. On any exception
     * it returns null after logging. Otherwise the caller owns the cursor and must close it.
     */
    public static Cursor fetchResultCursor() {

        Cursor cursor = null;
        try {

            String tableName = Cache.getTableInfo(Reminder.class).getTableName();

            String sql = new Select(tableName + ".* ").from(Reminder.class).toSql();

            SQLiteDatabase db = Cache.openDatabase();
            cursor = db.rawQuery(sql, null);
        } catch (Exception e1) {
            e1.printStackTrace();
            Crashlytics.getInstance().core.logException(e1);
        }

        return cursor;
    }

    public static Cursor getReminderNameCursor() {

        Cursor cursor = null;
        try {

            String tableName = Cache.getTableInfo(Reminder.class).getTableName();
            // Selects only the name column of every row, with the same null-on-failure and close
            // rules as fetchResultCursor.
            String sql = new Select(tableName + "." + Reminder.NAME + " ").from(Reminder.class).toSql();

            SQLiteDatabase db = Cache.openDatabase();
            cursor = db.rawQuery(sql, null);
        } catch (Exception e1) {
            e1.printStackTrace();
            Crashlytics.getInstance().core.logException(e1);
        }

        return cursor;
    }


    // -- updates --
    public Reminder setAlarmTypeAndEnable(String type) {
        this.active = true;
        this.type = type;
        this.save();
        return this;
    }

    /**
     * Sets the type of a reminder and enables it
     * @param id id of reminder
     * @return null if not found
     */
    public static Reminder setAlarmTypeAndEnable(long id, String type) {
        // Returns null without saving when the id is missing.
        Reminder r1 = Reminder.getWithID(id);
        if (r1 == null)
            return null;
        r1.active = true;
        r1.type = type;
        r1.save();
        return r1;
    }

    // -- statics --

    /**
     * Disables a reminder
     * @param id id of reminder
     * @return null if not found
     */
    public static Reminder disable(Context context, long id) {
        // The instance disable clears any geofence but does not persist, so the save after it is
        // what writes active = false.
        Reminder r1 = Reminder.getWithID(id);
        if (r1 == null)
            return null;
        r1.disable(context);
        r1.save();
        return r1;
    }

    /**
     * Only flips and saves the flag; it does not schedule an alarm or register a geofence.
     */
    public static Reminder enable(long id) {
        Reminder r = Reminder.getWithID(id);
        if (r == null)
            return null;
        r.active = true;
        r.save();
        return r;
    }

    public static boolean delete(long id) {
        // Bulk delete by id with no cascade to related rows. The result is true whether or not a
        // row matched.
        new Delete().from(Reminder.class).where("_id = ?", id).execute();

        return true;
    }

    // -- instance --

    public Reminder enable() {
        // In-memory only; the caller must save.
        this.active = true;
        return this;
    }

    /**
     * Clears the geofence for every reminder type, not only location reminders, and does not save.
     */
    public Reminder disable(Context context) {
        this.active = false;
        Geofences.clearFence(context, this);
        return this;
    }

    /**
     * Called once a reminder has fired. It takes originalTime as the base when one is set, so a
     * snoozed reminder keeps its series. Location and non-repeating reminders are disabled.
     * Otherwise the base is re-armed if it is still ahead, or moved forward one step, which is a
     * calendar year for -1, the next ReminderRepeats occurrence for -2, or repeat milliseconds for
     * other values.
     */
    public void repeatOrDisable(Context context) {

        if (DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("init");
        }

        if (DebugFlags.isReminderLogging() && DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("checking repeatOrDisable for this:"+this);
        }
        // A negative id makes the call do nothing, with no save, no scheduling and no refresh
        // broadcast.
        if (this.getId() < 0) {
            if (DebugFlags.isReminderLogging() && DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("repeat no reminder:"+this);
            }
        }
        else {

            long firedTime = this.getTimeMillis();
            if (DebugFlags.isTimeLogging() && DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("firedTime:" + firedTime + " (date):" + new Date(firedTime) + " originalTime:" + this.originalTime + " (date):" + this.originalTime);
            }

            if (this.originalTime != null) {
                // repeat from the original time rather than the current (possibly snoozed) time
                firedTime = this.originalTime.getTime();
                // A fresh copy, so later setTime calls on time cannot change originalTime through
                // a shared Date.
                this.time = new Date(this.originalTime.getTime());
            }

            String n = this.name;

            if (DebugFlags.isTimeLogging()) {

                if (DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.debug("firedTime post originalTime:" + firedTime + " (date):" + new Date(firedTime));
                }

                if (DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.debug("repeat:" + repeat);
                }

            }
            // Location reminders never repeat, so either condition ends the series by disabling
            // and saving.
            if (type.equals("l") || repeat == 0) {

                if (DebugFlags.isReminderLogging() && DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.debug("pre disableAlarm:"+this);
                }

                this.disable(context);
                this.save();
            }
            else {

                if (DebugFlags.isTimeLogging()) {
                    if (DebugFlags.isLoggingEnabled()) {
                        ReminderLogger.debug("is firedTime date:" + new Date(firedTime) + " > System.currentTimeMillis() date:" + new Date(System.currentTimeMillis()));
                    }
                    if (DebugFlags.isLoggingEnabled()) {
                        ReminderLogger.debug("is firedTime:" + firedTime + " > System.currentTimeMillis():" + System.currentTimeMillis());
                    }
                }

                // If the base time has not passed yet, for example when originalTime is still
                // ahead of now, the reminder is re-armed at that time without advancing the
                // series. The early return skips the refresh broadcast.
                if (firedTime > System.currentTimeMillis()) {

                    if (DebugFlags.isTimeLogging()) {
                        if (DebugFlags.isLoggingEnabled()) {
                            ReminderLogger.debug("repeat already set scheduling and returning");
                        }
                        if (DebugFlags.isLoggingEnabled()) {
                            ReminderLogger.debug("originalTime:" + this.originalTime);
                        }
                    }

                    this.active = true;
                    this.save();
                    this.scheduleReminder(context);
                    return;

                }

                // -1 is a yearly repeat, -2 is a custom repeat
                if (repeat == -1L || repeat == -2L) {

                    // Both branches move time in place. Any exception, including a missing
                    // ReminderRepeats row or a null next occurrence, falls through to the catch
                    // below.
                    try {

                        if (repeat == -1L) {
                            if (DebugFlags.isDetailLogging() && DebugFlags.isLoggingEnabled()) {
                                ReminderLogger.debug("is year");
                            }
                            Calendar c = Calendar.getInstance();
                            c.setTime( time );
                            // Calendar keeps the local wall-clock time and clamps the day, so a
                            // leap-day time lands on the last day of February.
                            c.add(Calendar.YEAR, 1);
                            this.time.setTime(c.getTimeInMillis());
                        }
                        else if (repeat == -2L) {

                            if (DebugFlags.isDetailLogging() && DebugFlags.isLoggingEnabled()) {
                                ReminderLogger.debug("is custom");
                            }

                            ReminderRepeats rr = ReminderRepeats.getWithReminder(this);
                            if (DebugFlags.isReminderLogging() && DebugFlags.isLoggingEnabled()) {
                                ReminderLogger.debug("rr:" + rr);
                            }
                            if (rr == null) {
                                if (DebugFlags.isDetailLogging() && DebugFlags.isLoggingEnabled()) {
                                    ReminderLogger.error("rr is null");
                                }
                                throw new ModelException("Repeat is custom but ReminderRepeats is null", this);
                            } else {

                                if (DebugFlags.isTimeLogging() && DebugFlags.isLoggingEnabled()) {
                                    ReminderLogger.debug("this.time pre:" + this.time + " millis:" + this.time.getTime());
                                }

                                Date oldDate = this.time; // for comparison
                                if (rr != null) {
                                    // A null next date is turned into a ModelException so that the
                                    // catch disables the reminder.
                                    Date date = rr.setNextOccurance(context, false);
                                    if (date == null) {
                                        throw new ModelException("setNextOccurance returned null", this);
                                    }
                                    this.time.setTime(date.getTime());

                                    if (DebugFlags.isTimeLogging() && DebugFlags.isLoggingEnabled()) {
                                        ReminderLogger.debug("this.time post:" + this.time + " millis:" + this.time.getTime());
                                    }
                                    if (oldDate.getTime() == this.time.getTime()) {
                                        if (DebugFlags.isTimeLogging() && DebugFlags.isLoggingEnabled()) {
                                            ReminderLogger.warn("oldDate same as this.time skipping scheduling");
                                        }
                                    } else {
                                        if (DebugFlags.isTimeLogging() && DebugFlags.isLoggingEnabled()) {
                                            ReminderLogger.debug("setting time for scheduling to time:" + this.time);
                                        }
                                    }

                                }

                            }

                        }
                        else {
                            if (DebugFlags.isLoggingEnabled()) {
                                ReminderLogger.warn("should not happen");
                            }
                            // shouldn't ever get called
                            throw new ModelException("Repeat is not YEAR or CUSTOM but is inside the if", this);
                        }

                    }
                    catch (Exception e) {
                        // On failure the reminder is disabled, its pending alarm is cancelled
                        // through ReminderUtils, and the state is saved. The return skips
                        // rescheduling and the refresh broadcast.
                        e.printStackTrace();
                        Crashlytics.getInstance().core.logException(e);
                        this.disable(context);
                        ReminderUtils.cancelReminder(context, this, true);
                        this.save();
                        return;
                    }

                }
                else {
                    // A positive repeat is an interval in milliseconds added once to the base; for
                    // example, a base of 08:00 with repeat 86,400,000 gives 08:00 the next day.
                    if (DebugFlags.isTimeLogging()) {
                        if (DebugFlags.isLoggingEnabled()) {
                            ReminderLogger.debug("repeat is normal:"+repeat);
                        }
                        if (DebugFlags.isLoggingEnabled()) {
                            ReminderLogger.debug("pre time:"+time+" originalTime:"+originalTime);
                        }
                    }
                    // plain repeat: add the repeat interval to the fired time
                    this.time.setTime(firedTime + repeat);
                    if (DebugFlags.isTimeLogging() && DebugFlags.isLoggingEnabled()) {
                        ReminderLogger.debug("post time:"+time+" originalTime:"+originalTime);
                    }
                }

                // The new time becomes the next anchor as a separate copy. reschedule changes only
                // time, so a later snooze does not shift the series.
                this.originalTime = new Date(this.time.getTime());
                this.save();
                this.scheduleReminder(context);
                if (DebugFlags.isTimeLogging() && DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.debug("updating alarm and setting alarm to time:" + this.time);
                }
            }
            if (DebugFlags.isReminderLogging() && DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("repeatOrDisable end reminder:"+this);
            }

            // Reached on the disable path and the advance path, but not on the early returns
            // above.
            ReminderUtils.sendRefreshBroadcast(context);
        }
    }

    /**
     * A soft removal: the row is kept but disabled, its geofence cleared and the change saved.
     */
    public void remove(Context context) {
        if (DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("init");
        }
        this.disable(context);
        this.save();
    }

    public void removeAndCascade(Context context) {
        if (DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("init");
        }

        // The result is only logged; the reminder is disabled even if removing the location
        // failed.
        boolean alRemoved = removeAlarmLocations();
        if (DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("alRemoved:" + alRemoved);
        }

        this.remove(context);
    }

    /**
     * Unlike removeAndCascade, this deletes rows: first the AlarmLocations row and its geofence
     * triggering, then the reminder itself through Model.delete.
     */
    public void deleteAndCascade(Context context) {
        if (DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("init");
        }

        boolean alDeleted = deleteAlarmLocations(context);
        if (DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("alDel:" + alDeleted);
        }

        this.delete();
    }

    public static int getTypeAllCount(Boolean naAlarms) {
        // naAlarms has the same meaning as in getActive(Boolean): true excludes only "NA", false
        // excludes location reminders.
        return new Select().from(Reminder.class)
                            .where("type != ?", naAlarms?"NA":"l")
                            .count();
    }

    public static int getTypeAllActiveCount(Boolean naAlarms) {
        return new Select().from(Reminder.class)
                .where("type != ?", naAlarms?"NA":"l")
                .and("active = ?", true)
                .count();
    }

    /**
     * Counts active reminders of every type except "l".
     */
    public static int getTypeTimeActiveCount() {
        return new Select().from(Reminder.class)
                .where("type <> ?", "l")
                .and("active = ?", true)
                .count();
    }

    public static int getTypeTimeInactiveCount() {
        return new Select().from(Reminder.class)
                .where("type <> ?", "l")
                .and("active = ?", false)
                .count();
    }

    public static int getTypeLocationAllCount() {
        return new Select().from(Reminder.class)
                .where("type = ?", "l")
                .count();
    }

    public static int getTypeLocationActiveCount() {
        return new Select().from(Reminder.class)
                .where("type = ?", "l")
                .and("active = ?", true)
                .count();
    }

    public static int getTypeLocationInactiveCount() {
        return new Select().from(Reminder.class)
                .where("active = ?", false)
                .and("type = ?", "l")
                .count();
    }

    /**
     * Returns false only when AlarmLocations.remove throws. The reminder is saved either way, and
     * the cached alarmLocation field keeps its reference.
     */
    public boolean removeAlarmLocations() {

        boolean result = true;

        AlarmLocations alarmLocation = alarmLocation();

        if (alarmLocation != null) {
            if (DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("alarmLocations not null:"+alarmLocation);
            }
            try {
                alarmLocation.remove();

            }
            catch (Exception e) {
                e.printStackTrace();
                result = false;
                Crashlytics.getInstance().core.logException(e);
            }
        }
        else {
            if (DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("no alarmLocations");
            }
        }

        this.save();

        return result;

    }

    public boolean deleteAlarmLocations(Context context) {

        boolean result = true;

        AlarmLocations alarmLocation = alarmLocation();

        if (alarmLocation != null) {
            try {
                // A geofence failure is logged but does not change the result; only a failed
                // delete returns false.
                alarmLocation.removeGeofenceTriggering(context);
            }
            catch (Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }
            try {
                alarmLocation.delete();
            }
            catch (Exception e) {
                e.printStackTrace();
                result = false;
                Crashlytics.getInstance().core.logException(e);
            }
        }

        this.save();

        return result;

    }

    /**
     * Null for an unsaved reminder, which has no id. It returns the stored ReminderFile path if a
     * row exists, else the default recording path built from the id with the m4a extension. Unlike
     * getReminderFile, a ReminderFile row whose fileLocation is null yields null here.
     */
    public String getReminderFileString() {

        String filePath = null;

        if (getId() != null) {

            ReminderFile rf = ReminderFile.get(this);
            filePath = rf != null ? rf.fileLocation : ReminderUtils.getRecordingPathWithExtension(getId(), "m4a");
        }

        return filePath;

    }

    public File getReminderFile() {

        File file = null;

        if (getId() != null) {

            ReminderFile rf = ReminderFile.get(this);
            // A missing row or a null stored location both fall back to the default m4a path for
            // this id.
            if (rf == null || rf.fileLocation == null) {
                file = new File(ReminderUtils.getRecordingPathWithExtension(getId(), "m4a"));
                if (DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.debug("getReminderFile file:" + file);
                }
            }
            else {
                if (DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.debug("rf.getFile:" + rf.getFile().toString());
                }
                file = rf.getFile();
            }
        }

        return file;

    }

    public Uri getReminderFileUri() {

        Uri fileUri = null;

        // A file: URI for getReminderFile(), or null when the reminder has no id.
        if (getId() != null) {
            fileUri = Uri.fromFile(getReminderFile());
        }

        return fileUri;

    }

    /**
     * Calls remove on every Appended row linked by "alarmid". A failure marks the result false but
     * the loop carries on with the rest.
     */
    public boolean removeAppends() {

        boolean result = true;

        List<Appended> append = getMany(Appended.class, "alarmid");
        for (Appended model : append) {
            try {
                model.remove();
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }
        }

        return result;
    }

    /**
     * Passes each id to Appended.delete. Failures are logged, the loop continues, and the result
     * turns false.
     */
    public static boolean removeAppends(long[] ids) {

        boolean result = true;

        for (long id : ids) {
            try {
                Appended.delete(id);
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }
        }

        return result;
    }

    /**
     * Returns the reminders matching the list bit filter, or all reminders
     * matching the search when a search is given.
     */
    public static List<Reminder> getWithBitFilter(int bitFilter, String search) {


        if (DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("init with listBitFilter:"+bitFilter+" and search:"+search);
        }

        // A null or empty search is ignored and the bits decide the query.
        boolean isSearch = search != null && !search.isEmpty();

        // 0x1 = active
        if ((bitFilter & 0x1) != 0 && DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("bit is active");
        }

        // 0x2 = inactive
        boolean active;
        if ((bitFilter & 0x2) != 0) {
            if (DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("bit is inactive");
            }
            active = false;
        }
        else {
            active = true;
        }

        // 0x4 = locations
        boolean location = (bitFilter & 0x4) != 0;

        if (location && DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("bit is location");
        }

        // 0x8 = list all
        boolean list = (bitFilter & 0x8) != 0;

        if (list && DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("bit is list all");
        }

        // 0x10 = date all
        if ((bitFilter & 0x10) != 0 && DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("bit is date all");
        }

        // 0 = no date filter, 1 = today, 2 = 48 hours, 3 = week, 4 = month
        int date = 0;

        if ((bitFilter & 0x20) != 0) {
            if (DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("bit is date today");
            }
            date = 1;
        }

        if ((bitFilter & 0x40) != 0) {
            if (DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("bit is date 48");
            }
            date = 2;
        }

        if ((bitFilter & 0x80) != 0) {
            if (DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("bit is date week");
            }
            date = 3;
        }

        if ((bitFilter & 0x100) != 0) {
            if (DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("bit is date month");
            }
            date = 4;
        }

        // Precedence: a search wins over everything, then the list-all bit, then the date bits.
        // The location bit only matters when no date filter is set, and date queries pass 2 for
        // inactive so results come oldest first.
        return isSearch?getAllWithSearch(search):
                list&&active?getAll(true, true):
                list?getAll(false, true):
                date==0?
                        (location?getLocations(active):(active?getActive():getInActive())):
                        getDateFilteredAlarms(date, !active?2:1);
    }

    /**
     * Caches a found row in the alarmLocation field. A null result is not cached, so each call
     * repeats the lookup until a row exists.
     */
    public AlarmLocations alarmLocation() {

        if (DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("init");
        }

        if (alarmLocation == null) {
            alarmLocation = AlarmLocations.getWithReminder(this);
            if (alarmLocation == null) {
                if (DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.debug("alarmLocations() is null");
                }
                return null;
            }
        }
        return alarmLocation;
    }

    public ReminderOptions options() {
        if (DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("init");
        }

        // Looks the options up again on every call, with no caching.
        return ReminderOptions.getWithReminder(this);
    }

    public boolean isLocation() {
        if (DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("init");
        }
        // A null type counts as not a location reminder.
        if (type == null) {
            if (DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("type is null returning false");
            }
            return false;
        }
        return type.equals("l");
    }

    // Note it is wise to get first then only findOrCreate if the al is needed now
    public AlarmLocations alarmLocation(boolean createIfNotFound) {
        // findOrCreate does not store its result in the alarmLocation cache; only the lookup path
        // fills it.
        return createIfNotFound?AlarmLocations.findOrCreate(this):alarmLocation();
    }

    /**
     * The one-element array is a shared holder, so the completion callback can clear the player
     * reference that play() created.
     */
    private static class MediaPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {

        private final AudioPlayer[] audioPlayers;
        public MediaPlayerOnCompletionListener(AudioPlayer[] audioPlayers) {
            this.audioPlayers = audioPlayers;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("init");
            }
            // release frees the native player, so mp must not be used again after this point.
            mp.reset();
            mp.release();
            if (DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("play is finished playing nulling");
            }
            audioPlayers[0] = null;
        }
    }

    public void play(Context context) {

        if (DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("init");
        }

        try {

            // A new holder for each call; nothing outside this method keeps it, apart from the
            // listener.
            AudioPlayer[] audioPlayers = new AudioPlayer[]{null};

            Uri uriy = getReminderFileUri();

            audioPlayers[0] = AudioPlayer.getInstance(context, uriy);
            // Any failure, such as a missing recording, is logged and swallowed, so callers get no
            // error.
            audioPlayers[0].play(uriy, new MediaPlayerOnCompletionListener(audioPlayers));
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }

        if (DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("play setup completed");
        }
    }

    public void stop(Context context) {

        if (DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("init");
        }

        try {

            AudioPlayer[] audioPlayers = new AudioPlayer[]{null};

            Uri uriy = getReminderFileUri();

            audioPlayers[0] = AudioPlayer.getInstance(context, uriy);
            // Gets the AudioPlayer for the same URI through getInstance and releases it; errors
            // are logged and swallowed.
            audioPlayers[0].release();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }

        if (DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("play setup completed");
        }
    }

    /**
     * Sets time to the given millis, marks the reminder active and saves it before scheduling.
     * originalTime is left untouched, so repeatOrDisable still works from the series anchor. The
     * snooze flag is only logged, and every exception is logged and swallowed.
     */
    public void reschedule(Context context, long time, boolean snooze) {

        try {

            ReminderLogger.trace("init");

            if (DebugFlags.isReminderLogging() && DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("reschedule init with newTime:"+time+" snooze:"+snooze+" originalTime:"+originalTime+" pre reminder:"+this);
            }

            this.time = new Date(time);
            this.active = true;
            this.save();

            if (DebugFlags.isReminderLogging() && DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("reschedule post save with newTime:"+time+" snooze:"+snooze+" originalTime:"+originalTime+" pre reminder:"+this);
            }

            this.scheduleReminder(context);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    public void setTimeAndSchedule(Context context, Date newDate, boolean snooze) {
        reschedule(context, newDate.getTime(), snooze);
    }


    public void clearExistingTriggers(Context context) {

        if (DebugFlags.isReminderLogging() && DebugFlags.isLoggingEnabled()) {
            ReminderLogger.info("init with reminder:"+this);
        }

        // alarmLocation() runs first and fills the cached field, so the next operand can read
        // alarmLocation.active directly. A location reminder with an active location has its alarm
        // cancelled; every other case has its geofence cleared.
        if (type.equals("l") && alarmLocation() != null && alarmLocation.active) {

            try {
                Intent i2 = new Intent(context, AlarmService.class);
                // The request code is the id cut down to an int. AlarmManager.cancel only matches
                // a PendingIntent created with the same request code and an equal Intent.
                PendingIntent pendingIntent = PendingIntent.getService(context, this.getId().intValue(), i2, PendingIntent.FLAG_UPDATE_CURRENT);

                AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                alarmMgr.cancel(pendingIntent);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }

        }
        else {
            if (DebugFlags.isDetailLogging() && DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("isLocation false removing geofence");
            }
            try {
                Geofences.clearFence(context, this);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }
        }

    }


    /**
     * Returns whatever ReminderUtils.scheduleReminder reports for this reminder.
     */
    public boolean scheduleReminder(Context context) {

        if (DebugFlags.isLoggingEnabled()) {
            ReminderLogger.info("scheduleReminder init");
        }

        return ReminderUtils.scheduleReminder(context, this);

    }

    /**
     * Packs the id, name and time in millis under fixed keys for the Wearable data layer.
     */
    public DataMap getDataMap() {
        DataMap map = new DataMap();
        map.putLong("id", this.getId());
        map.putString("name", this.name);
        map.putLong("time", this.getTimeMillis());
        return map;
    }

    /**
     * Takes active non-location reminders, earliest first, up to max. The count is checked after
     * each add, so a max of 0 or less still returns one entry when any exist.
     */
    public static ArrayList<DataMap> getDataMapArray(int max) {
        ArrayList<DataMap> dataMapList = new ArrayList<>();

        List<Reminder> reminders = Reminder.getActive();
        int index = 0;
        for (Reminder r : reminders) {
            dataMapList.add(r.getDataMap());

            index++;
            if (index >= max) {
                break;
            }
        }

        return dataMapList;
    }

    /**
     * Fills a new Reminder from the row the cursor is currently positioned on, using the generated
     * model filler.
     */
    public static Reminder getOneFromCursor(Cursor cursor) {
        Reminder one = new Reminder();
        one.loadFromCursor(cursor);
        return one;
    }
}
