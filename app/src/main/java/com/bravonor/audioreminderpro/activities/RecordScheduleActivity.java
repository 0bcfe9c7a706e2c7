/*
 * Schedules a reminder at a chosen date and time of day. restoreFromBundle finds the date and time
 * spinners, and setupRepeatOptions sets their save behaviour, flags and date listener. saveInputs
 * merges the two spinners into the reminder's time before calling superSave. The spinners are
 * assigned only in restoreFromBundle, so it must run first.
 */
package com.bravonor.audioreminderpro.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.g.DebugConfig.BuildFlags;
import com.bravonor.audioreminderpro.g.DebugConfig.LogFlags;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.crashlytics.android.Crashlytics;
import com.simplicityapks.reminderdatepicker.lib.DateSpinner;
import com.simplicityapks.reminderdatepicker.lib.TimeSpinner;

import java.util.Calendar;

public class RecordScheduleActivity extends RecordParentActivity {

    /**
     * This screen's own spinners, found when it is restored.
     */
    private DateSpinner datePicker;
    /**
     * Only its hour and minute are read when saving.
     */
    private TimeSpinner timePicker;

    public RecordScheduleActivity() {
        if (BuildFlags.isTracingEnabled()) {
            super.startTracing("record_schedule_activity");
        }
    }

    @Override
    boolean saveInputs() {

        try {
            Calendar selectedDate = datePicker.getSelectedDate();
            final Calendar now = timePicker.getSelectedTime();
            // Only hour and minute are copied onto the picked date, so seconds and milliseconds
            // keep whatever the date's Calendar already held. For example, a picked day with the
            // time spinner at 14:30 becomes that day at 14:30.
            selectedDate.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
            selectedDate.set(Calendar.MINUTE, now.get(Calendar.MINUTE));

            try {
                // If writing the time fails, superSave is told false and the method returns at
                // once.
                getCurrentReminder().getReminder().time = selectedDate.getTime();
            } catch (Exception aE) {
                aE.printStackTrace();
                Crashlytics.getInstance().core.logException(aE);
                return superSave(false);
            }
        } catch (Exception aE) {
            aE.printStackTrace();
            Crashlytics.getInstance().core.logException(aE);
        }

        try {
            if (LogFlags.isInitMethodsDetailed()) {
                ReminderLogger.info("getCurrentReminder().getReminder().repeat:" + getCurrentReminder().getReminder().repeat);
            }
        } catch (Exception aE) {
            aE.printStackTrace();
            Crashlytics.getInstance().core.logException(aE);
        }
        return superSave(true);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_schedule);

        initialize(savedInstanceState);
    }

    @Override
    void restoreFromBundle(final Bundle aC) {
        // The bundle is unused; only the spinner lookups happen here.
        datePicker = (DateSpinner) findViewById(R.id.date_spinner);
        timePicker = (TimeSpinner) findViewById(R.id.time_spinner);
    }

    @Override
    void updateViews() {
        if (LogFlags.isInitMethodsDetailed()) {
            ReminderLogger.error("should not happen");
        }
    }

    @Override
    void setupRepeatOptions() {

        // Saving from the parent is off, so the window's state save skips both spinners.
        datePicker.setSaveFromParentEnabled(false);
        datePicker.setSaveEnabled(true);

        timePicker.setSaveFromParentEnabled(false);
        timePicker.setSaveEnabled(true);


        datePicker.setFlags(22);
        try {
            // A failure to attach the listener is logged, and setup goes on without it.
            datePicker.setOnDateSelectedListener(this);
        } catch (Exception aE) {
            aE.printStackTrace();
            Crashlytics.getInstance().core.logException(aE);
        }
    }



    @Override
    boolean isValid() {
        boolean returnVal;
        if (errors.size() > 0) {
            if (LogFlags.isInitMethodsDetailed()) {
                ReminderLogger.debug("errors found:" + errors
                        .toString());
            }
            returnVal = false;
        } else {
            if (LogFlags.isInitMethodsDetailed()) {
                ReminderLogger.debug("no errors is valid");
            }
            returnVal = true;
        }
        return returnVal;
    }

    @Override
    public void doClick(final View aView) {
        if (LogFlags.isInitMethodsDetailed()) {
            ReminderLogger.info("init with view:" + aView);
        }
        // The keyboard is hidden on every click, before the switch, even though no id is matched
        // below.
        hideKeyboard(aView);
        switch (aView.getId()) {

            default:
                if (LogFlags.isInitMethodsDetailed()) {
                    ReminderLogger.info("default");
                }
                break;
        }
    }

    @Override
    public void onSelection(final MaterialDialog aMaterialDialog, final View aView, final int aWhich, final CharSequence aText) {

        if (LogFlags.isInitMethodsDetailed()) {
            ReminderLogger.debug("materialDialog:" + aMaterialDialog
                             + " view:" + aView
                             + " which:" + aWhich
                             + " text:" + aText);
        }

        // The selection itself is not used; the dialog is only closed.
        aMaterialDialog.dismiss();
    }

    @Override
    public void handleConfigurationChange(final Configuration aNewConfig) {
        if (LogFlags.isInitMethodsDetailed()) {
            ReminderLogger.info("orientation change newConfig:" + aNewConfig);
        }
    }

    @Override
    protected void onActivityResult(final int aRequestCode, final int aResultCode, final Intent aData) {
        // The parent's handling comes before the framework's.
        handleActivityResult(aRequestCode, aResultCode, aData);
        super.onActivityResult(aRequestCode, aResultCode, aData);
    }
}
