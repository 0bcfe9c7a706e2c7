/*
 * Persists a circular geofence (centre, radius and trigger) tied to an AlarmLocations row and
 * keeps the system geofence, handled by GeofenceHelper, in step with the row's active flag.
 * Objects come from findOrCreate, which reuses the row found for an alarm location or builds an
 * unsaved one; callers then set coordinates and call saveAndFence. createFence registers the fence
 * only while both the alarm location and its reminder are active, and clearFence unregisters it
 * and marks the row inactive. Lookups by id filter on active while lookups by alarm location do
 * not, and this decides what enable, disable and findOrCreate(Long) can find.
 */
package com.bravonor.audioreminderpro.database.models;

import android.content.Context;
import android.text.TextUtils;

import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.annotation.Table;
import com.activeandroid.sebbia.query.Delete;
import com.activeandroid.sebbia.query.Select;
import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.editions.GeofenceHelper;
import com.bravonor.audioreminderpro.utils.ReminderLogger;

import java.util.ArrayList;
import java.util.List;

@Table(name = "geofences", id = "_id")
public class Geofences extends ModelParent
{
    public static final String ALARM_LOCATIONS = "alarmlocations_id";
    public static final String TRIGGER = "trigger";
    public static final String RADIUS = "radius";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String STATUS = "status";
    public static final String EXTRA1 = "extra1";
    public static final String EXTRA2 = "extra2";
    public static final String EXTRA3 = "extra3";
    public static final String EXTRA4 = "extra4";
    public static final String EXTRA5 = "extra5";

    /**
     * Indexed; getWithAlarmLocations and getWithAlarmLocationsID query by this column.
     */
    @Column(name = ALARM_LOCATIONS, index = true)
    public AlarmLocations alarmLocations;

    @Column(name = TRIGGER)
    public Integer trigger;

    /**
     * Kept as a Double but handled as a float: findOrCreate widens a float argument and
     * createFence narrows it back with floatValue.
     */
    @Column(name = RADIUS)
    public Double radius;

    @Column(name = LATITUDE)
    public Double latitude;

    @Column(name = LONGITUDE)
    public Double longitude;

    @Column(name = STATUS)
    public Integer status;

    @Column(name = EXTRA1)
    public String extra1;

    @Column(name = EXTRA2)
    public String extra2;

    @Column(name = EXTRA3)
    public String extra3;

    @Column(name = EXTRA4)
    public String extra4;

    @Column(name = EXTRA5)
    public String extra5;

    /**
     * Example: findOrCreate(lat, lon, 100f, al, t) reuses al's stored row if one exists, keeping
     * its id, active flag and extra columns, and overwrites the centre, the radius (100.0) and the
     * trigger; nothing is saved.
     */
    public static Geofences findOrCreate(double lat, double lon, float rad, AlarmLocations alarms, int trigger)
    {
        Geofences tmp = Geofences.findOrCreate(alarms);
        tmp.latitude = lat;
        tmp.longitude = lon;
        tmp.radius = (double) rad;
        tmp.trigger = trigger;
        return tmp;
    }

    /**
     * The row is written before createFence runs, so it is stored even when createFence returns
     * false because a parent is inactive.
     */
    public boolean saveAndFence(Context c)
    {
        if(DebugConfig.debugFlags.isEnabled()) //debug
            ReminderLogger.debug("init with c:" + c);

        //Save this geofence to the database
        this.save();

        //Create the fence, this method manages active and calling save()
        return createFence(c);
    }

