/*
 * Lets the user attach one location to a reminder, set a trigger distance, unit and trigger type,
 * and save them as an AlarmLocations row plus a matching Geofences row. onCreate reads the
 * reminder id from the "aid" extra, wires the buttons and spinners, then calls loadAlarmLocations
 * to fill the fields from a stored row or from defaults. The New button opens DialogLocations with
 * request code 4, and onActivityResult takes the returned "lid" and calls refreshLocation and
 * showLocation to display it. Save works only once locationId is positive; it calls
 * saveAlarmLocation, updates the geofence, then returns RESULT_OK. locationId, location,
 * alarmLocations and alarmLocationId are shared by all these steps.
 */
package com.bravonor.audioreminderpro.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.database.models.AlarmLocations;
import com.bravonor.audioreminderpro.database.models.Geofences;
import com.bravonor.audioreminderpro.database.models.Locations;
import com.bravonor.audioreminderpro.database.models.Reminder;
import com.bravonor.audioreminderpro.main.ReminderUtils;
import com.bravonor.audioreminderpro.utils.ReminderLogger;

public class DialogAlarmLocations extends Activity {
    /**
     * Starts at -2 and gates Save, which proceeds only when it is above 0; it is set from the
     * picker result or by showLocation from the displayed location.
     */
    public long locationId = -2;
    /**
     * Stays -2 when the intent has no extras at all, and becomes -1 when extras exist without
     * "aid".
     */
    public long alarmId = -2;
    DialogAlarmLocations activity;
    Context context;
    /**
     * The stored row for this reminder as loaded, replaced by the saved row after Save so the
     * geofence step reads the fresh values.
     */
    AlarmLocations alarmLocations;
    /**
     * The location currently shown, either from the stored row or from the picker.
     */
    Locations location;
    Button newButton;
    EditText distanceInput;
    Spinner unitSpinner, triggerSpinner;
    TextView distanceText;
    private TextView detailsText, descText;
    View distanceContainer;
    /**
     * Id of the loaded row, passed to AlarmLocations.findOrCreate on save; it keeps the default 0
     * when no row was loaded.
     */
    private long alarmLocationId;
    private Button editButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_alarm_locations);
        this.activity = this;
        this.context = getApplicationContext();
        // getIntent or getExtras failing is caught here, leaving alarmId at -2.
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                this.alarmId = extras.getLong("aid", -1);
                if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.debug("aid:" + alarmId);
                }
            }
        } catch (NullPointerException e) {
            if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("NPE");
            }
            e.printStackTrace();
        } catch (Exception e) {
            if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("Exception in dialogalarmlocations");
            }
            e.printStackTrace();
        }


        Button btnDelete = (Button) findViewById(R.id.dialog_alarm_locations_delete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.debug("btnDelete init");
                }
                // A one-element array is never null, so the confirmation always shows the delete
                // prompt, not the "none found" message.
                confirmDelete(new long[]{alarmId});
            }
        });

        newButton = (Button) findViewById(R.id.dialog_alarm_locations_new);
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.debug("btnNew init");
                }
                openLocationPicker();
            }
        });

        editButton = (Button) findViewById(R.id.dialog_alarm_locations_edit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.debug("btnEdit init");
                }
                if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.verbose("spUnit selectedItem:" + unitSpinner.getSelectedItem() + " position:" + unitSpinner.getSelectedItemPosition() + " itemid:" + unitSpinner.getSelectedItemId());
                }
                // Toggles between the read-only distance text and the editable container; going
                // back to read mode rebuilds the text from the current input and unit. Nothing is
                // stored until Save.
                if (distanceText.getVisibility() == View.INVISIBLE) {
                    distanceText.setText(distanceInput.getText() + " " + unitSpinner.getSelectedItem());
                    distanceText.setVisibility(View.VISIBLE);
                    distanceContainer.setVisibility(View.INVISIBLE);
                } else {
                    distanceText.setVisibility(View.INVISIBLE);
                    distanceContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        Button save = (Button) findViewById(R.id.dialog_alarm_locations_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.debug("btnSave init");
                }
                if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.verbose("spUnit selectedItem:" + unitSpinner.getSelectedItem() + " position:" + unitSpinner.getSelectedItemPosition() + " itemid:" + unitSpinner.getSelectedItemId());
                }

                try {

                    // A location must be known first, either picked or set by showLocation from
                    // the stored row; otherwise Save only logs.
                    if (locationId > 0) {
                        if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                            ReminderLogger.warn("save with: " + distanceInput.getText() + " " + unitSpinner.getSelectedItem() + " " + triggerSpinner.getSelectedItem());
                        }
                        // Empty input falls back to "300", the same default loadAlarmLocations
                        // shows. Non-numeric text makes Double.parseDouble in saveAlarmLocation
                        // throw, which the catch at the end swallows, leaving the screen open.
                        String distance = ReminderUtils.isNullOrEmpty(distanceInput.getText().toString()) ?
                                "300" : distanceInput.getText().toString();
                        // The trigger (arriving or leaving) and the unit, by spinner position.
                        long selectedUnit = triggerSpinner.getSelectedItemId();
                        int unit = (int) unitSpinner.getSelectedItemId();
                        if (saveAlarmLocation(distance,
                                selectedUnit, unit)) {

                            // Throwing here lands in the catch below, so the geofence is not
                            // written and the activity does not finish.
                            if (alarmLocations == null || alarmLocations.location == null) {
                                if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                                    ReminderLogger.warn("no alarmLocations or alarmLocations.location");
                                }
                                throw new Exception("AlarmLocations or AlarmLocations.Location missing");
                            }
                            ReminderLogger.info(String.format("lat:%.5f lon:%.5f dist:%.5f alid:%d trigger:%d",
                                    alarmLocations.location.latitude,
                                    alarmLocations.location.longitude,
                                    alarmLocations.getUnitDistanceInMeters(),
                                    alarmLocations.getId(),
                                    alarmLocations.trigger));
                            // The geofence copies the location's coordinates and takes its radius
                            // as the stored distance converted to meters, so both rows describe
                            // the same area.
                            Geofences geofence = Geofences.findOrCreate(alarmLocations);

                            geofence.latitude = alarmLocations.location.latitude;
                            geofence.longitude = alarmLocations.location.longitude;
                            geofence.radius = (double)
                                    alarmLocations.getUnitDistanceInMeters();


                            geofence.trigger = alarmLocations.getReadyOrUnreadyTrigger();


                            geofence.save();


                            // Reached only after both the alarm location and the geofence are
                            // saved.
                            finishWithResult();
                        }
                    } else {
                        if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                            ReminderLogger.warn("no lid");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        distanceInput = (EditText) findViewById(R.id.etDistance);
        unitSpinner = (Spinner) findViewById(R.id.spUnits);

        distanceText = (TextView) findViewById(R.id.tvDistance);
        detailsText = (TextView) findViewById(R.id.tvAlarmLocationDetails);
        triggerSpinner = (Spinner) findViewById(R.id.spTriggers);
        // Initial state is read mode: the distance text is shown and the editor hidden until the
        // edit button toggles them.
        distanceText.setVisibility(View.VISIBLE);

        distanceContainer = findViewById(R.id.edit_distance_cont);

        distanceContainer.setVisibility(View.INVISIBLE);

        descText = (TextView) findViewById(R.id.desc);

        // Every change to the distance, unit or trigger rebuilds the summary line.
        distanceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSummary();
            }
        });

        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                //set details text
                //based on distancetype and trigger
                if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.debug("init");
                }
                updateSummary();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        triggerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.debug("init");
                }
                updateSummary();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Runs last because it writes into the views found above.
        loadAlarmLocations();
    }

    /**
     * Builds an HTML string and renders it through Html.fromHtml into detailsText. Trigger
     * position 0 is wrapped in a blue span followed by "witin", any other position in a green span
     * followed by "after". For position 0, distance 300 and location "Home" the text reads "On
     * <trigger> witin 300 <unit> Of Home"; with no location the name part is empty.
     */
    void updateSummary() {
        StringBuilder s = new StringBuilder(16);
        s.append("<span style='color:white;'>");

        s.append("On");
        s.append(' ');

        if (triggerSpinner.getSelectedItemPosition() == 0) {
            s.append("<span style='color:blue;'>");
            s.append(triggerSpinner.getSelectedItem());
            s.append("</span>");
            s.append(' ');

            s.append("witin");
            s.append(' ');
        } else {
            s.append("<span style='color:green;'>");
            s.append(triggerSpinner.getSelectedItem());
            s.append("</span>");
            s.append(' ');

            s.append("after");
            s.append(' ');
        }

        s.append(distanceInput.getText());
        s.append(' ');
        s.append(unitSpinner.getSelectedItem());
        s.append(' ');

        s.append("Of");
        s.append(' ');
        s.append(location == null ? "" : location.name);

        s.append("</span>");

        detailsText.setText(Html.fromHtml(s.toString()));
    }

    /**
     * Finds or creates the row from alarmLocationId, the reminder and location looked up by id,
     * the parsed distance, the trigger position passed as distanceType, and the unit. It marks the
     * reminder as type "l" and active and saves it before the row. It always returns true;
     * failures arrive as exceptions.
     */
    boolean saveAlarmLocation(String distance, long distanceType, int unit) {
        AlarmLocations alarmLocationsCurrent;
        alarmLocationsCurrent = AlarmLocations.findOrCreate(alarmLocationId,
                Reminder.getWithID(alarmId),
                Locations.getWithID(locationId),
                Double.parseDouble(distance),
                (int) distanceType,
                unit);

        alarmLocationsCurrent.reminder.type = "l";
        alarmLocationsCurrent.reminder.active = true;
        alarmLocationsCurrent.reminder.save();
        alarmLocationsCurrent.save();

        // Kept so the Save handler can build the geofence from the values just stored.
        alarmLocations = alarmLocationsCurrent;

        return true;
    }

    /**
     * With a stored row, its id is kept for updates; its location is adopted only if none is
     * chosen yet, then distance and location are shown. Without a row, the fields get the
     * defaults: first unit, distance 300 and the "no location selected" message.
     */
    private void loadAlarmLocations() {
        alarmLocations = AlarmLocations.getWithAlarmID(alarmId);
        if (DebugConfig.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.verbose("getAllAlarmLocations dump:" + this.alarmLocations);
        }
        if (alarmLocations != null) {
            alarmLocationId = alarmLocations.getId();
            if (alarmLocations.location != null) {
                if (location == null) {
                    location = alarmLocations.location;
                }
                showDistance();
                showLocation();

            }
        } else {
            //default text
            descText.setText(R.string.no_location_selected_please_select_a_location);
            // Selecting the first unit before building the text makes the label use that unit's
            // name.
            unitSpinner.setSelection(0);
            distanceText.setText("300" + " " + unitSpinner.getSelectedItem());
            distanceInput.setText("300");
        }
    }

    private void refreshLocation() {
        if (DebugConfig.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("initalarmLocations:" + this.alarmLocations + " lid:" + locationId + " location:" + location);
        }
        // A picked id is looked up directly, with or without a stored row; without one, the
        // stored row's location is shown, and showLocation resets locationId to its id.
        if (locationId > 0) {
            //refresh data
            location = Locations.getWithID(locationId);
            showLocation();
        } else {
            if (alarmLocations.location != null) {
                location = alarmLocations.location;
                showLocation();

            } else if (location != null) {
                showLocation();
            } else {
                // Nothing is shown and locationId is unchanged, so Save still does nothing.
                ReminderLogger.info("no location data found");
            }
        }
    }

    /**
     * Setting locationId here lets Save work for a row loaded from storage, not just for a picked
     * location.
     */
    private void showLocation() {
        locationId = location.getId();
        String data = location.name + "\n" +
                formatAddress(location.street1, location.street2,
                        location.city, location.state, location.postal, location.country);
        ((TextView) (findViewById(R.id.alarm_location))).setText(data);
        // Replaces the "no location selected" message once a location is displayed.
        descText.setText(R.string.reminder_will_go_off_next_time_you_are_this_close_to_the_location);
    }

    /**
     * The stored unit is used directly as the spinner position, so it must be a valid index into
     * the unit list.
     */
    private void showDistance() {
        String units = alarmLocations.getDistanceString();
        distanceInput.setText(units);
        distanceText.setText(units + " " + alarmLocations.getUnitStringConverted());
        unitSpinner.setSelection((alarmLocations.unit));
    }

    void confirmDelete(final long[] ids) {
        if (DebugConfig.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("alarmLocationDelete init");
        }
        for (long row : ids) {
            if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("row:" + row);
            }
        }
        // A null array would show the "none found" message with an OK button that only dismisses;
        // otherwise the Delete button calls deleteRows.
        int title = (ids == null) ?
                R.string.no_reminder_locations_found :
                R.string.are_you_sure_you_want_to_remove_the_location_from_this_reminder;
        new MaterialDialog.Builder(this)
                .content(title)
                .positiveText(ids == null ? R.string.ok : R.string.delete)
                .negativeText(R.string.no)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        if (ids == null) {
                            dialog.dismiss();
                        } else {
                            deleteRows(ids);
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        // No leaves every row unchanged.
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Returns the launching intent, still carrying "aid", as the result data.
     */
    void finishWithResult() {
        Intent i = getIntent();
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    /**
     * Joins six parts into three lines, with empty or null second, fourth and fifth parts dropped
     * along with their comma. For example, "1 Main St", "", "Springfield", "IL", "62701", "US"
     * gives "1 Main St\nSpringfield, IL, 62701\nUS".
     */
    public String formatAddress(String str_address_1, String str_address_2,
                                String str_address_3, String str_address_4,
                                String str_address_5, String str_address_6) {
        String test = str_address_1 + formatAddressPart(str_address_2) +
                "\n" + str_address_3 + formatAddressPart(str_address_4) + formatAddressPart(str_address_5) + "\n" + str_address_6;
        if (DebugConfig.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.verbose("testA:" + test);
        }
        return test;
    }

    private String formatAddressPart(String part) {
        // Null or empty gives "", any other part gives ", " followed by the part.
        return ReminderUtils.isNullOrEmpty(part) ? "" : ", " + part;
    }

    void openLocationPicker() {
        Intent i = new Intent(getApplicationContext(), DialogLocations.class);
        i.putExtra("aid", alarmId);
        // Request code 4 is the only one onActivityResult acts on.
        startActivityForResult(i, 4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("onActivityResult and requestCode:" + requestCode);
            }
            if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("resultCode=" + resultCode);
            }
            if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("data=" + data);
            }
        } catch (Exception err) {
            err.printStackTrace();
            if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.warn("Error in " + "onActivityResult" + err.getMessage());
            }
        }

        Bundle extras = null;
        try {
            // When data is null, as on some cancels, this throws and the catch ends the method
            // with nothing changed.
            extras = data.getExtras();
            if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("extras=" + extras);
            }
            // Acts only for the picker's request code with RESULT_OK and a "lid" extra; any other
            // result leaves the current location as it is.
            if ((extras != null) && extras.containsKey("lid") && requestCode == 4) {
                if (resultCode == RESULT_OK) {
                    //from DialogLocations
                    locationId = extras.getLong("lid");
                    if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                        ReminderLogger.debug("is from locations with extras lid:" + locationId);
                    }
                    refreshLocation();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The values in rows are only counted; removal acts on the loaded row through
     * removeAndCascadeUpdateType. The activity stays open afterward.
     */
    void deleteRows(long[] rows) {
        if (DebugConfig.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("rows count:" + rows.length + " rows:" + rows);
        }
        if (rows.length > 0) {

            if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("starting removealarmLocations");
            }
            // A reminder with no stored alarm location has nothing to remove.
            if (alarmLocations != null) {
                alarmLocations.removeAndCascadeUpdateType();
            }
            if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("getAllalarmLocations requery");
            }
        } else {
            if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("length not > 0");
            }
        }
    }

    @Override
    public void finish() {
        // Only delegates, so finishing behaves as for any Activity.
        super.finish();
    }
}
