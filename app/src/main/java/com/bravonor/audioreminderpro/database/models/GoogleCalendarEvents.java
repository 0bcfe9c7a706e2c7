/*
 * Links a Reminder row to a calendar event id in the google_calendar_events table, with static
 * lookups by row id, by reminder and by event id, plus a list of all rows and a delete by id. The
 * reminder column is declared with cascading update and delete, and each event id may appear in
 * only one row.
 */
package com.bravonor.audioreminderpro.database.models;

import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.annotation.Table;
import com.activeandroid.sebbia.query.Delete;
import com.activeandroid.sebbia.query.Select;

import java.util.List;

@Table(name = "google_calendar_events", id = "_id")
public class GoogleCalendarEvents extends ModelParent
{
    //Column names
    public static final String REMINDER = "reminder_id";
    public static final String EVENT = "event_id";

    //Table Elements
    @Column(name = REMINDER, onUpdate = Column.ForeignKeyAction.CASCADE, onDelete = Column.ForeignKeyAction.CASCADE, index = true)
    public Reminder reminder;

    /**
     * Unique with REPLACE on conflict: saving a row whose event id is already stored replaces the
     * old row instead of failing, so a lookup by event id finds at most one row.
     */
    @Column(name = EVENT, unique = true, notNull = true, onUniqueConflict = Column.ConflictAction.REPLACE, index = true)
    public Long event;

    @Override
    public String toString()
    {
        return "\n[TAGS _id:" + getId() + " reminder:" + reminder + " event:" + event + " created:" + created + " active:" + active + "]\n";
    }

    public static GoogleCalendarEvents getWithID(long id)
    {
        return new Select().from(GoogleCalendarEvents.class).where("_id = ?", id).executeSingle();
    }

    public static GoogleCalendarEvents getWithReminder(Reminder reminder)
    {
        // reminder must not be null; the result is null when no row matches.
        return new Select().from(GoogleCalendarEvents.class).where(REMINDER + " = ?", reminder.getId()).executeSingle();
    }

    public static GoogleCalendarEvents getWithEventId(long eventId)
    {
        return new Select().from(GoogleCalendarEvents.class).where(EVENT + " = ?", eventId).executeSingle();
    }

    public static List<GoogleCalendarEvents> getAll()
    {
        return new Select().from(GoogleCalendarEvents.class).orderBy("_id DESC").execute();
    }

    public static boolean delete(long id)
    {
        new Delete().from(GoogleCalendarEvents.class).where("_id = ?", id).execute();
        // Returns true whether or not a row with that id existed.
        return true;
    }
}