    /**
     * alarmLocations, its reminder and radius must be non-null, since validateParents dereferences
     * the first two and radius.floatValue() the last.
     */
    public boolean createFence(Context c)
    {
        //Ensure parents before creating objects
        boolean checkParents = this.validateParents();

        if(checkParents)
        {
            //Debug
            if(DebugConfig.debugFlags.isEnabled())
                ReminderLogger.debug("parents valid");

            //Remove the active geofences if there is one before adding or modifying one
            GeofenceHelper.removeGeofences(c, this.alarmLocations);

            //Debug
            if(DebugConfig.debugFlags.isEnabled())
                ReminderLogger.debug("cleared old geofence creating new one");

            //Create a geofence with the parameters found inside this object
            GeofenceHelper.addGeofences(c, this.latitude, this.longitude, this.radius.floatValue(), this.alarmLocations, this.trigger);
            // The flag is set and saved only after addGeofences has been called, so the row is
            // marked active once the fence has been requested.
            this.active = true;
            this.save();

            //Debug
            if(DebugConfig.debugFlags.isEnabled())
                ReminderLogger.debug("created geofence and saved");

            //return
            return true;
        }
        else
        {
            //Debug
            if(DebugConfig.debugFlags.isEnabled())
                ReminderLogger.debug("parents invalid");

            // With an inactive parent nothing is removed or saved, so any fence registered earlier
            // and the row's active flag stay as they were.
            return false;
        }
    }

    /**
     * Both flags must be true; a null alarmLocations or reminder throws NullPointerException
     * instead of returning false.
     */
    public boolean validateParents()
    {
        //Debug
        if(DebugConfig.debugFlags.isEnabled())
            ReminderLogger.debug("validating parents");

        //Check to see if the alarm locations and reminder are still active, if it is not it should be disabled
        if(this.alarmLocations.active && this.alarmLocations.reminder.active)
        {
            //Debug
            if(DebugConfig.debugFlags.isEnabled())
                ReminderLogger.debug("valid");

            return true;
        }
        else
        {
            //Debug
            if(DebugConfig.debugFlags.isEnabled())
                ReminderLogger.error("alarmLocations:(" + this.alarmLocations.active + ") or reminder:("  + this.alarmLocations.reminder.active + ") is inactive");

            return false;
        }
    }

    /**
     * removeGeofences runs whatever the flag says, so the system fence is cleared even for a row
     * already inactive. The result reports only the flag change: active true is saved as false and
     * returns true, while active false saves nothing and returns false.
     */
    public boolean clearFence(Context c)
    {
        //Remove the fence
        GeofenceHelper.removeGeofences(c, this.alarmLocations);

        //Check if the fence is currently active in the database, and if it is, disable and return true
        if(this.active)
        {
            this.active = false;
            this.save();

            //return true
            return true;
        }
        else
        {
            //Debug
            if(DebugConfig.debugFlags.isEnabled())
                ReminderLogger.error("active is false");

            //return false
            return false;
        }
    }

    //-----------------------------------------------------------------------------------------------------------
    //Static Geofence helper methods
    //-----------------------------------------------------------------------------------------------------------

    public static boolean clearFence(Context c, AlarmLocations alarmLocations)
    {
        // getWithAlarmLocations ignores the active flag, so an inactive row is still found and
        // cleared, returning false; alarmLocations must not be null.
        Geofences g = getWithAlarmLocations(alarmLocations);

        if(g != null)
            return g.clearFence(c);
        else
            if(DebugConfig.debugFlags.isEnabled()) { ReminderLogger.debug("no geofence returnign false"); }

        return false;
    }

    public static boolean clearFence(Context c, Reminder reminderID)
    {
        // False when the reminder has no alarm location or no geofence row exists for it;
        // otherwise the instance clearFence result is returned.
        AlarmLocations al = reminderID.alarmLocation();

        if(al != null)
        {
            Geofences g = getWithAlarmLocations(al);

            if(g != null)
                return g.clearFence(c);
            else
                if(DebugConfig.debugFlags.isEnabled()) { ReminderLogger.debug("no geofence returnign false"); }
        }
        else
            if(DebugConfig.debugFlags.isEnabled()) { ReminderLogger.debug("al is null returning false"); }

        return false;
    }

