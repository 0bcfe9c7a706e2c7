/*
 * Robolectric tests that drive the app through its settings screen, home-screen widget, broadcast
 * receivers and test screen. They then check what ends up in the "AudioReminderPrefs" preferences
 * file, the database, the alarm manager or the application's broadcast log. Each test builds its
 * own activity, widget or receiver against the one application held in app and acts on it as a
 * user or the system would. Where the effect may still be queued, it calls settle() before
 * asserting. Any preference a screen reads when it is created is written before that screen is
 * built.
 */
package com.bravonor.audioreminderpro.widgets;

import static com.bravonor.audioreminderpro.Screens.settle;
import static com.bravonor.audioreminderpro.Screens.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.RemoteViewsService;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.TestAudio;
import com.bravonor.audioreminderpro.activities.RecordIntervalActivity;
import com.bravonor.audioreminderpro.activities.RecordTest;
import com.bravonor.audioreminderpro.activities.SettingsActivity;
import com.bravonor.audioreminderpro.activities.test.TestActivity;
import com.bravonor.audioreminderpro.database.models.Reminder;
import com.bravonor.audioreminderpro.receivers.NetworkChangeReceiver;
import com.bravonor.audioreminderpro.receivers.ReferrerReceiver;
import com.bravonor.audioreminderpro.views.preferences.TwinNumberPickerPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsWidgetAndSystemTest {
    /**
     * The Robolectric application: preferences, granted permissions and the sent-broadcast log are
     * all read through it, so every test sees the same ones.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Walks the view tree depth first and adds each NumberPicker in child-index order, so index 0
     * is the first wheel in the layout. A NumberPicker is itself a ViewGroup, but the first branch
     * stops the walk there, so views inside a picker are never searched. It returns out so the
     * caller can pass a fresh list inline.
     */
    private static List<NumberPicker> pickers(View view, List<NumberPicker> out) {
        if (view instanceof NumberPicker) {
            out.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                pickers(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    @SuppressWarnings("deprecation")
    public void snoozeTwinPickerWritesBothKeysAndShowsThemInItsSummary() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TwinNumberPickerPreference snooze = (TwinNumberPickerPreference) settings.findPreference("settings_snooze_amount");
        java.lang.reflect.Method show;
        try {
            // showDialog is protected in DialogPreference, so reflection with setAccessible is the
            // only way to open the dialog as a tap on the preference would.
            show = android.preference.DialogPreference.class.getDeclaredMethod("showDialog", android.os.Bundle.class);
            show.setAccessible(true);
            show.invoke(snooze, (Object) null);
        } catch (ReflectiveOperationException e) {
            // Turns the checked reflection failure into a test failure, so a renamed or missing
            // method fails loudly instead of being skipped.
            throw new AssertionError(e);
        }
        AlertDialog dialog = (AlertDialog) snooze.getDialog();
        List<NumberPicker> wheels = pickers(dialog.getWindow().getDecorView(), new ArrayList<NumberPicker>());
        // The first wheel is the amount (10) and the second is the unit index (1). The summary
        // check below shows that unit 1 is shown as "hours" by this preference.
        wheels.get(0).setValue(10);
        wheels.get(1).setValue(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        // The preference writes to the named "AudioReminderPrefs" file, not the default
        // preferences, so the keys must be read from there.
        android.content.SharedPreferences prefs = app.getSharedPreferences("AudioReminderPrefs", Context.MODE_PRIVATE);
        assertEquals(10, prefs.getInt("settings_snooze_amount", -1));
        assertEquals(1, prefs.getInt("settings_snooze_unit", -1));
        assertEquals("10 hours", snooze.getSummary().toString());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void reopenedSettingsShowTheRecordingLengthsLabel() {
        // The value is committed before the activity is built, because the screen reads it on
        // creation. The assertion pins stored value 3 to the label "2 minutes".
        app.getSharedPreferences("AudioReminderPrefs", Context.MODE_PRIVATE).edit().putInt("settings_record_length", 3).commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settle();
        assertTrue(texts(settings).contains("2 minutes"));
    }

    @Test
    public void widgetRefreshesAtTheChosenRateAndHearsAReminderSavedInTheApp() throws java.io.IOException {
        // Rate 1 is stored before the widget exists. The checks below expect it to mean 30
        // minutes: the label text, plus an alarm interval of 30 × 60000 = 1,800,000 ms.
        app.getSharedPreferences("AudioReminderPrefs", Context.MODE_PRIVATE).edit().putInt("settings_widget_refresh_rate", 1).commit();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widget = widgets.createWidget(ARWidgetListToday.class, R.layout.arwidget_list_today);
        // The expected label ends in a space, so the exact formatting of the refresh text is part
        // of the check.
        assertEquals(app.getString(R.string.next_refresh_colon) + " 30 minutes ",
                ((android.widget.TextView) widgets.getViewFor(widget).findViewById(R.id.widget_tvRefresh)).getText().toString());
        assertEquals(30 * 60000L, shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().getIntervalMs());

        // Granted before the recording screen is built, so it can go straight to recording instead
        // of asking for permissions.
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE);
        RecordIntervalActivity record = Robolectric.buildActivity(RecordIntervalActivity.class).setup().get();
        settle();
        TestAudio.record(record, 10);
        RecordTest.save(record);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the newest broadcast is checked. Saving must send the widget update last, and it
        // must carry the id of the widget created above.
        Intent update = sent.get(sent.size() - 1);
        assertEquals("com.bravonor.audioreminderpro.widget.ACTION_UPDATE", update.getAction());
        assertArrayEquals(new int[]{widget}, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
    }

    @Test
    public void widgetListsTodaysRemindersAndARowsDeleteCancelsIt() {
        Calendar late = Calendar.getInstance();
        // 23:58 keeps the reminder on today's date. The second reminder is exactly 24 h later, so
        // it falls on tomorrow and the list must hold only one row.
        late.set(Calendar.HOUR_OF_DAY, 23);
        late.set(Calendar.MINUTE, 58);
        Reminder today = new Reminder(late.getTimeInMillis(), "Lock the door");
        today.save();
        new Reminder(late.getTimeInMillis() + 24 * 3600000L, "Tomorrow's meeting").save();

        int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(ARWidgetListToday.class, R.layout.arwidget_list_today);
        RemoteViewsService service = Robolectric.setupService(ARWidgetListTodayService.class);
        RemoteViewsService.RemoteViewsFactory rows = service.onGetViewFactory(
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget));
        // onCreate and then onDataSetChanged are called in the order the widget host uses, before
        // getCount is read.
        rows.onCreate();
        rows.onDataSetChanged();
        assertEquals(1, rows.getCount());
        // A row's item id is the reminder's database id, which is what the delete extra below
        // hands back.
        assertEquals((long) today.getId(), rows.getItemId(0));

        // The delete request is the ACTION_MAIN broadcast with the row's id in EXTRA_ITEM_DELETE.
        // The reminder is expected to stay in the database but become inactive.
        new ARWidgetListToday().onReceive(app, new Intent("com.bravonor.audioreminderpro.widget.ACTION_MAIN")
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget)
                .putExtra("com.bravonor.audioreminderpro.widget.EXTRA_ITEM_DELETE", rows.getItemId(0)));
        assertFalse(Reminder.getWithID(today.getId()).active);
        // An intent with no action or extras must be ignored without throwing; that is the whole
        // check here.
        new ARWidgetListToday().onReceive(app, new Intent());
    }

    @Test
    public void eachWidgetsButtonsCarryItsOwnId() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Two widgets are created so that each refresh button's broadcast must carry its own
        // widget's id, not the id of whichever widget was set up first or last.
        int[] ids = widgets.createWidgets(ARWidgetListToday.class, R.layout.arwidget_list_today, 2);
        for (int id : ids) {
            widgets.getViewFor(id).findViewById(R.id.widgetBtnRefresh).performClick();
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            assertEquals(id, sent.get(sent.size() - 1).getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        }
    }

    @Test
    public void networkAndReferrerBroadcastsReachTheApp() {
        final List<Intent> heard = new ArrayList<>();
        BroadcastReceiver listener = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        };
        // The listener hears only these three local actions. The referrer action's name comes from
        // a string resource.
        IntentFilter filter = new IntentFilter("com.example.audioreminderpro.status.internet.down");
        filter.addAction("com.example.audioreminderpro.status.internet.up");
        filter.addAction(app.getString(R.string.audio_reminder_shortened_google_play));
        LocalBroadcastManager.getInstance(app).registerReceiver(listener, filter);

        // A bare CONNECTIVITY_ACTION with no extras is enough; the test accepts either the "up" or
        // the "down" rebroadcast.
        new NetworkChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        new ReferrerReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "invitation_id=abc"));
        settle();
        // Exactly two broadcasts means each receiver rebroadcasts locally once, network first and
        // referrer second, in the order they were called.
        assertEquals(2, heard.size());
        assertTrue(heard.get(0).getAction().startsWith("com.example.audioreminderpro.status.internet."));
        assertEquals("invitation_id=abc", heard.get(1).getStringExtra("referrer"));
    }

    @Test
    public void testScreenHostsTheRxFragment() {
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        // Passes only if the activity has put a fragment into R.id.content by the end of setup.
        assertNotNull(screen.getFragmentManager().findFragmentById(R.id.content));
    }
}
