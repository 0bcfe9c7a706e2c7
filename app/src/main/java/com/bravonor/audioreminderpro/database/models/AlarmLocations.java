/*
 * Stores one location-based reminder setting per row of alarm_locations: the Reminder it belongs
 * to, a Locations entry, a distance with its unit, and whether it fires on arrival or departure.
 * Static queries load rows, most of them filtering on the inherited active flag. remove() is a
 * soft delete that sets active to false and saves, while delete(long) removes the row outright.
 * addGeofenceTriggering and removeGeofenceTriggering save the row and then create, update or clear
 * the matching Geofences record, whose radius is the distance converted to meters and whose
 * trigger is the stored trigger value.
 */
package com.bravonor.audioreminderpro.database.models;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.annotation.Table;
import com.activeandroid.sebbia.query.Delete;
import com.activeandroid.sebbia.query.Select;
import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.main.AudioReminderApplication;
import com.bravonor.audioreminderpro.main.ReminderUtils;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

@Table(name = "alarm_locations", id = "_id")
public class AlarmLocations extends ModelParent {

    public static final String REMINDER = "alarmid";
    public static final String LOCATION = "locationid";
    public static final String DISTANCE = "distance";
    public static final String UNIT = "unit";
    public static final String TRIGGER = "trigger";
    public static final String READY = "ready";
    public static final String COUNT = "count";

    /**
     * alarmid is unique with REPLACE on conflict, so inserting a second row for the same reminder
     * replaces the first. Deleting or re-keying the reminder cascades to this row.
     */
    @Column(name = REMINDER, onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE,
            unique = true, onUniqueConflict = Column.ConflictAction.REPLACE, index = true)
    public Reminder reminder;

    @Column(name = LOCATION, onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE, index = true)
    public Locations location;

    // distance from the location, measured in 'unit'
    @Column(name = DISTANCE, index = true)
    public Double distance;

    // unit of the distance
    @Column(name = UNIT)
    public Integer unit;

    // 0 triggers when arriving at the location, 1 triggers when leaving it
    @Column(name = TRIGGER, index = true)
    public Integer trigger;

    /**
     * Starts at -1, and only the private incrementReady changes it by adding one and saving, so
     * the first call gives 0.
     */
    @Column(name = READY)
    public Integer ready;

    /**
     * Stored in the column count, which getLocationCountList fills with the number of rows per
     * location.
     */
    @Column(name = COUNT)
    public Integer tmpCount;


    /**
     * A new row defaults to 300 in unit 0, which unitToString labels as feet, with an arrival
     * trigger, ready at -1 and a count of 0.
     */
    private static final Double DEFAULT_DISTANCE = 300.0;
    private static final Integer DEFAULT_TRIGGER = 0;
    private static final Integer DEFAULT_UNIT = 0;
    private static final Integer DEFAULT_READY = -1;
    private static final Integer DEFAULT_TMP_COUNT = 0;

    public AlarmLocations() {
        super();

        distance = DEFAULT_DISTANCE;
        unit = DEFAULT_UNIT;
        trigger = DEFAULT_TRIGGER;
        ready = DEFAULT_READY;
        tmpCount = DEFAULT_TMP_COUNT;
    }

    /**
     * Matches only active rows, so a soft-removed row is not found here, nor by the static enable,
     * disable and findOrCreate(Long), which all call this method.
     */
    public static AlarmLocations getWithID(long id) {
        return new Select()
                .from(AlarmLocations.class)
                .where("_id = ?", id)
                .where("active = ?", true)
                .executeSingle();
    }

    public static AlarmLocations getWithAlarmID(long id) {
        return new Select()
                .from(AlarmLocations.class)
                .where("alarmid = ?", id)
                .where("active = ?", true)
                .executeSingle();
    }

    /**
     * Unlike getWithAlarmID, this does not check active, so it can return a soft-removed row for
     * the reminder; r must be non-null.
     */
    public static AlarmLocations getWithReminder(Reminder r) {
        return new Select()
                .from(AlarmLocations.class)
                .where("alarmid = ?", r.getId())
                .executeSingle();
    }