    //-----------------------------------------------------------------------------------------------------------
    //Instance methods
    //-----------------------------------------------------------------------------------------------------------

    public Geofences enable()
    {
        // Changes only the in-memory flag: nothing is saved and no system fence is added or
        // removed, unlike createFence and clearFence.
        active = true;
        return this;
    }

    public Geofences disable()
    {
        active = false;
        return this;
    }

    public void remove()
    {
        // Deletes the row only; the system fence for this alarm location is not removed here.
        delete();
    }

    @Override
    public String toString()
    {
        return "\n[GEOFENCE _id:" + getId() + " alarmLocations:" + this.alarmLocations + " trigger:" + this.trigger + " radius:" + this.radius + " latitude:" + this.latitude + " longitude:" + this.longitude + " status:" + this.status + " extra1:" + this.extra1 + " extra2:" + this.extra2 + " extra3:" + this.extra3 + " extra4:" + this.extra4 + " extra5:" + this.extra5 + " created:" + this.created + " active:" + this.active + "]\n";
    }

    //-----------------------------------------------------------------------------------------------------------
    //Static methods
    //-----------------------------------------------------------------------------------------------------------

    public static Geofences loadByID(long id)
    {
        // Loads by primary key without the active filter that getWithID applies.
        return load(Geofences.class, id);
    }

    public static Geofences getWithID(long id)
    {
        // Only active rows match, so an inactive row with this id gives null.
        return new Select().from(Geofences.class).where("_id = ?", id).where("active = ?", true).executeSingle();
    }

    public static Geofences findOrCreate(Long id)
    {
        // A null or negative id gives a fresh unsaved object. Because getWithID filters on active,
        // so does an existing inactive row: with row 5 inactive, findOrCreate(5L) returns a new
        // Geofences, not row 5.
        if(id == null || id < 0)
        {
            return new Geofences();
        }
        else
        {
            Geofences a = Geofences.getWithID(id);
            if(a == null)
            {
                a = new Geofences();
            }
            return a;
        }
    }

    public static Geofences getWithReminder(Reminder reminder)
    {
        Geofences g;
        // Through findOrCreate, a reminder with an alarm location always yields a non-null object,
        // unsaved when no geofence row exists yet.
        AlarmLocations al = reminder.alarmLocation();

        if(al == null)
        {
            if(DebugConfig.debugFlags.isEnabled()) { ReminderLogger.debug("al is null"); }
            g = null;
        }
        else
            g = Geofences.findOrCreate(al);

        return g;
    }

    public static Geofences getWithReminderID(long reminder_id)
    {
        Geofences g;
        // Same as getWithReminder, but the reminder is loaded by id first; null when either the
        // reminder or its alarm location is missing.
        Reminder r = Reminder.getWithID(reminder_id);

        if(r == null)
        {
            if(DebugConfig.debugFlags.isEnabled()) { ReminderLogger.debug("r is null"); }
            g = null;
        }
        else
        {
            AlarmLocations al = r.alarmLocation();

            if(al == null)
            {
                if(DebugConfig.debugFlags.isEnabled()) { ReminderLogger.debug("al is null"); }
                g = null;
            }
            else
                g = Geofences.findOrCreate(al);
        }

        return g;
    }

    public static Geofences findOrCreate(AlarmLocations alarmLocations)
    {
        // Example: an alarm location with id -1 gives a new object linked to it without any query.
        // A saved one looks up its row, and when none is found a new unsaved object linked to it
        // is returned.
        if(alarmLocations == null || alarmLocations.getId() < 0)
        {
            Geofences a = new Geofences();
            a.alarmLocations = alarmLocations;
            return a;
        }
        else
        {
            Geofences a = getWithAlarmLocations(alarmLocations);
            if(a == null)
            {
                a = new Geofences();
                a.alarmLocations = alarmLocations;
            }
            return a;
        }
    }

