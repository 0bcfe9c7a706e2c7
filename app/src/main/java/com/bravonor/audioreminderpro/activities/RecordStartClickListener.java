/*
 * Starts a new recording in the given record screen when clicked. It marks the shared current
 * reminder as not appending and sets its file extension to m4a before starting. Any exception is
 * logged rather than thrown.
 */
package com.bravonor.audioreminderpro.activities;

import android.view.View;

import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.crashlytics.android.Crashlytics;

class RecordStartClickListener implements View.OnClickListener {
    final RecordParentActivity activity;

    RecordStartClickListener(final RecordParentActivity aActivity) {
        activity = aActivity;
    }

    @Override
    public void onClick(final View view) {
        ReminderLogger.info("init");
        try {

            RecordParentActivity.getCurrentReminder().isAppend = false;

            RecordParentActivity.getCurrentReminder().fileExt = "m4a";


            activity.startRecording(RecordParentActivity.getCurrentReminder().isAppend);
        } catch (Exception aE) {
            aE.printStackTrace();
            Crashlytics.getInstance().core.logException(aE);
        }
    }
}
