package com.bravonor.audioreminderpro.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.database.models.AlarmLocations;
import com.bravonor.audioreminderpro.database.models.Locations;
import com.bravonor.audioreminderpro.database.models.ReminderOptions;
import com.simplicityapks.reminderdatepicker.lib.DateSpinner;
import com.simplicityapks.reminderdatepicker.lib.TimeSpinner;

import java.util.Calendar;

/**
 * The record screen for a new or an edited reminder ("rid", "isEdit"): the recording and its
 * player, the name, and when it plays: at a date and time (with the repeat), on arriving at or
 * leaving a saved place (DialogAlarmLocations, which needs the reminder saved: a new one is saved
 * first), or at a contact's address (ContactActivity, which returns a saved location, "lid").
 */
public class RecordActivity extends RecordParentActivity {
    static final int REQUEST_LOCATION = 7;
    static final int REQUEST_CONTACT = 8;

    private DateSpinner datePicker;
    private TimeSpinner timePicker;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        showLocationOptions = true;
        initialize(savedInstanceState);
    }

    @Override
    void restoreFromBundle(final Bundle savedInstanceState) {
        datePicker = (DateSpinner) findViewById(R.id.date_spinner);
        timePicker = (TimeSpinner) findViewById(R.id.time_spinner);
        findViewById(R.id.reminder_type_location).setOnClickListener(this);
        findViewById(R.id.reminder_type_contact).setOnClickListener(this);
        updateViews();
        if (hasExistingReminder) {
            showStoredRepeatAndOptions();
        }
    }

    /**
     * An edited reminder shows its stored repeat (a custom rule without opening the recurrence
     * picker) and options, so that an unchanged save keeps them.
     */
    private void showStoredRepeatAndOptions() {
        int position = repeatValues.indexOf(getCurrentReminder().getReminder().repeat);
        if (position == repeatSpinner.getCount() - 1) {
            repeatSpinner.setTag(noSpinnerListenerTag);
            setCustomSummary();
        }
        if (position > 0) {
            repeatSpinner.setSelection(position);
        }
        ReminderOptions options = getCurrentReminder().getReminder().reminderOptions();
        if (options != null) {
            popupSwitch.setChecked(options.popup);
            notificationSwitch.setChecked(options.notifications);
            autoplaySwitch.setChecked(options.autoPlay);
        }
    }

    /** Shows the reminder's name, time and place. */
    @Override
    void updateViews() {
        Calendar time = Calendar.getInstance();
        time.setTime(getCurrentReminder().getReminder().time);
        if (hasExistingReminder || isRotated || isQuickReminder || isFromSetTimer) {
            datePicker.setSelectedDate(time);
            timePicker.setSelectedTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
            nameEditText.setText(getCurrentReminder().getReminder().name);
        }
        Locations location = getCurrentReminder().location;
        findViewById(R.id.reminder_type_time_cont).setVisibility(getCurrentReminder().isLocation ? View.GONE : View.VISIBLE);
        ((android.widget.TextView) findViewById(R.id.reminder_location_name)).setText(
                getCurrentReminder().isLocation && location != null ? location.name : "");
    }

    @Override
    boolean saveInputs() {
        if (!getCurrentReminder().isLocation) {
            Calendar selected = datePicker.getSelectedDate();
            Calendar time = timePicker.getSelectedTime();
            selected.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
            selected.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
            getCurrentReminder().getReminder().time = selected.getTime();
            getCurrentReminder().getReminder().type = "s";
        }
        return superSave(true);
    }

    @Override
    void setupRepeatOptions() {
        datePicker.setOnDateSelectedListener(this);
    }

    @Override
    boolean isValid() {
        return errors.isEmpty();
    }

    @Override
    void doClick(final View view) {
        hideKeyboard(view);
        if (view.getId() == R.id.reminder_type_location) {
            if (getCurrentReminder().getReminder().getId() == null) {
                getCurrentReminder().getReminder().save();
            }
            startActivityForResult(new Intent(this, com.bravonor.audioreminderpro.dialogs.DialogAlarmLocations.class)
                    .putExtra("aid", getCurrentReminder().getReminder().getId()), REQUEST_LOCATION);
        } else if (view.getId() == R.id.reminder_type_contact) {
            startActivityForResult(new Intent(this, ContactActivity.class), REQUEST_CONTACT);
        }
    }

    @Override
    public void onSelection(final MaterialDialog dialog, final View view, final int which, final CharSequence text) {
        dialog.dismiss();
    }

    @Override
    void handleConfigurationChange(final Configuration newConfig) {
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == REQUEST_LOCATION) {
            // Whatever the result, the screen shows what is stored: with no active trigger the
            // reminder is a time reminder again.
            AlarmLocations alarmLocation = AlarmLocations.getWithAlarmID(getCurrentReminder().getReminder().getId());
            if (alarmLocation != null && alarmLocation.location != null) {
                useLocation(alarmLocation.location, alarmLocation);
            } else {
                getCurrentReminder().location = null;
                getCurrentReminder().setLocation(false);
                updateViews();
            }
        } else if (requestCode == REQUEST_CONTACT && resultCode == RESULT_OK && data != null && data.hasExtra("lid")) {
            Locations location = Locations.getWithID(data.getLongExtra("lid", -1));
            if (location != null) {
                // A contact's address gets the distance, unit and trigger of a new trigger.
                useLocation(location, new AlarmLocations());
            }
        }
        handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** The reminder plays at this place, with the trigger's distance, unit and arrive or leave. */
    private void useLocation(Locations location, AlarmLocations trigger) {
        getCurrentReminder().distance = trigger.distance;
        getCurrentReminder().unit = trigger.unit;
        getCurrentReminder().trigger = trigger.trigger;
        getCurrentReminder().location = location;
        getCurrentReminder().latLng = location.getLatLng();
        getCurrentReminder().locationName = location.name;
        getCurrentReminder().locationAddress = location.address;
        getCurrentReminder().setLocation(true);
        getCurrentReminder().getReminder().type = "l";
        updateViews();
    }
}
