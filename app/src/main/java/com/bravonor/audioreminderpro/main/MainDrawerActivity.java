/*
 * Hosts one section at a time in the container, either the reminders list or the donate page,
 * behind a toolbar and a navigation drawer. openSection swaps the fragment and records the
 * section, which survives recreation through the saved state. A drawer pick opens a section
 * directly, starts a record screen for a result that is passed on to the list, or posts a
 * MainDrawerEvent. onEvent handles those events, the donate request among them, only between
 * onStart and onStop, while the activity is registered on the bus.
 */
package com.bravonor.audioreminderpro.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.activities.RecordActivity;
import com.bravonor.audioreminderpro.activities.RecordIntervalActivity;
import com.bravonor.audioreminderpro.activities.RecordScheduleActivity;
import com.bravonor.audioreminderpro.activities.SettingsActivity;
import com.bravonor.audioreminderpro.events.MainDrawerEvent;
import com.bravonor.audioreminderpro.fragments.AudioReminderFragment;
import com.bravonor.audioreminderpro.fragments.DonateFragment;
import com.bravonor.audioreminderpro.g.ARIntroActivity;

import de.greenrobot.event.EventBus;

/**
 * The launcher: a toolbar with its progress bar, the drawer, and the section it shows (the
 * reminders list, or the donate page). The drawer's entries open the sections, the record screens
 * and the settings.
 */
public class MainDrawerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        AudioReminderFragment.OnRecordFragmentInteractionListener, DonateFragment.OnDonateFragmentInteractionListener {
    /**
     * Section numbers, saved under "section" in the instance state.
     */
    public static final int SECTION_REMINDERS = 1;
    public static final int SECTION_DONATE = 2;

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private int section;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        // The toggle must hear drawer slides to animate its icon; syncState then matches the icon
        // to the drawer's current state.
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        ((NavigationView) findViewById(R.id.navigation)).setNavigationItemSelectedListener(this);
        if (savedInstanceState == null) {
            // On a fresh start the intro opens over the launcher, but only until it has been seen;
            // the list opens underneath so it is ready when the intro closes.
            if (!ARIntroActivity.wasShown(this)) {
                startActivity(new Intent(this, ARIntroActivity.class));
            }
            openSection(SECTION_REMINDERS);
        } else {
            // On recreation the fragment manager restores the fragment itself, so only the section
            // number is read back, defaulting to the list.
            section = savedInstanceState.getInt("section", SECTION_REMINDERS);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("section", section);
    }

    /** A search, an edit or a widget's request reaches the list through the activity's intent. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent() return this intent from now on; openSection then puts a new
        // list fragment in the container.
        setIntent(intent);
        openSection(SECTION_REMINDERS);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started, so bus events posted while stopped don't reach this
        // activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEvent(MainDrawerEvent event) {
        switch (event.action) {
            case MainDrawerEvent.ACTION_CHANGE_DRAWER_HAMBURGER:
                drawerToggle.setDrawerIndicatorEnabled(true);
                break;
            case MainDrawerEvent.ACTION_CHANGE_DRAWER_BACK:
                // false hides the drawer indicator, so the toggle shows its up indicator instead.
                drawerToggle.setDrawerIndicatorEnabled(false);
                break;
            case MainDrawerEvent.ACTION_INVALIDATE:
                supportInvalidateOptionsMenu();
                break;
            case MainDrawerEvent.ACTION_SHOW_DONATE:
                openSection(SECTION_DONATE);
                break;
            default:
                break;
        }
    }

    public void openSection(int section) {
        this.section = section;
        Fragment fragment = section == SECTION_DONATE ? new DonateFragment()
                : AudioReminderFragment.newInstance(0, MainDrawerActivity.class.getSimpleName());
        // commitAllowingStateLoss lets this run after the state was saved, for example from
        // onNewIntent, without throwing; such a change can be lost if the activity is then
        // recreated.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
        setTitle(section == SECTION_DONATE ? R.string.donate : R.string.app_name);
        supportInvalidateOptionsMenu();
    }

    /** Sends a message to the watch. */
    public void sendMessage(String path, String msg) {
        ((AudioReminderApplication) getApplication()).getEditionManager().sendMessage(path, msg);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);
        switch (item.getItemId()) {
            case R.id.nav_reminders:
                openSection(SECTION_REMINDERS);
                return true;
            case R.id.nav_donate:
                // Donate goes through the bus to onEvent rather than to openSection directly; it
                // is delivered because this activity is registered whenever its drawer can be
                // used.
                EventBus.getDefault().post(new MainDrawerEvent(MainDrawerEvent.ACTION_SHOW_DONATE));
                return true;
            case R.id.nav_record:
                // All three record screens share request code 6, which onActivityResult forwards
                // to the list.
                startActivityForResult(new Intent(this, RecordActivity.class), 6);
                return true;
            case R.id.nav_interval:
                startActivityForResult(new Intent(this, RecordIntervalActivity.class), 6);
                return true;
            case R.id.nav_schedule:
                startActivityForResult(new Intent(this, RecordScheduleActivity.class), 6);
                return true;
            case R.id.nav_settings:
                // Settings is started without a request code, so it returns no result here.
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer; other items get the
        // default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /** Results of the record screens (request 6) go on to the list. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // A result goes to the activity that called startActivityForResult, so the list only sees
        // it through this forward, and only when the list is the current fragment.
        if (requestCode == 6 && fragment instanceof AudioReminderFragment) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // Back first closes the drawer, then leaves donate for the list. Only then may it leave
        // the activity: when the container holds something other than the list, or when the list's
        // handleBackPressed returns true.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (section == SECTION_DONATE) {
            openSection(SECTION_REMINDERS);
        } else if (!(fragment instanceof AudioReminderFragment) || ((AudioReminderFragment) fragment).handleBackPressed()) {
            super.onBackPressed();
        }
    }
}
