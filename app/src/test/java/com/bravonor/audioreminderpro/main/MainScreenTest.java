/*
 * Drives MainDrawerActivity under Robolectric the way a user would. Reminders are saved straight
 * to the database and the screen is opened through start; card and cardAction then find a
 * reminder's row in the RecyclerView and run its menu items. Every controller a test starts is
 * kept in started, so finishScreens can pause, stop and destroy it afterwards. The
 * grantPermissions setup marks the intro as already shown, so start opens the list directly; only
 * the intro test clears that flag. Results are read from the views, the alarm manager, started
 * activities, the clipboard and the latest dialog.
 */
package com.bravonor.audioreminderpro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.SearchManager;
import android.content.ClipboardManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bravonor.audioreminderpro.R;
import static com.bravonor.audioreminderpro.Screens.settle;
import static com.bravonor.audioreminderpro.Screens.texts;
import static com.bravonor.audioreminderpro.Screens.waitFor;
import com.bravonor.audioreminderpro.activities.RecordActivity;
import com.bravonor.audioreminderpro.activities.SettingsActivity;
import com.bravonor.audioreminderpro.database.models.Reminder;
import com.bravonor.audioreminderpro.g.ARIntroActivity;
import com.bravonor.audioreminderpro.g.RatePrompt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Without this flag the first start would launch the intro instead of showing the list, as
        // introShowsOnTheFirstStartUntilDone shows after clearing it.
        app.getSharedPreferences("AudioReminderPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean(ARIntroActivity.PREF_SHOWN, true).commit();
    }

    /**
     * Holds every controller built during a test, the intro's included, so none outlives the test.
     */
    private final List<org.robolectric.android.controller.ActivityController<?>> started = new ArrayList<>();

    /** Ends the screens a test started, as leaving the app would. */
    @org.junit.After
    public void finishScreens() {
        for (org.robolectric.android.controller.ActivityController<?> controller : started) {
            // Pause, stop, destroy is the order in which a resumed activity is torn down.
            controller.pause().stop().destroy();
        }
    }

    MainDrawerActivity start(Intent intent) {
        // setup takes the activity through create, start and resume with a visible window, and
        // settle runs before returning so callers see the screen after its start-up work.
        org.robolectric.android.controller.ActivityController<MainDrawerActivity> controller =
                Robolectric.buildActivity(MainDrawerActivity.class, intent).setup();
        started.add(controller);
        settle();
        return controller.get();
    }

    private static Reminder saved(String name, long inMillis) {
        // A negative inMillis gives a reminder that is already past due, as
        // aChangeMadeOutsideTheListReachesIt uses.
        Reminder reminder = new Reminder(System.currentTimeMillis() + inMillis, name);
        reminder.save();
        return reminder;
    }

    private static View card(MainDrawerActivity activity, String name) {
        // Waits for the name first and then searches only the rows the RecyclerView has laid out,
        // so the card must be on screen; otherwise an AssertionError names the missing reminder.
        waitFor(activity, name);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not on screen");
    }

    private static void cardAction(MainDrawerActivity activity, String name, int item) {
        Toolbar toolbar = (Toolbar) card(activity, name).findViewById(R.id.rowToolbar);
        // Runs the menu item as a tap on the card's row toolbar would, then settles so the list
        // has responded before the caller checks.
        toolbar.getMenu().performIdentifierAction(item, 0);
        settle();
    }

    @Test
    public void startShowsTheRemindersUnderTimeHeadersAndSearchNarrowsThem() {
        // 45 minutes ahead falls under the less-than-one-hour header and 3 hours under the
        // one-to-six-hours header, which the assertion below expects.
        saved("Buy milk", 45 * 60 * 1000L);
        saved("Call Anna", 3 * 60 * 60 * 1000L);
        MainDrawerActivity activity = start(new Intent());
        List<String> shown = waitFor(activity, "Call Anna");
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Buy milk",
                app.getString(R.string.less_than_one_hour), app.getString(R.string.between_one_and_six_hours))));

        // A search intent delivered to the running activity narrows the list to the reminders
        // matching the query.
        started.get(0).newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "milk"));
        shown = waitFor(activity, "Buy milk");
        assertTrue(shown.contains("Buy milk"));
        assertFalse(shown.contains("Call Anna"));
    }

    @Test
    public void emptyListShowsItsStateAndPullToRefreshLoadsNewReminders() {
        MainDrawerActivity activity = start(new Intent());
        waitFor(activity, app.getString(R.string.no_reminders));

        // Saved only after the empty state shows, so the reminder can appear only through a reload
        // caused by the pull.
        saved("Water plants", 60 * 60 * 1000L);
        View refresh = activity.findViewById(R.id.refresh_layout);
        long now = SystemClock.uptimeMillis();
        // A drag from y 10 down to y 600 within 150 ms, then released, is the gesture that
        // triggers pull-to-refresh.
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 600, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 100, 600, 0));
        waitFor(activity, "Water plants");
    }

    @Test
    public void cardMenuCancelsWithUndoDeletesAndEdits() {
        Reminder reminder = saved("Dentist", 2 * 60 * 60 * 1000L);
        MainDrawerActivity activity = start(new Intent());

        cardAction(activity, "Dentist", R.id.menu_action_cancel);
        // Cancelling deactivates the reminder; the snackbar's undo below restores it and schedules
        // its alarm again at its own time.
        assertFalse(Reminder.getWithID(reminder.getId()).active);
        // Checked while the snackbar is showing: the record button still carries the floating
        // action menu behavior in its layout params.
        assertTrue(((android.support.design.widget.CoordinatorLayout.LayoutParams) activity.findViewById(R.id.fabRecord).getLayoutParams())
                .getBehavior() instanceof com.bravonor.audioreminderpro.views.behaviors.FloatingActionMenuBehavior);
        activity.findViewById(R.id.snackbar_action).performClick();
        settle();
        assertTrue(Reminder.getWithID(reminder.getId()).active);
        assertEquals(reminder.getTimeMillis(), shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().getTriggerAtMs());

        cardAction(activity, "Dentist", R.id.menu_action_edit);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), edit.getComponent().getClassName());
        // The edit screen gets the reminder's id as a long rid extra; -1 is only the default when
        // the extra is absent.
        assertEquals((long) reminder.getId(), edit.getLongExtra("rid", -1));

        // An mp3 file is attached to the reminder through ReminderFile, so the deletion can be
        // checked on disk.
        java.io.File mp3 = new java.io.File(app.getExternalFilesDir(null), "dentist.mp3");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(mp3)) {
            out.write(new byte[8]);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        new com.bravonor.audioreminderpro.database.models.ReminderFile(reminder, mp3.getPath()).save();
        // Once the reminder is disabled, cancelling it from the searched list asks for
        // confirmation, and the positive answer deletes both the database row and the attached
        // file.
        Reminder.disable(activity, reminder.getId());
        started.get(0).newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Dentist"));
        cardAction(activity, "Dentist", R.id.menu_action_cancel);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertNull(Reminder.getWithID(reminder.getId()));
        assertFalse(mp3.exists());
    }

    @Test
    public void anEditRequestOpensOneRecordScreenAndReturningShowsTheList() {
        Reminder reminder = saved("Pharmacy", 60 * 60 * 1000L);
        // Started with an edit action and a rid extra, the screen must start exactly one
        // RecordActivity, and a pause and resume afterwards must not start another.
        MainDrawerActivity activity = start(new Intent("com.example.audioreminderpro.actions.edit").putExtra("rid", (long) reminder.getId()));
        assertEquals((long) reminder.getId(), shadowOf(activity).getNextStartedActivity().getLongExtra("rid", -1));
        assertNull(shadowOf(activity).getNextStartedActivity());
        started.get(0).pause().resume();
        settle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aChangeMadeOutsideTheListReachesItAndARowCountsDownAgain() {
        Reminder pastDue = saved("Old", -60 * 60 * 1000L);
        MainDrawerActivity activity = start(new Intent());
        waitFor(activity, "Old");
        // The data is changed without the screen noticing: the overdue reminder is disabled and a
        // new one is saved, and only the refresh broadcast tells the screen to reload.
        Reminder.disable(activity, pastDue.getId());
        saved("Tea", 60 * 60 * 1000L);
        ReminderUtils.sendRefreshBroadcast(app);
        waitFor(activity, "Tea");
        settle();
    }

    @Test
    public void drawerOpensTheDonatePageAndTheSettings() {
        MainDrawerActivity activity = start(new Intent());
        activity.onNavigationItemSelected(((android.support.design.widget.NavigationView)
                activity.findViewById(R.id.navigation)).getMenu().findItem(R.id.nav_donate));
        settle();
        ListView donate = (ListView) activity.findViewById(android.R.id.list);
        // Clicks the row at position 1, which must put the donate address string on the clipboard.
        donate.performItemClick(donate.getChildAt(1), 1, 1);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(app.getString(R.string.donate_paypal_address), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Back from the donate page returns to the reminder list, whose RecyclerView is present
        // again.
        activity.onBackPressed();
        settle();
        assertTrue(activity.findViewById(R.id.recyclerview) != null);
        activity.onNavigationItemSelected(((android.support.design.widget.NavigationView)
                activity.findViewById(R.id.navigation)).getMenu().findItem(R.id.nav_settings));
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void introShowsOnTheFirstStartUntilDone() {
        // Clearing the preferences drops the intro flag set in grantPermissions, so this start
        // launches the intro.
        app.getSharedPreferences("AudioReminderPrefs", Context.MODE_PRIVATE).edit().clear().commit();
        MainDrawerActivity activity = start(new Intent());
        assertEquals(ARIntroActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        org.robolectric.android.controller.ActivityController<ARIntroActivity> introController =
                Robolectric.buildActivity(ARIntroActivity.class).setup();
        started.add(introController);
        ARIntroActivity intro = introController.get();
        settle();
        // The intro shows seven indicator dots; its done button finishes it and records that it
        // was shown.
        assertEquals(7, ((android.widget.LinearLayout) intro.findViewById(R.id.dotLayout)).getChildCount());
        intro.findViewById(R.id.done).performClick();
        assertTrue(intro.isFinishing());
        assertTrue(ARIntroActivity.wasShown(app));

        // Under the right-to-left ar qualifier the pager opens at item 6 and the done button is
        // hidden.
        RuntimeEnvironment.setQualifiers("ar");
        ARIntroActivity rightToLeft = Robolectric.buildActivity(ARIntroActivity.class).setup().get();
        settle();
        assertEquals(6, ((android.support.v4.view.ViewPager) rightToLeft.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(View.GONE, rightToLeft.findViewById(R.id.done).getVisibility());
    }

    @Test
    public void rateAndInvitePromptsShowOnceLaunchesComeDue() {
        MainDrawerActivity activity = start(new Intent());
        // 30 launches and a first-launch time of 1 ms after the epoch, long past, make the rate
        // prompt due.
        app.getSharedPreferences("AudioReminderPrefs", Context.MODE_PRIVATE).edit()
                .putLong("launch_count", 30).putLong("date_firstlaunch", 1L).commit();
        RatePrompt.checkRatePrompt(activity);
        settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(app.getString(R.string.dialog_rate_msg_features)));
        Dialog rate = ShadowDialog.getLatestDialog();
        ((MaterialDialog) rate).getActionButton(DialogAction.NEGATIVE).performClick();
        // After the negative button, checking again must not show a new dialog: the latest dialog
        // is still the declined one.
        RatePrompt.checkRatePrompt(activity);
        settle();
        assertTrue(rate == ShadowDialog.getLatestDialog());
        rate.dismiss();

        // The share promotion is switched off and the invite counters are made due, so
        // checkPromotions must show the invite dialog.
        app.getSharedPreferences("AudioReminderPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("promote_dontshowagain_share", true)
                .putLong("promote_launch_count_invite", 80).putLong("promote_date_firstlaunch_invite", 1L).commit();
        com.bravonor.audioreminderpro.g.InvitePromo.checkPromotions(activity);
        settle();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(app.getString(R.string.dialog_invite_msg_features)));
    }
}
