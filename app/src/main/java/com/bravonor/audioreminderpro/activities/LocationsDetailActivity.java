/*
 * Hosts a LocationsDetailFragment for the location URI in its intent. When the fragment reports a
 * chosen address, it returns that location's id as "lid" with RESULT_OK, which LocationsActivity
 * reads. The action bar's up button leaves through the parent activity instead and sets no result.
 */
package com.bravonor.audioreminderpro.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.g.DebugConfig.Flags;
import com.bravonor.audioreminderpro.database.models.Locations;
import com.bravonor.audioreminderpro.fragments.LocationsDetailFragment;
import com.bravonor.audioreminderpro.main.ReminderUtils;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.crashlytics.android.Crashlytics;

public class LocationsDetailActivity extends AppCompatActivity implements LocationsDetailFragment.AddressSelectedListener {

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Flags.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("init");
        }
        if (Flags.BuildFlags.isStrictModeEnabled()) {
            ReminderUtils.enableStrictMode();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locations_list_detail);
        if (null != getIntent()) {
            // The up arrow is enabled only on Honeycomb and newer, and only when an action bar
            // exists.
            if (ReminderUtils.isHoneycombOrNewer()) {
                try {
                    if (null != getSupportActionBar()) {
                        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }
            }
            Uri data = getIntent().getData();
            if (Flags.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("init with uri:" + data);
            }
            FragmentManager sfm = getSupportFragmentManager();
            FragmentTransaction ft = null;
            // The fragment is added only when none with this tag exists, so a recreated activity
            // does not stack a second copy over the one the FragmentManager restores.
            if (null == sfm.findFragmentByTag("LocationsDetailActivity")) {
                ft = sfm.beginTransaction();
                // The fragment fills the whole content area, on top of the inflated layout.
                ft.add(android.R.id.content, LocationsDetailFragment.newInstance(data), "LocationsDetailActivity");
                ft.commit();
            }
        } else {
            // With no intent there is no URI to show, so the activity closes at once.
            finish();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Leaves without setting a result, so a caller waiting on request code 101 gets
                // RESULT_CANCELED and reads no lid.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onAddressSelected(Locations l) {
        if (Flags.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("init with location:" + l);
        }
        Intent intent = new Intent();
        // The key "lid" must match the one LocationsActivity reads in onActivityResult.
        intent.putExtra("lid", l.getId());
        setResult(RESULT_OK, intent);
        finish();
    }
}
