/*
 * Shows saved locations in a list fragment, or search results when it is started with a search
 * intent, and passes a chosen location back to its caller. Picking a row opens
 * LocationsDetailActivity for a result with request code 101. When that activity returns
 * RESULT_OK, its "lid" extra is read and sent back to this activity's caller under the same key.
 * searchActive marks the search-results mode and keeps a further search from opening on top of it.
 */
package com.bravonor.audioreminderpro.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.g.DebugConfig.Flags;
import com.bravonor.audioreminderpro.fragments.LocationsListFragment;
import com.bravonor.audioreminderpro.main.ReminderUtils;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.crashlytics.android.Crashlytics;

import java.io.Serializable;

public class LocationsActivity extends AppCompatActivity implements LocationsListFragment.LocationSelectionListener {
    /**
     * Set only when the activity is started with ACTION_SEARCH; onSearchRequested reads it.
     */
    private boolean searchActive = false;
    private boolean resultPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Flags.DebugFlags.isLoggingEnabled()) ReminderLogger.info("init");
        if (Flags.BuildFlags.isStrictModeEnabled()) {
            ReminderUtils.enableStrictMode();
        }
        super.onCreate(savedInstanceState);

        try {
            if (Flags.DebugFlags.isLoggingEnabled())
                ReminderLogger.info("testing action from activity:" + getIntent().getAction());
            if ("com.bravonor.audioreminderpro.actions.record".equals(getIntent().getAction())) {
                if (Flags.DebugFlags.isLoggingEnabled()) ReminderLogger.info("is action_record");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
        setContentView(R.layout.activity_locations_list);
        if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
            if (Flags.DebugFlags.isLoggingEnabled()) ReminderLogger.info("search action");
            String query = getIntent().getStringExtra(SearchManager.QUERY);
            // The list fragment comes from the layout, so this lookup only finds it after
            // setContentView above.
            LocationsListFragment listFragment = (LocationsListFragment) getSupportFragmentManager().findFragmentById(R.id.locations_list);

            searchActive = true;
            listFragment.search(query);
            // The title includes the query, for example "Search for" plus the typed text,
            // formatted by the search_for_s string.
            setTitle(getString(R.string.search_for_s, query));
        } else {
            if (Flags.DebugFlags.isLoggingEnabled()) ReminderLogger.info("not search action");
            setTitle(R.string.saved_locations);
        }
    }

    @Override
    public void openLocationDetail(Uri locationsUri) {
        if (Flags.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.info("init with locationsUri:" + locationsUri);
        }
        // The detail screen gets this activity's action, so it is started the same way for search
        // and for the normal list.
        Intent intent = new Intent(this, LocationsDetailActivity.class).setAction(getIntent().getAction());
        intent.setData(locationsUri);
        // Request code 101 must match the check in onActivityResult, or the chosen location is
        // never returned.
        startActivityForResult(intent, 101);
    }

    @Override
    public void onListEvent() {
        if (Flags.DebugFlags.isLoggingEnabled()) ReminderLogger.info("init");
    }

    @Override
    public boolean onSearchRequested() {
        if (Flags.DebugFlags.isLoggingEnabled()) ReminderLogger.info("init");
        // While search results are shown, this returns false and declines to open another search;
        // otherwise the default search behaviour runs.
        return (searchActive) ? false : super.onSearchRequested();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (Flags.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("init with requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + intent);
        }

        if (requestCode == 101) {
            ReminderLogger.verbose("is detail");
            if (resultCode == RESULT_OK) {
                ReminderLogger.verbose("is ok");
                // Boxed as Long: it is -1 when the extra is missing, and it stays null when
                // reading the intent throws and the exception is caught.
                Long lid = null;
                try {
                    lid = intent.getLongExtra("lid", -1L);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }
                ReminderLogger.verbose("lid:" + lid);
                // Forwards the id even when it is -1 or null; this method does not check it.
                returnLocationResult(lid);
            }
        }
    }

    private void returnLocationResult(Serializable lid) {
        if (Flags.DebugFlags.isLoggingEnabled()) ReminderLogger.debug("init with lid:" + lid);
        new Geocoder(this, Resources.getSystem().getConfiguration().locale);
        Intent intent = new Intent();
        intent.putExtra("lid", lid);
        setResult(RESULT_OK, intent);
        // On Lollipop and newer, the activity finishes after its exit transition; older versions
        // finish at once.
        if (ReminderUtils.isLollipopOrNewer()) {
            supportFinishAfterTransition();
        } else {
            finish();
        }

    }
}