    /**
     * Newest ids come first.
     */
    public static List<AlarmLocations> getActive() {
        return new Select()
                .from(AlarmLocations.class)
                .where("active = ?", true)
                .orderBy("_id DESC")
                .execute();
    }

    /**
     * Each id is bound to its own placeholder in the IN clause.
     */
    public static List<AlarmLocations> getWithIDs(Iterable ids) {
        // Only active rows are returned, newest id first; ids that match no active row are simply
        // absent from the list.
        return new Select()
                .from(AlarmLocations.class)
                .where("active = ?", true)
                .where("_id in (" + placeholders(ids) + ")", values(ids))
                .orderBy("_id DESC")
                .execute();
    }

    /**
     * Keeps every row whose active equals enabled, whatever its ready value.
     */
    public static List<AlarmLocations> handleGeofenceTriggeringIDs(Context context, Iterable ids, Boolean enabled) {
        if (DebugConfig.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("ids:" + ids);
        }
        List<AlarmLocations> result;
        // This is the same query as getWithIDs(ids, enabled), where enabled selects either active
        // or inactive rows.
        List<AlarmLocations> als = new Select()
                .from(AlarmLocations.class)
                .where("active = ?", enabled)
                .where("_id in (" + placeholders(ids) + ")", values(ids))
                .orderBy("_id DESC")
                .execute();

        if (als == null) {
            if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("als is null returning");
            }
            result = als;
        } else {
            // The loop copies every queried row into a new list unchanged, so the result keeps the
            // query's rows in the same _id DESC order.
            ArrayList<AlarmLocations> out = new ArrayList<>();
            if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("not using unready geofences");
            }
            // ready and unready geofences are not used
            for (AlarmLocations a : als) {
                out.add(a);
            }
            if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("out:" + out);
            }
            result = out;
        }
        return result;
    }

    private void incrementReady(Context context) {
        if (DebugConfig.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("init");
        }
        if (DebugConfig.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("ready pre:" + ready);
        }
        // ready is unboxed here, so it must be non-null; the default -1 becomes 0 after the first
        // call.
        ready = ready + 1;
        if (DebugConfig.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("ready post:" + ready);
        }
        save();
    }

    public AlarmLocations addGeofenceTriggering(Context context) {
        try {
            ReminderLogger.info("setting geofence");
            // Saving first makes sure this row exists in the database with an id before the
            // geofence for it is found or created.
            save();

            Geofences gf = Geofences.findOrCreate(this);
            gf.latitude = location.latitude;
            gf.longitude = location.longitude;
            // The radius is the distance converted to meters by ReminderUtils according to unit,
            // then widened from Float to double.
            gf.radius = (double) getUnitDistanceInMeters();
            // getReadyOrUnreadyTrigger returns trigger as stored, so arrival (0) or departure (1)
            // passes straight to the geofence.
            gf.trigger = getReadyOrUnreadyTrigger();
            gf.saveAndFence(context);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
        return this;
    }

    public AlarmLocations removeGeofenceTriggering(Context context) {
        try {
            ReminderLogger.info("setting geofence");
            save();

            // The fence is cleared before its record is deleted; if no geofence exists, nothing
            // happens after the save.
            Geofences gf = Geofences.getWithAlarmLocations(this);
            if (gf != null) {
                gf.clearFence(context);
                gf.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
        return this;
    }

    /*
    * GET SPECIFIC DB ITEM FUNCTIONS
    * */

    public static List<AlarmLocations> getWithIDs(Iterable ids, Boolean enabled) {
        return new Select()
                .from(AlarmLocations.class)
                .where("active = ?", enabled)
                .where("_id in (" + placeholders(ids) + ")", values(ids))
                .orderBy("_id DESC")
                .execute();
    }

    public static List<AlarmLocations> getWithIDs(Iterable ids, Boolean enabled, String order) {
        return new Select()
                .from(AlarmLocations.class)
                .where("active = ?", enabled)
                .where("_id in (" + placeholders(ids) + ")", values(ids))
                .orderBy(order)
                .execute();
    }

    public static void remove(ArrayList<Long> ids) {
        // getWithIDs returns only active rows, so ids that are already removed are skipped; each
        // match is soft-removed and saved one at a time.
        List<AlarmLocations> appends = AlarmLocations.getWithIDs(ids);
        // remove each alarm location
        for (AlarmLocations a : appends) {
            a.remove();
        }
    }

    public String getDistanceString() {
        return Double.toString(distance);
    }

    public void setDistance(String distance) {
        // Double.valueOf throws NumberFormatException on text that is not a number, and distance
        // is then left unchanged.
        this.distance = Double.valueOf(distance);
    }

    public String getUnitString() {
        return Integer.toString(unit);
    }

    public void setUnit(String unit) {
        // Integer.valueOf likewise throws on text that is not an integer; unitToString labels only
        // the codes 0 to 3.
        this.unit = Integer.valueOf(unit);
    }

    public Float getUnitDistanceInMeters() {
        return ReminderUtils.convertDistanceDouble(unit, this.distance);
    }

    public static AlarmLocations disable(long id) {
        AlarmLocations a = getWithID(id);
        if (a == null) {
            return null;
        } else {
            // Sets the inherited active flag and saves immediately, unlike the instance disable(),
            // which only sets the flag.
            a.active = false;
            a.save();
            return a;
        }
    }

    public static AlarmLocations enable(long id) {
        AlarmLocations a = getWithID(id);
        if (a == null) {
            return null;
        } else {
            a.active = true;
            a.save();
            return a;
        }
    }

    public static boolean delete(long id) {

        // This is a hard delete of the row, unlike remove(); it returns true whether or not any
        // row matched.
        new Delete()
                .from(AlarmLocations.class)
                .where("_id = ?", id)
                .execute();

        return true;
    }

    /**
     * Only the flag changes here; the caller must call save to persist it.
     */
    public AlarmLocations enable() {
        this.active = true;
        return this;
    }

    public AlarmLocations disable() {
        this.active = false;
        return this;
    }

    @Override
    public String toString() {
        // USE_UNREADY_GEOFENCES is always printed as the constant false.
        return "\n[ALARM_LOCATIONS"
                + " _id:" + getId()
                + " reminder:" + (reminder == null ? "null" : "("
                + reminder.getId() + "|" + reminder.name + ")")
                + " location:" + location
                + " distance:" + distance
                + " unit:" + unit
                + " trigger:" + trigger
                + " ready:" + ready
                + " (USE_UNREADY_GEOFENCES:" + false + ")"
                + " created:" + created
                + " active:" + active
                + "]\n";
    }

    /**
     * This is a soft delete: the row stays in the table with active set to false, so getAll and
     * getLocationCountAll still include it.
     */
    public void remove() {
        this.active = false;
        save();

    }

    public void removeAndCascade() {
        this.remove();
    }

    public void removeAndCascadeUpdateType() {
        // Blanks the reminder's type and saves the reminder before soft-removing this row, so
        // reminder must be non-null.
        reminder.type = "";
        reminder.save();
        this.remove();
    }

    public static AlarmLocations loadByID(long id) {
        return load(AlarmLocations.class, id);
    }

    public static AlarmLocations findOrCreate(Long id) {
        AlarmLocations obj;
        // A null or negative id, or an id with no active row, yields a new unsaved instance with
        // the default values.
        if (id != null && id >= 0) {
            obj = AlarmLocations.getWithID(id);
            if (obj == null) {
                obj = new AlarmLocations();
            }
        } else {
            obj = new AlarmLocations();
        }
        return obj;
    }

    public static AlarmLocations findOrCreate(Reminder reminder) {
        AlarmLocations obj;
        // Requires a reminder with an id of 1 or more; otherwise it logs when logging is enabled
        // and returns null. A newly created instance is linked to the reminder but not saved.
        if (reminder != null && reminder.getId() >= 1) {
            obj = AlarmLocations.getWithReminder(reminder);
            if (obj == null) {
                obj = new AlarmLocations();
                obj.reminder = reminder;
            }
        } else {
            if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.error("THIS SHOULD NOT BE NULL");
            }
            obj = null;
        }
        return obj;
    }

    public static AlarmLocations findOrCreate(Long id, Reminder reminder, Locations location, Double distance, Integer trigger, Integer unit) {
        // Overwrites five fields on the found or new row without saving; ready and tmpCount keep
        // their loaded or default values.
        AlarmLocations obj = findOrCreate(id);
        obj.distance = distance;
        obj.reminder = reminder;
        obj.location = location;
        obj.trigger = trigger;
        obj.unit = unit;
        return obj;
    }

    public String getUnitStringConverted() {
        return unitToString();
    }

    /**
     * This gives the String display value for 'unit'
     *
     * @return string value for unit
     */
    private String unitToString() {
        Resources r = AudioReminderApplication.getInstance().getApplicationContext().getResources();
        String unitString = "";
        // unit is unboxed by the switch, so it must be non-null; any code outside 0 to 3 returns
        // the initial empty string.
        switch (unit) {
            case 0:
                // The resource id is looked up by name at runtime through getIdentifier rather
                // than through R.string.
                unitString = r.getString(r.getIdentifier("distance_unit_feet", "string",
                        AudioReminderApplication.getInstance().getApplicationContext().getPackageName()));
                break;
            case 1:
                unitString = r.getString(r.getIdentifier("distance_unit_miles", "string",
                        AudioReminderApplication.getInstance().getApplicationContext().getPackageName()));
                break;
            case 2:
                unitString = r.getString(r.getIdentifier("distance_unit_meters", "string",
                        AudioReminderApplication.getInstance().getApplicationContext().getPackageName()));
                break;
            case 3:
                unitString = r.getString(r.getIdentifier("distance_unit_kilometers", "string",
                        AudioReminderApplication.getInstance().getApplicationContext().getPackageName()));
                break;
        }
        return unitString;
    }

    public static List<AlarmLocations> getAll() {
        return new Select()
                .from(AlarmLocations.class)
                .orderBy("_id DESC")
                .execute();
    }

    public static int getLocationCount() {
        return new Select()
                .from(AlarmLocations.class)
                .where("active = ?", true)
                .count();
    }

    public static int getLocationCountAll() {
        return new Select()
                .from(AlarmLocations.class)
                .count();
    }

    // number of AlarmLocations entries for each location
    public static List<AlarmLocations> getLocationCountList() {
        // Groups rows by locationid and puts each group's row count in the count column, which
        // loads into tmpCount. Results run from the location with the fewest rows to the one with
        // the most.
        return new Select("_id, locationid, COUNT(*) as " + COUNT)
                .from(AlarmLocations.class)
                .groupBy("locationid")
                .having("COUNT(*) >= 1")
                .orderBy("COUNT(*)")
                .execute();
    }

    // opposite of first trigger
    public int unreadyTrigger() {
        // A trigger of 0 gives 1, 1 gives 0, and any other value gives 0.
        return (trigger == 0 ? 1 : (trigger == 1 ? 0 : 0));
    }

    // first trigger
    public int readyTrigger() {
        return trigger;
    }

    /**
     * Always returns readyTrigger, which is the stored trigger, so unreadyTrigger plays no part on
     * this path.
     */
    public int getReadyOrUnreadyTrigger() {
        return readyTrigger();
    }

    public String getTriggerString(Resources r) {
        // Only 0 reads as arriving; every other value, including 1, reads as leaving.
        if (trigger == 0) {
            return r.getString(R.string.arriving);
        } else {
            return r.getString(R.string.leaving);
        }
    }
}
