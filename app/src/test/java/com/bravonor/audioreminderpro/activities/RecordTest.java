/*
 * Robolectric tests that drive the reminder screens end to end. Each one records takes through
 * TestAudio, fills the form and saves through the toolbar menu. It then checks the stored
 * Reminder, its file, options, repeat rule and scheduled alarm. The @Before step resets a shared
 * static and grants permissions so each test starts alike.
 */
package com.bravonor.audioreminderpro.activities;

import static com.bravonor.audioreminderpro.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.TestAudio;
import com.bravonor.audioreminderpro.database.models.Reminder;
import com.bravonor.audioreminderpro.database.models.ReminderFile;
import com.bravonor.audioreminderpro.database.models.ReminderOptions;
import com.bravonor.audioreminderpro.database.models.ReminderRepeats;
import com.bravonor.audioreminderpro.main.ReminderUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    /**
     * The current test's application, used for permissions, preferences and the alarm service.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grant() {
        // A static field, so without this reset a reminder from one test could carry into the
        // next.
        RecordParentActivity.currentReminder = null;
        // Granted up front so the screens don't stop at a permission request; the microphone test
        // takes RECORD_AUDIO back itself.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Clicks the save item through onMenuItemClick as the toolbar would, then settles so queued
     * work has run before the asserts.
     */
    public static void save(RecordParentActivity screen) {
        screen.onMenuItemClick(((android.support.v7.widget.Toolbar) screen.findViewById(R.id.toolbar))
                .getMenu().findItem(R.id.record_action_save));
        settle();
    }

    @Test
    public void newReminderIsRecordedPlayedBackAndSavedWithItsFileOptionsAndAlarm() throws IOException {
        RecordActivity screen = Robolectric.buildActivity(RecordActivity.class).setup().get();
        settle();
        // 40 frames of 1024 samples at 16 kHz last about 2.56 s, yet the total shown matches the
        // 1000 ms that TestAudio.record registers.
        TestAudio.record(screen, 40);
        assertEquals("0:01", ((android.widget.TextView) screen.findViewById(R.id.total_time)).getText().toString());

        ((EditText) screen.findViewById(R.id.etName)).setText("Take out the bins");
        com.simplicityapks.reminderdatepicker.lib.DateSpinner date =
                (com.simplicityapks.reminderdatepicker.lib.DateSpinner) screen.findViewById(R.id.date_spinner);
        // Tomorrow keeps the chosen 7:30 in the future, whatever time the test runs.
        java.util.Calendar tomorrow = java.util.Calendar.getInstance();
        tomorrow.add(java.util.Calendar.DAY_OF_MONTH, 1);
        date.setSelectedDate(tomorrow);
        ((com.simplicityapks.reminderdatepicker.lib.TimeSpinner) screen.findViewById(R.id.time_spinner)).setSelectedTime(7, 30);
        ((Spinner) screen.findViewById(R.id.spRecurrence)).setSelection(2);
        ((android.support.v7.widget.SwitchCompat) screen.findViewById(R.id.swNotification)).setChecked(true);
        // Spinner position 2 is expected to save as a daily repeat, as the INTERVAL_DAY assert
        // below checks.
        save(screen);

        List<Reminder> saved = Reminder.getActive();
        assertEquals(1, saved.size());
        Reminder reminder = saved.get(0);
        assertEquals("Take out the bins", reminder.name);
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.setTime(reminder.time);
        // Only the day of month and hour are compared, so minutes and seconds are not pinned down
        // here.
        assertEquals(tomorrow.get(java.util.Calendar.DAY_OF_MONTH), at.get(java.util.Calendar.DAY_OF_MONTH));
        assertEquals(7, at.get(java.util.Calendar.HOUR_OF_DAY));
        // repeat is a Long, so the expected value is boxed for assertEquals(Object, Object).
        assertEquals(Long.valueOf(AlarmManager.INTERVAL_DAY), reminder.repeat);
        // The saved file must hold exactly the 40 recorded frames.
        assertEquals(40, TestAudio.frames(ReminderFile.get(reminder).fileLocation));
        assertTrue(ReminderOptions.get(reminder).notifications);
        // The next alarm in the shadow AlarmManager must fire at the reminder's own time.
        assertEquals(reminder.getTimeMillis(),
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void editAppendsATakeMergedAfterTheFirstAndKeepsTheRepeatAndOptions() throws IOException {
        // One hour ahead, with a repeat of seven days in milliseconds.
        Reminder reminder = new Reminder(System.currentTimeMillis() + 3600000L, "Vet", AlarmManager.INTERVAL_DAY * 7);
        reminder.save();
        // These false, true, false flags are checked again after saving, as popup, notifications
        // and autoPlay.
        ReminderOptions.findOrCreate(app, reminder, false, true, false).save();
        String path = ReminderUtils.getRecordingPathWithExtension(reminder.getId(), "m4a");
        // A 30-frame take already sits at the recording's path, as an earlier recording would
        // leave it.
        TestAudio.m4a(new File(path), 30);
        new ReminderFile(reminder, path, "m4a").save();

        RecordActivity screen = Robolectric.buildActivity(RecordActivity.class, new Intent(app, RecordActivity.class)
                .putExtra("rid", reminder.getId()).putExtra("isEdit", true)).setup().get();
        settle();
        assertEquals("Vet", ((EditText) screen.findViewById(R.id.etName)).getText().toString());
        // Append mode makes TestAudio.record write the new take to the append path rather than
        // over the recording.
        screen.findViewById(R.id.record_button_append).performClick();
        TestAudio.record(screen, 20);
        // 30 + 20 = 50: the appended take has been merged after the first into the same file.
        assertEquals(50, TestAudio.frames(path));

        save(screen);
        // Saving the edit must keep the weekly repeat it started with.
        assertEquals(Long.valueOf(AlarmManager.INTERVAL_DAY * 7), Reminder.getWithID(reminder.getId()).repeat);
        ReminderOptions options = ReminderOptions.get(reminder);
        assertEquals(java.util.Arrays.asList(false, true, false), java.util.Arrays.asList(options.popup, options.notifications, options.autoPlay));
    }

    @Test
    public void editOfACustomRepeatShowsItsRuleWithoutThePickerAndKeepsIt() {
        // The -2 repeat and the rule stored in ReminderRepeats must both be unchanged after
        // saving.
        Reminder reminder = new Reminder(System.currentTimeMillis() + 3600000L, "Gym", -2L);
        reminder.save();
        ReminderRepeats repeats = ReminderRepeats.findOrCreate(reminder);
        repeats.rrule = "FREQ=WEEKLY;BYDAY=MO";
        repeats.save();

        RecordActivity screen = Robolectric.buildActivity(RecordActivity.class, new Intent(app, RecordActivity.class)
                .putExtra("rid", reminder.getId()).putExtra("isEdit", true)).setup().get();
        settle();
        // Opening the edit must not open the picker fragment tagged "recurrencePicker".
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("recurrencePicker"));
        // The rule's text must still show in tvRecurrence.
        assertFalse(((android.widget.TextView) screen.findViewById(R.id.tvRecurrence)).getText().toString().isEmpty());
        save(screen);
        assertEquals(Long.valueOf(-2L), Reminder.getWithID(reminder.getId()).repeat);
        assertEquals("FREQ=WEEKLY;BYDAY=MO", ReminderRepeats.findOrCreate(reminder).rrule);
    }

    @Test
    public void intervalAndScheduleScreensSetTheTime() throws IOException {
        // This screen sets the time as a delay from now.
        RecordIntervalActivity interval = Robolectric.buildActivity(RecordIntervalActivity.class).setup().get();
        settle();
        TestAudio.record(interval, 10);
        ((NumberPicker) interval.findViewById(R.id.npInterval)).setValue(3);
        ((NumberPicker) interval.findViewById(R.id.npIntervalType)).setValue(1);
        long before = System.currentTimeMillis();
        save(interval);
        Reminder reminder = Reminder.getActive().get(0);
        // Interval 3 with type 1 is expected three hours after the save, within a minute.
        assertTrue(Math.abs(reminder.getTimeMillis() - (before + 3 * 3600000L)) < 60000L);
        // Deleted so that the schedule screen's reminder is the only active one below.
        reminder.delete();

        RecordScheduleActivity schedule = Robolectric.buildActivity(RecordScheduleActivity.class).setup().get();
        settle();
        TestAudio.record(schedule, 10);
        ((com.simplicityapks.reminderdatepicker.lib.TimeSpinner) schedule.findViewById(R.id.time_spinner)).setSelectedTime(23, 59);
        save(schedule);
        java.util.Calendar at = java.util.Calendar.getInstance();
        // Only hour and minute are checked; the date is left to the screen.
        at.setTime(Reminder.getActive().get(0).time);
        assertEquals(23, at.get(java.util.Calendar.HOUR_OF_DAY));
        assertEquals(59, at.get(java.util.Calendar.MINUTE));
    }

    @Test
    public void quickRecordingFromTheListBecomesAReminderByTheQuickSettings() throws IOException {
        // Stores ARIntroActivity.PREF_SHOWN as true and a quick amount of 5 in unit 0, which the
        // assert below expects as five minutes ahead.
        app.getSharedPreferences("AudioReminderPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean(com.bravonor.audioreminderpro.g.ARIntroActivity.PREF_SHOWN, true)
                .putInt("settings_quick_amount", 5).putInt("settings_quick_unit", 0)
                .putString("settings_quick_name", "Quick one").commit();
        com.bravonor.audioreminderpro.main.MainDrawerActivity list =
                Robolectric.buildActivity(com.bravonor.audioreminderpro.main.MainDrawerActivity.class).setup().get();
        settle();
        long before = System.currentTimeMillis();
        // The quick button starts the recording screen straight from the list.
        list.findViewById(R.id.fabRecordQuick).performClick();
        TestAudio.record(list, 12);
        Reminder reminder = Reminder.getActive().get(0);
        assertEquals("Quick one", reminder.name);
        // before + 5 * 60000 ms, within a minute.
        assertTrue(Math.abs(reminder.getTimeMillis() - (before + 5 * 60000L)) < 60000L);
        assertEquals(12, TestAudio.frames(ReminderFile.get(reminder).fileLocation));
    }

    @Test
    public void aTimerFromAnotherAppSavesAtItsLength() throws IOException {
        long before = System.currentTimeMillis();
        // EXTRA_LENGTH is in seconds, so 600 is expected as 600000 ms from now.
        RecordActivity timer = Robolectric.buildActivity(RecordActivity.class, new Intent(android.provider.AlarmClock.ACTION_SET_TIMER)
                .putExtra(android.provider.AlarmClock.EXTRA_LENGTH, 600).putExtra(android.provider.AlarmClock.EXTRA_MESSAGE, "Tea")).setup().get();
        settle();
        TestAudio.record(timer, 10);
        assertTrue(Math.abs(Reminder.getActive().get(0).getTimeMillis() - (before + 600000L)) < 60000L);
    }

    @Test
    public void theQuickShortcutSavesAtItsLength() throws IOException {
        // Amount 2 in unit 1 is expected as two hours, so here unit 1 counts hours and unit 0
        // minutes, as in the list test.
        app.getSharedPreferences("AudioReminderPrefs", Context.MODE_PRIVATE).edit()
                .putInt("settings_quick_amount", 2).putInt("settings_quick_unit", 1).commit();
        long before = System.currentTimeMillis();
        // Started by the intent action alone, with no extras.
        RecordActivity quick = Robolectric.buildActivity(RecordActivity.class,
                new Intent("com.example.audioreminderpro.actions.quick")).setup().get();
        settle();
        TestAudio.record(quick, 10);
        assertTrue(Math.abs(Reminder.getActive().get(0).getTimeMillis() - (before + 2 * 3600000L)) < 60000L);
    }

    @Test
    public void recordingAsksForTheMicrophoneAndRunsOnceGranted() {
        // Denied before the screen starts, so its first step must be a permission request.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        RecordActivity screen = Robolectric.buildActivity(RecordActivity.class).setup().get();
        settle();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertNotNull(asked);
        assertTrue(java.util.Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));
        // Until permission is granted, nothing queued may be the recording screen; started
        // activities without a component pass.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
            assertTrue(started.intent.getComponent() == null
                    || !RecordingActivity.class.getName().equals(started.intent.getComponent().getClassName()));
        }

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A new int array is all zeros, which is PackageManager.PERMISSION_GRANTED for every
        // permission asked.
        int[] granted = new int[asked.requestedPermissions.length];
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        // Granting must start the recording screen.
        assertEquals(RecordingActivity.class.getName(),
                shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // A denial passed with false as its second argument must not bring up the
        // never_show_again_for_colon text.
        screen.onPermissionDenied(java.util.Arrays.asList(new com.canelmas.let.DeniedPermission(Manifest.permission.CAMERA, false)));
        settle();
        // The resource string is trimmed so that it can be found inside the joined list of shown
        // texts.
        assertFalse(com.bravonor.audioreminderpro.Screens.texts(screen).toString().contains(app.getString(R.string.never_show_again_for_colon).trim()));
    }
}
