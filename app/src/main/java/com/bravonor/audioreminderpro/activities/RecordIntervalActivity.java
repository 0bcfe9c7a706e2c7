/*
 * Schedules a reminder for a chosen span from now, using one picker for a count from 1 to 300 and
 * another for a unit index from 0 to 2. restoreFromBundle looks the pickers up, and
 * setupRepeatOptions sets their ranges, stored defaults and labels. saveInputs turns the pair into
 * milliseconds, adds that to the current time, writes the result to the reminder's time and calls
 * superSave. The pickers are assigned only in restoreFromBundle, so it has to run before the other
 * two.
 */
package com.bravonor.audioreminderpro.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.g.DebugConfig.BuildFlags;
import com.bravonor.audioreminderpro.g.DebugConfig.LogFlags;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.crashlytics.android.Crashlytics;

import java.util.Date;

public class RecordIntervalActivity extends RecordParentActivity {

    /**
     * Count of units, limited to 1 through 300 in setupRepeatOptions.
     */
    private NumberPicker intervalPicker;
    /**
     * Unit index: saveInputs treats 0 as minutes, 1 as hours and 2 as days.
     */
    private NumberPicker unitPicker;

    public RecordIntervalActivity() {
        // Tracing starts in the constructor, before onCreate, and only when the build flag is on.
        if (BuildFlags.isTracingEnabled()) {
            super.startTracing("record_interval_activity");
        }
    }

    @Override
    boolean saveInputs() {
        //set reminder

        if (intervalPicker == null || unitPicker == null) {

            if (LogFlags.isInitMethodsDetailed()) {
                ReminderLogger.error("npInterval:" + intervalPicker + " or npIntervalType:" + unitPicker + " is null");
            }
        }
        if (LogFlags.isInitMethodsDetailed()) {
            ReminderLogger.debug("checking npInterval:" + intervalPicker.getValue()
                             + " spTimeUnits:" + unitPicker.getValue());
        }
        // Left at 0 for any unit value other than 0, 1 or 2, which makes the reminder time simply
        // now.
        Long intervalAmt = 0L;
        if (unitPicker.getValue() == 0) {
            // The long cast keeps the product in long arithmetic. For example, 5 minutes gives
            // 60000 * 5 = 300000 ms.
            intervalAmt = (60 * 1000) * (long) intervalPicker.getValue(); //minutes

            if (LogFlags.isInitMethodsDetailed()) {
                ReminderLogger.debug((intervalPicker.getValue()) + " minutes is: " + intervalAmt);
            }
        } else if (unitPicker.getValue() == 1) {
            // For example, 3 hours gives 3600000 * 3 = 10800000 ms.
            intervalAmt = ((60 * 60) * 1000) * (long) intervalPicker.getValue(); //hours

            if (LogFlags.isInitMethodsDetailed()) {
                ReminderLogger.debug((intervalPicker.getValue()) + " hours is: " + intervalAmt);
            }
        } else if (unitPicker.getValue() == 2) {
            // 1000L makes the arithmetic long from the start. At the top of the range, 300 days is
            // 86400000 * 300 = 25920000000 ms, which is past the int maximum of 2147483647.
            intervalAmt = ((60 * 60) * 24) * 1000L * (long) intervalPicker.getValue(); //days

            if (LogFlags.isInitMethodsDetailed()) {
                ReminderLogger.debug((intervalPicker.getValue()) + " days is: " + intervalAmt);
            }
        }

        try {
            if (LogFlags.isInitMethodsDetailed()) {
                ReminderLogger.info("getCurrentReminder().getReminder().repeat:" + getCurrentReminder().getReminder().repeat);
            }
        } catch (Exception aE) {
            aE.printStackTrace();
            Crashlytics.getInstance().core.logException(aE);
        }
        if (LogFlags.isInitMethodsDetailed()) {
            ReminderLogger.debug("inverval is valid, saving");
        }
        try {
            // The due time is measured from the moment of saving, not from when the screen opened.
            // For example, 5 minutes saved at time t gives t + 300000 ms.
            getCurrentReminder().getReminder().time = new Date(System.currentTimeMillis() + (intervalAmt));
        } catch (Exception aE) {
            aE.printStackTrace();
            Crashlytics.getInstance().core.logException(aE);
            // A failure to set the time is reported to superSave as false; reaching the end of the
            // method reports true.
            return superSave(false);
        }

        return superSave(true);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_record_interval);

        initialize(savedInstanceState);
    }

    @Override
    void restoreFromBundle(final Bundle aC) {
        // Get references to the number pickers
        unitPicker = (NumberPicker) findViewById(R.id.npIntervalType);
        intervalPicker = (NumberPicker) findViewById(R.id.npInterval);
    }

    @Override
    void updateViews() {
        if (LogFlags.isInitMethodsDetailed()) {
            ReminderLogger.error("should not happen");
        }
    }

    @Override
    void setupRepeatOptions() {
            intervalPicker.setMinValue(1);
            intervalPicker.setMaxValue(300);

            // The range is set first because setValue works against the current range. The
            // starting count comes from the "settings_interval_amount" preference, or from the
            // resource default when it is absent.
            intervalPicker.setValue(getSharedPrefs(this).getInt("settings_interval_amount", getResources().getInteger(R.integer.default_interval_amount)));
            intervalPicker.setScaleX(1f);

            unitPicker.setMinValue(0);
            unitPicker.setMaxValue(2);

            // The unit is set the same way, from "settings_interval_unit". The time_units_array
            // labels are then shown in place of 0, 1 and 2.
            unitPicker.setValue(getSharedPrefs(this).getInt("settings_interval_unit", getResources().getInteger(R.integer.default_interval_unit)));
            unitPicker.setScaleX(1f);

            // Set the labels of the time units

            unitPicker.setDisplayedValues(getResources().getStringArray(R.array
                                                                                .time_units_array));

            // With saving from the parent turned off, the window's state save skips these pickers,
            // so their values are not brought back by that route.
            intervalPicker.setSaveFromParentEnabled(false);
            intervalPicker.setSaveEnabled(true);
            unitPicker.setSaveFromParentEnabled(false);
            unitPicker.setSaveEnabled(true);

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
    void doClick(final View aView) {
        if (LogFlags.isInitMethodsDetailed()) {
            ReminderLogger.info("init with view:" + aView);
        }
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

        aMaterialDialog.dismiss();
    }

    @Override
    public void handleConfigurationChange(final Configuration newConfig) {
        if (LogFlags.isInitMethodsDetailed()) {
            ReminderLogger.info("orientation change newConfig:" + newConfig);
        }
    }


    @Override
    protected void onActivityResult(final int aRequestCode, final int aResultCode, final Intent aData) {
        // The parent's handling runs before the framework's.
        handleActivityResult(aRequestCode, aResultCode, aData);
        super.onActivityResult(aRequestCode, aResultCode, aData);
    }
}