    public static Geofences getWithAlarmLocationsID(long alarmLocationID)
    {
        // Unlike getWithAlarmLocations, this lookup matches only active rows.
        return new Select().from(Geofences.class).where(ALARM_LOCATIONS + " = ?", alarmLocationID).where("active = ?", true).executeSingle();
    }

    public static Geofences getWithAlarmLocations(AlarmLocations alarmLocations)
    {
        // No active filter; alarmLocations must not be null, and the result is null when no row
        // matches.
        return new Select().from(Geofences.class).where(ALARM_LOCATIONS + " = ?", alarmLocations.getId()).executeSingle();
    }

    /**
     * The IN list text comes from placeholders(g) and its arguments from values(g); there is no
     * active filter, and the highest id comes first.
     */
    public static List<Geofences> getWithIDs(Iterable g)
    {
        return new Select()
                .from(Geofences.class)
                .where("_id in (" + placeholders(g) + ")", values(g))
                .orderBy("_id DESC")
                .execute();
    }

    public static List<Geofences> getAll()
    {
        return new Select().from(Geofences.class).orderBy("_id DESC").execute();
    }

    public static List<Geofences> getWithIDs(Iterable g, Boolean isActive)
    {
        // Same as the two-argument form, but restricted to rows whose active flag equals isActive.
        return new Select()
                .from(Geofences.class)
                .where("active = ?", isActive)
                .where("_id in (" + placeholders(g) + ")", values(g))
                .orderBy("_id DESC")
                .execute();
    }

    /**
     * orderBy is inserted into the query as given, so it must be a valid ORDER BY expression such
     * as "_id DESC".
     */
    public static List<Geofences> getWithIDs(Iterable g, Boolean isActive, String orderBy)
    {
        return new Select()
                .from(Geofences.class)
                .where("active = ?", isActive)
                .where("_id in (" + placeholders(g) + ")", values(g))
                .orderBy(orderBy)
                .execute();
    }

    /**
     * Rows are matched without the active filter, so inactive ones are deleted too; the system
     * fences are not removed.
     */
    public static void remove(ArrayList g)
    {
        List<Geofences> geofences = Geofences.getWithIDs(g);

        for(Geofences gs : geofences)
        {
            gs.remove();
        }
    }

    public static Geofences disable(long id)
    {
        // getWithID matches only active rows, so an already inactive row returns null and is left
        // unchanged.
        Geofences g = getWithID(id);

        if(g == null)
        {
            return null;
        }
        else
        {
            g.active = false;
            g.save();
            return g;
        }
    }

    public static Geofences enable(long id)
    {
        // As getWithID finds active rows only, an inactive row can't be enabled this way and null
        // comes back; an active row is saved again unchanged. Neither enable nor disable touches
        // the system fence.
        Geofences g = getWithID(id);

        if(g == null)
        {
            return null;
        }
        else
        {
            g.active = true;
            g.save();
            return g;
        }
    }

    public static boolean delete(long id)
    {
        // Returns true whether or not a row matched; no system fence is removed.
        new Delete().from(Geofences.class).where("_id = ?", id).execute();
        return true;
    }

    public static void cancelFence(Context c, long reminderID)
    {
        // The boolean from clearFence is dropped. Because getWithReminderID goes through
        // findOrCreate, an alarm location with no saved row still gives an object, and its
        // clearFence still removes the system fence for that alarm location.
        Geofences g = getWithReminderID(reminderID);

        if(g == null)
        {
            if(DebugConfig.debugFlags.isEnabled()) { ReminderLogger.debug("g is null"); }
        }
        else
            g.clearFence(c);
    }

    public static void cancelFence(Context c, Reminder reminder)
    {
        // Same as the id form, but starting from a Reminder that is already loaded.
        Geofences g = getWithReminder(reminder);

        if(g == null)
        {
            if(DebugConfig.debugFlags.isEnabled()) { ReminderLogger.debug("g is null"); }
        }
        else
            g.clearFence(c);
    }
}
