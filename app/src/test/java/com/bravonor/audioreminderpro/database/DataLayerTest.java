/*
 * Exercises the reminder models directly against the database, with no screens. Tests save
 * reminders together with their option, repeat, tag, category and location rows. They read these
 * back through the model queries, check that deletes cascade, and check how repeatOrDisable moves
 * a fired reminder's time or turns it off. ids and laterToday turn query results and clock time
 * into values the assertions can compare.
 */
package com.bravonor.audioreminderpro.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.bravonor.audioreminderpro.database.models.AlarmLocations;
import com.bravonor.audioreminderpro.database.models.Categories;
import com.bravonor.audioreminderpro.database.models.Locations;
import com.bravonor.audioreminderpro.database.models.Reminder;
import com.bravonor.audioreminderpro.database.models.ReminderCategories;
import com.bravonor.audioreminderpro.database.models.ReminderOptions;
import com.bravonor.audioreminderpro.database.models.ReminderRepeats;
import com.bravonor.audioreminderpro.database.models.ReminderTags;
import com.bravonor.audioreminderpro.database.models.Tags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Keeps the query's order, so list equality also checks order.
     */
    private static List<Long> ids(List<Reminder> reminders) {
        List<Long> ids = new ArrayList<>();
        for (Reminder reminder : reminders) {
            ids.add(reminder.getId());
        }
        return ids;
    }

    /** A time later today, so the widget's today query holds it. */
    private static long laterToday() {
        // end is today at 23:59:00, with the current millisecond left in place.
        Calendar end = Calendar.getInstance();
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 0);
        long now = System.currentTimeMillis();
        // Returns the midpoint between now and end. At 20:00 it gives about 21:59:30. After
        // 23:59:00 the difference is negative, so the result falls slightly before now but is
        // still today.
        return now + (end.getTimeInMillis() - now) / 2;
    }

    @Test
    public void reminderWithItsRowsIsFoundByTheListAndWidgetAndDeletedWithThem() {
        // Repeats every DAY, and gets options, a weekly rule and a "shopping" tag, so the cascade
        // below has rows in every linked table.
        Reminder reminder = new Reminder(laterToday(), "Milk", DAY);
        reminder.save();
        ReminderOptions.findOrCreate(context, reminder, true, false, true).save();
        new ReminderRepeats(reminder, "FREQ=WEEKLY;BYDAY=MO").save();
        ReminderTags.findOrCreate(reminder, Tags.findOrCreate("shopping"), true);
        // Two days out, so it stays in the filtered list but falls outside today's widget query.
        Reminder tomorrow = new Reminder(System.currentTimeMillis() + 2 * DAY, "Bread");
        tomorrow.save();

        // containsAll allows other rows in this result. The widget check below demands exactly the
        // one reminder.
        assertTrue(ids(Reminder.getWithBitFilter(8, null)).containsAll(Arrays.asList(reminder.getId(), tomorrow.getId())));
        assertEquals(Arrays.asList(reminder.getId()), ids(Reminder.getWidgetTodayActive(context, true)));
        Reminder loaded = Reminder.getWithID(reminder.getId());
        assertEquals("Milk", loaded.name);
        assertEquals(reminder.time, loaded.time);
        assertEquals(Long.valueOf(DAY), loaded.repeat);
        assertTrue(ReminderOptions.get(loaded).autoPlay);
        assertEquals("FREQ=WEEKLY;BYDAY=MO", ReminderRepeats.getWithReminder(loaded).rrule);
        assertEquals("shopping", ReminderTags.getWithReminder(loaded).get(0).tag.tag);

        // Deleting through the loaded copy must remove the option, repeat and tag rows and keep
        // the other reminder. The later lookups pass the original object, which has the same id.
        loaded.deleteAndCascade(context);
        assertNull(Reminder.getWithID(reminder.getId()));
        assertNull(ReminderOptions.get(reminder));
        assertNull(ReminderRepeats.getWithReminder(reminder));
        assertTrue(ReminderTags.getWithReminder(reminder).isEmpty());
        assertNotNull(Reminder.getWithID(tomorrow.getId()));
    }

    @Test
    public void repeatsMoveTheReminderOnAndAOneOffIsDisabled() {
        // One second in the past, as if the alarm had just fired.
        long fired = System.currentTimeMillis() - 1000;
        Reminder hourly = new Reminder(fired, "Water", 60L * 60 * 1000);
        hourly.save();
        hourly.repeatOrDisable(context);
        // Moves exactly one hour from the fired time, not from now: fired + 3,600,000 ms. The
        // reminder stays active and an alarm is scheduled.
        assertEquals(fired + 60L * 60 * 1000, Reminder.getWithID(hourly.getId()).getTimeMillis());
        assertTrue(Reminder.getWithID(hourly.getId()).active);
        assertNotNull(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

        // -1 is checked against Calendar.add of one year, not a fixed count of milliseconds.
        Reminder yearly = new Reminder(fired, "Birthday", -1L);
        yearly.save();
        yearly.repeatOrDisable(context);
        Calendar nextYear = Calendar.getInstance();
        nextYear.setTimeInMillis(fired);
        nextYear.add(Calendar.YEAR, 1);
        assertEquals(nextYear.getTimeInMillis(), Reminder.getWithID(yearly.getId()).getTimeMillis());

        // -2 follows the saved rule: FREQ=DAILY;INTERVAL=2 moves the time two calendar days on.
        Reminder custom = new Reminder(fired, "Gym", -2L);
        custom.save();
        new ReminderRepeats(custom, "FREQ=DAILY;INTERVAL=2").save();
        custom.repeatOrDisable(context);
        Calendar inTwoDays = Calendar.getInstance();
        inTwoDays.setTimeInMillis(fired);
        inTwoDays.add(Calendar.DAY_OF_MONTH, 2);
        assertEquals(inTwoDays.getTimeInMillis(), Reminder.getWithID(custom.getId()).getTimeMillis());

        // A repeat of 0 does not move the time. The reminder is left inactive instead.
        Reminder once = new Reminder(fired, "Call back", 0L);
        once.save();
        once.repeatOrDisable(context);
        assertFalse(Reminder.getWithID(once.getId()).active);
    }

    @Test
    public void severalIdsQueryFindsEveryId() {
        List<Long> ids = new ArrayList<>();
        for (String name : new String[]{"a", "b", "c"}) {
            Reminder reminder = new Reminder(System.currentTimeMillis() + DAY, name);
            reminder.save();
            ids.add(reminder.getId());
        }
        // Both overloads must return all three ids. The second overload's extra arguments do not
        // narrow the result here.
        assertEquals(3, Reminder.getWithIDs(ids).size());
        assertEquals(3, Reminder.getWithIDs(ids, true, "_id", false).size());
        // No row has this id. The test passes only if removing it does not throw.
        Reminder.remove(context, -5L);
    }

    @Test
    public void linksAndCountsAndOptionsKeepTheirValues() {
        Reminder reminder = new Reminder(System.currentTimeMillis() + DAY, "Keys");
        reminder.save();
        Categories category = new Categories();
        category.save();
        ReminderCategories link = new ReminderCategories();
        link.reminder = reminder;
        link.category = category;
        // Saved inactive so enable can be seen switching it on. enable returns the updated link.
        link.active = false;
        link.save();
        assertTrue(ReminderCategories.enable(link.getId()).active);
        // With one link in the table, the first count entry is this reminder and this category.
        assertEquals(reminder.getId(), ReminderCategories.getReminderCount().get(0).reminder.getId());
        assertEquals(category.getId(), ReminderCategories.getCategoriesCount().get(0).category.getId());

        Locations place = new Locations("Home", "", "", "", "", "", "", 0.0, 0.0);
        place.save();
        AlarmLocations.findOrCreate(null, reminder, place, 300.0, 0, 0).save();
        // A second trigger on the same place, tied to an unsaved reminder, makes the place's count
        // 2.
        AlarmLocations.findOrCreate(null, new Reminder(), place, 300.0, 0, 0).save();
        assertNull(Locations.getWithID(place.getId()).latitude);
        assertEquals(Integer.valueOf(2), AlarmLocations.getLocationCountList().get(0).tmpCount);
        Locations office = new Locations("Office", "", "", "", "", "", "", 0.0, 0.0);
        office.save();
        // Called on place but given only office's id. The id list decides what is removed, so
        // place remains.
        place.removeAndCascadeWithIDs(new Long[]{office.getId()});
        assertNull(Locations.getWithID(office.getId()));
        assertNotNull(Locations.getWithID(place.getId()));

        assertFalse(new ReminderOptions(reminder, false, true, true).popup);
        assertFalse(ReminderOptions.findOrCreate(context, new Reminder(), false, true, false).popup);
        Reminder timeless = new Reminder();
        timeless.time = null;
        // With no time there is nothing to step from, so no next occurrence is returned.
        assertNull(new ReminderRepeats(timeless, "FREQ=DAILY").setNextOccurance(context, false));
    }
}
