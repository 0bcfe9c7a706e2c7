/*
 * Exercises the alarm path from a scheduled reminder to what the user sees. The helper due saves a
 * reminder with its options and a small recording file, and registers the media the shadow player
 * may open. ReminderUtils.scheduleReminder puts the alarm into AlarmManager, and fire replays that
 * alarm's saved intent into AlarmService. The tests then check the popup, notifications and their
 * actions, snoozes through the receiver, the alarm stream volume, the ping fallback and
 * rescheduling at boot. Settings are written into the AudioReminderPrefs preferences before the
 * screens or receivers read them.
 */
package com.bravonor.audioreminderpro.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.TextView;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.activities.AlarmPopup;
import com.bravonor.audioreminderpro.database.models.Reminder;
import com.bravonor.audioreminderpro.database.models.ReminderOptions;
import com.bravonor.audioreminderpro.main.ReminderUtils;
import com.bravonor.audioreminderpro.receivers.ReminderAudioReceiver;
import com.bravonor.audioreminderpro.receivers.Resetter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private static final long MINUTE = 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's AlarmManager, read by fire and by the boot test to see which alarms are
     * pending.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** A saved reminder due in a minute, with its recording on storage. */
    private Reminder due(String name, long repeat, boolean popup, boolean notify) throws IOException {
        return due(name, repeat, popup, notify, MINUTE);
    }

    private Reminder due(String name, long repeat, boolean popup, boolean notify, long inMillis) throws IOException {
        // repeat is passed straight to the Reminder; the daily test gives one day in milliseconds,
        // the others 0.
        Reminder reminder = new Reminder(System.currentTimeMillis() + inMillis, name, repeat);
        reminder.save();
        // The options record whether the reminder shows a popup and a notification; the last flag
        // is true in every test here.
        ReminderOptions.findOrCreate(app, reminder, popup, notify, true).save();
        File file = reminder.getReminderFile();
        // mkdirs lets the write succeed when the recording folder does not exist yet; the file
        // gets 64 zero bytes.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        // The shadow player only accepts data sources it has media info for, so the recording is
        // registered both as a path and as a file Uri with a 500 ms duration, and the default
        // notification sound with 200 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(file)), new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo(200, 0));
        return reminder;
    }

    /** Fires the alarm AlarmManager holds for the reminder, as the system does at its time. */
    private void fire(Reminder reminder) {
        // Takes the earliest pending alarm and requires it to be this reminder's at its exact
        // time, so a wrong schedule fails here rather than later.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(reminder.getTimeMillis(), alarm.getTriggerAtMs());
        // The PendingIntent's saved intent is the one the system would deliver; starting
        // AlarmService with it and idling the main looper runs the alarm's work before fire
        // returns.
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    private Reminder reload(Reminder reminder) {
        return Reminder.getWithID(reminder.getId());
    }

    @Test
    public void alarmShowsThePopupAndANotificationWithThreeActionsAndMovesARepeatOn() throws IOException {
        Reminder reminder = due("Pills", 0L, true, true);
        // Due one second ago with a one-day repeat; after firing, its stored time must be exactly
        // one day later, so T - 1000 becomes T - 1000 + 86400000.
        Reminder daily = due("Walk", 24 * 60 * MINUTE, false, true, -1000L);
        ReminderUtils.scheduleReminder(app, reminder);
        fire(reminder);

        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmPopup.class.getName(), popup.getComponent().getClassName());
        // The popup gets the reminder id as an int audioID extra, and the notification is posted
        // under the same id.
        assertEquals(reminder.getId().intValue(), popup.getIntExtra("audioID", -1));
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(reminder.getId().intValue());
        assertEquals(3, notification.actions.length);
        // The first of the three actions is the snooze, recognised by the suffix of its intent
        // action.
        assertTrue(shadowOf(notification.actions[0].actionIntent).getSavedIntent().getAction().endsWith("audio.snooze"));

        long dailyTime = daily.getTimeMillis();
        ReminderUtils.scheduleReminder(app, daily);
        fire(daily);
        assertEquals(dailyTime + 24 * 60 * MINUTE, reload(daily).getTimeMillis());
    }

    @Test
    public void popupSnoozesByTheSettingAndTheCloseBroadcastClosesIt() throws IOException {
        // Amount 20 with unit 0 must move the reminder by 20 minutes, so its new time lies between
        // the clock before the click plus 20 minutes and the clock after it plus 20 minutes.
        app.getSharedPreferences("AudioReminderPrefs", Context.MODE_PRIVATE).edit()
                .putInt("settings_snooze_amount", 20).putInt("settings_snooze_unit", 0).commit();
        Reminder reminder = due("Oven", 0L, true, false);
        AlarmPopup popup = Robolectric.buildActivity(AlarmPopup.class,
                new Intent(app, AlarmPopup.class).putExtra("audioID", reminder.getId().intValue())).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(com.bravonor.audioreminderpro.Screens.texts(popup).contains("Oven"));

        long before = System.currentTimeMillis();
        popup.findViewById(R.id.menu_actionview_snooze).performClick();
        long snoozed = reload(reminder).getTimeMillis();
        assertTrue(snoozed >= before + 20 * MINUTE && snoozed <= System.currentTimeMillis() + 20 * MINUTE);
        assertTrue(popup.isFinishing());

        AlarmPopup second = Robolectric.buildActivity(AlarmPopup.class,
                new Intent(app, AlarmPopup.class).putExtra("audioID", reminder.getId().intValue())).setup().get();
        // A second popup for the same reminder closes when the close broadcast names that
        // reminder's id as the notification id.
        app.sendBroadcast(new Intent("com.bravonor.audioreminderpro.activities.AlarmPopup.close")
                .putExtra("com.bravonor.audioreminderpro.audio.notificationID", reminder.getId()));
        ShadowLooper.idleMainLooper();
        assertTrue(second.isFinishing());
    }

    private AlarmPopup popup(Reminder reminder) {
        AlarmPopup popup = Robolectric.buildActivity(AlarmPopup.class,
                new Intent(app, AlarmPopup.class).putExtra("audioID", reminder.getId().intValue())).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return popup;
    }

    @Test
    public void aVolumeKeyStopsTheRepeatAndTheAlarmVolumeComesBackOnLeaving() throws IOException {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The alarm stream starts at 3; after 16 seconds the play button shows a number and the
        // stream is at its maximum, and leaving the popup puts it back to 3.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 3, 0);
        Reminder reminder = due("Tea", 0L, true, false);
        AlarmPopup popup = popup(reminder);
        TextView play = popup.findViewById(R.id.menu_actionview_play);
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
        assertTrue(play.getText().toString().matches("\\d+"));
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));

        // A volume-up key stops the repeat, so five seconds later the button reads play again
        // instead of a count.
        popup.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(app.getString(R.string.play), play.getText().toString());

        popup.onBackPressed();
        popup.onDestroy();
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void anUnplayablePingPlaysTheRecordingAndANewReminderGetsItsOwnTimeout() throws IOException {
        Uri ping = Uri.parse("content://media/none/ping");
        // Both the chosen ping and the default notification sound throw on open, yet the popup
        // must still show the count, so the recording plays without a ping.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, ping), new IOException("gone"));
        ShadowMediaPlayer.addException(DataSource.toDataSource(app,
                android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_NOTIFICATION)), new IOException("gone"));
        // Timeout setting 0 with silencing off; after 30 seconds a second reminder arrives through
        // onNewIntent, and 40 more seconds must not finish the popup, so the timeout counts from
        // the new reminder.
        app.getSharedPreferences("AudioReminderPrefs", Context.MODE_PRIVATE).edit().putString("settings_ping", ping.toString())
                .putInt("settings_popup_timeout", 0).putBoolean("settings_timeout_silences", false).commit();
        Reminder first = due("Post", 0L, true, false);
        AlarmPopup popup = popup(first);
        assertTrue(((TextView) popup.findViewById(R.id.menu_actionview_play)).getText().toString().matches("\\d+"));

        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        popup.onNewIntent(new Intent(app, AlarmPopup.class).putExtra("audioID", due("Parcel", 0L, true, false).getId().intValue()));
        ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
        assertFalse(popup.isFinishing());
    }

    @Test
    public void eachNotificationsSnoozeReachesTheReceiverForItsOwnReminder() throws IOException {
        // Amount 2 with unit 1 must delay by at least 120 minutes, so unit 1 counts the amount in
        // hours.
        app.getSharedPreferences("AudioReminderPrefs", Context.MODE_PRIVATE).edit()
                .putInt("settings_snooze_amount", 2).putInt("settings_snooze_unit", 1).commit();
        Reminder laundry = due("Laundry", 0L, false, true);
        Reminder bins = due("Bins", 0L, false, true);
        ReminderUtils.scheduleReminder(app, laundry);
        fire(laundry);
        ReminderUtils.scheduleReminder(app, bins);
        fire(bins);
        // Kept to prove that snoozing Laundry leaves Bins where it was.
        long binsTime = reload(bins).getTimeMillis();

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(laundry.getId().intValue());
        long before = System.currentTimeMillis();
        // The notification's snooze intent is handed straight to the receiver, as tapping it
        // would; afterwards the next pending alarm must be Laundry's new time.
        new ReminderAudioReceiver().onReceive(app, shadowOf(notification.actions[0].actionIntent).getSavedIntent());
        assertTrue(reload(laundry).getTimeMillis() >= before + 120 * MINUTE);
        assertEquals(binsTime, reload(bins).getTimeMillis());
        assertEquals(reload(laundry).getTimeMillis(), alarms.getNextScheduledAlarm().getTriggerAtMs());

        new ReminderAudioReceiver().onReceive(app, new Intent("com.bravonor.audioreminderpro.audio.cancel.reminder")
                .putExtra("reminderID", laundry.getId()));
        assertFalse(reload(laundry).active);
    }

    @Test
    public void aListOfNotificationOnlyRemindersNotifiesEachAndALongIdOpensThePopup() throws IOException {
        Reminder laundry = due("Laundry", 0L, false, true);
        Reminder bins = due("Bins", 0L, false, true);
        // A list of ids in audioIDs must post a notification for each notification-only reminder;
        // the second one is checked here.
        Robolectric.buildService(AlarmService.class, new Intent(app, AlarmService.class).putIntegerArrayListExtra("audioIDs",
                new ArrayList<>(Arrays.asList(laundry.getId().intValue(), bins.getId().intValue())))).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(manager).getNotification(bins.getId().intValue()));

        Reminder oven = due("Oven", 0L, true, false);
        // Here audioID goes in as the Long that getId returns, yet the popup must still be started
        // with it as an int extra.
        Robolectric.buildService(AlarmService.class, new Intent(app, AlarmService.class).putExtra("audioID", oven.getId())).create().startCommand(0, 1);
        assertEquals(oven.getId().intValue(), shadowOf(app).getNextStartedActivity().getIntExtra("audioID", -1));
    }

    @Test
    public void bootSchedulesTheActiveRemindersAgain() throws IOException {
        Reminder first = due("One", 0L, true, false);
        Reminder second = due("Two", 0L, true, false);
        Reminder off = due("Off", 0L, true, false);
        // Of the three saved reminders one is disabled, so the boot receiver must leave exactly
        // two alarms pending.
        Reminder.disable(app, off.getId());
        new Resetter().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(2, alarms.getScheduledAlarms().size());
    }
}
