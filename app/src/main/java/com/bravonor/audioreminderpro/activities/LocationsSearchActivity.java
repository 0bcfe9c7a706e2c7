/*
 * Lets the user type a place name, shows suggestions, and hands a chosen location back to the
 * screen that started it. LocationTracker feeds suggestion lists into predictionListener, which
 * rebuilds the dropdown adapter. Tapping a row passes its key to PlaceSearcher.searchPlaces
 * together with this activity, whose onLocationSelected keeps the received Locations in
 * selectedLocation. The use-address button saves that location and returns its id under "lid" with
 * RESULT_OK, or returns RESULT_CANCELED when nothing is selected or saving throws, and then
 * finishes. The two listeners are added in onCreate, removed in onPause and added again in
 * onResume.
 */
package com.bravonor.audioreminderpro.activities;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.database.models.Locations;
import com.bravonor.audioreminderpro.editions.LocationListeners;
import com.bravonor.audioreminderpro.editions.LocationTracker;
import com.bravonor.audioreminderpro.editions.PlaceSearcher;
import com.bravonor.audioreminderpro.editions.WearableConnector;
import com.bravonor.audioreminderpro.f.LabeledOption;
import com.bravonor.audioreminderpro.g.DebugConfig.LogFlags;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

public class LocationsSearchActivity extends AppCompatActivity implements
                                                               PlaceSearcher.OnLocationSelectedListener {


    /**
     * Holds this activity so the anonymous callback below can return it and build its adapter;
     * inside that callback a bare this would mean the callback itself.
     */
    LocationsSearchActivity activity;

    public AutoCompleteTextView autoCompleteView;
    /**
     * Stays null until onLocationSelected runs, and each later selection replaces the earlier one.
     * The use-address button returns RESULT_OK only when it is set.
     */
    Locations selectedLocation;
    // client used for place searches
    WearableConnector apiClient;
    final ArrayList<String> placeTexts = new ArrayList<>();

    final ArrayList<String> placeDescriptions = new ArrayList<>();

    // list of predictions from autocompletetextview
    final List<LabeledOption> predictions = new ArrayList<>();
    /**
     * Fetched once in onCreate from the application context. It is left null if getInstance
     * throws, which is why onResume checks it.
     */
    private LocationTracker locationService;
    private LocationListeners.LocationCallback locationListener;
    private LocationListeners.PlacesCallback predictionListener;
    /**
     * Handles a tap on a suggestion. Only the option's key goes on to the place search, along with
     * apiClient, so apiClient must already exist; onCreate creates it before any tap can arrive.
     */
    final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> aParent, final View aView,
                                final int aPos, final long aId) {
            if (LogFlags.isInitMethodsDetailed()) {
                ReminderLogger.debug("init with parent:" + aParent + " view:" + aView + " position:" + aPos
                                 + " id:" + aId);
            }
            // retrieve the corresponding prediction

            if (LogFlags.isInitMethodsDetailed()) {
                ReminderLogger.debug("predictions:" + predictions.toString());
            }
            // The tapped row's own item, from the adapter's filtered list.
            final LabeledOption prediction = (LabeledOption) aParent.getItemAtPosition(aPos);
            if (LogFlags.isInitMethodsDetailed()) {
                ReminderLogger.debug("at id:" + prediction);
            }
            if (LogFlags.isInitMethodsDetailed()) {
                ReminderLogger.debug("place id:" + prediction.key);
            }
            // search for the selected place
            PlaceSearcher.searchPlaces(LocationsSearchActivity.this, apiClient, prediction.key);
        }


    };

    @Override
    protected void onCreate(final Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        setContentView(R.layout.activity_locations_search);
        activity = this;

        // Looked up before the callback is built, because getSearchBox returns this view.
        // onPlacesResult checks it for null before setting an adapter.
        autoCompleteView = (AutoCompleteTextView) findViewById(R.id.autocomplete_places);
        autoCompleteView.setOnItemClickListener(itemClickListener);

        // Given to the tracker as its source of the activity and the search box, and as the
        // receiver of each new suggestion list.
        predictionListener = new LocationListeners.PlacesCallback() {
            @Override
            public Activity getActivity() {
                if (LogFlags.isInitMethodsDetailed()) {
                    ReminderLogger.debug("init");
                }
                return activity;
            }

            @Override
            public EditText getSearchBox() {
                if (LogFlags.isInitMethodsDetailed()) {
                    ReminderLogger.debug("init");
                }
                return autoCompleteView;
            }

            @Override
            public void onPlacesResult(final List<LabeledOption> autocompletePredictions) {
                if (LogFlags.isInitMethodsDetailed()) {
                    ReminderLogger.debug("init with autocompletePredictions:" + autocompletePredictions);
                }
                // Clearing first makes predictions mirror only the latest result, so an empty
                // result leaves it empty.
                predictions.clear();
                predictions.addAll(autocompletePredictions);
                if (autoCompleteView != null) {

                    if (LogFlags.isInitMethodsDetailed()) {
                        ReminderLogger.info("predictions:" + predictions);
                    }
                    // A new adapter is set for every result and is built on the incoming list.
                    // Because predictions keeps its own copy of the items, clearing predictions
                    // later does not empty the shown dropdown.
                    autoCompleteView.setAdapter(new ArrayAdapter<>(activity,
                                                                              android.R.layout.simple_list_item_1, autocompletePredictions));
                }
            }

        };
        // The outer try covers getting the tracker and adding the location listener. The inner try
        // lets that listener stay registered even if adding the places listener or starting
        // tracking fails. Either failure is logged, and onCreate still goes on to wire the button
        // and create apiClient.
        try {
            locationService = LocationTracker
                    .getInstance(getApplicationContext());

            locationListener = new LocationChangeListener();
            locationService.addLocationListener(locationListener);
            try {
                locationService.addPlacesListener(predictionListener);
                locationService.startTracking();
                locationService.startPlaceTracking();
            } catch (Exception aE) {
                aE.printStackTrace();
                Crashlytics.getInstance().core.logException(aE);
            }
        } catch (Exception aE) {
            aE.printStackTrace();
            Crashlytics.getInstance().core.logException(aE);
        }

        final LinearLayout useAddressButton = (LinearLayout) findViewById(R.id.button_use_address);

        useAddressButton.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("UnnecessaryReturnStatement")
            @Override
            public void onClick(final View view) {
                if (LogFlags.isInitMethodsDetailed()) {
                    ReminderLogger.info("init");
                }
                try {
                    // Nothing was picked, so the caller gets RESULT_CANCELED and no extra.
                    if (selectedLocation == null) {
                        if (LogFlags.isInitMethodsDetailed()) {
                            ReminderLogger.error("selectedLocation is null");
                        }
                        setResult(Activity.RESULT_CANCELED);
                    } else {
                        // Saved first, then its id is sent back in the result under the "lid"
                        // extra.
                        selectedLocation.save();
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("lid", selectedLocation.getId());
                        setResult(Activity.RESULT_OK, returnIntent);
                    }
                } catch (Exception aE) {
                    aE.printStackTrace();
                    Crashlytics.getInstance().core.logException(aE);
                    setResult(Activity.RESULT_CANCELED);
                    return;
                } finally {
                    // Runs on every path, including the return in the catch, so the screen always
                    // closes after a tap.
                    finish();
                }
            }
        });

        // apiClient is an instance field, so it is null on each onCreate. It is created here,
        // after the listeners are set up.
        if (apiClient == null) {
            if (LogFlags.isInitMethodsDetailed()) {
                ReminderLogger.debug("mApiClient is null. Creating");
            }

            apiClient = new WearableConnector(this);

        }
    }

    /**
     * Logs the given location
     *
     * @param aLocation - location
     */
    private static void logLocation(final Location aLocation) {

        if (LogFlags.isInitMethodsDetailed()) {
            ReminderLogger.debug(
                    "location:" + aLocation);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Adds back what onPause removed and stopped; adding a listener already there does nothing.
        if (locationService != null) {
            // Skipped when getInstance failed in onCreate. Only place tracking is restarted here;
            // startTracking is called once, in onCreate.
            locationService.addLocationListener(locationListener);
            locationService.addPlacesListener(predictionListener);
            locationService.startPlaceTracking();
        }
    }

    /**
     * Listeners are removed here and added again in onResume. Each removal has its own try so that
     * one failing does not skip the other.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            locationService.removePlacesListener(predictionListener);
        } catch (Exception aE) {
            aE.printStackTrace();
            Crashlytics.getInstance().core.logException(aE);
        }
        try {
            locationService.removeLocationListener(locationListener);
        } catch (Exception aE) {
            aE.printStackTrace();
            Crashlytics.getInstance().core.logException(aE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_locations_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle action bar item clicks here.
        final int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLocationSelected(final Locations aSelectedLocation) {
        if (LogFlags.isInitMethodsDetailed()) {
            ReminderLogger.info("init with selectedLocation:"
                             + aSelectedLocation);
        }
        selectedLocation = aSelectedLocation;
    }

    /**
     * Listener for location changes sent from LocationTracker
     */
    private static class LocationChangeListener implements LocationListeners.LocationCallback {

        /**
         * Only logs the new location; nothing in the activity uses it. As a static nested class it
         * keeps no reference to the activity.
         */
        @Override
        public void onLocationChanged(final Location aLocation) {

            if (LogFlags.isInitMethodsDetailed()) {
                ReminderLogger.debug(
                        "location changed to:" + aLocation);
            }
            logLocation(aLocation);
        }
    }
}
