/*
 * Receives the outcome of putting the recording's data item and ends SendingActivity either way.
 */
package com.bravonor.audioreminderpro.wear;

import android.app.Activity;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;

/** Ends the sending screen: sent (the recording file is deleted) or failed (-2, as the home screen reads it). */
class SendResultCallback implements ResultCallback<DataApi.DataItemResult> {

    private final SendingActivity activity;

    SendResultCallback(SendingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(DataApi.DataItemResult result) {
        // Only a successful send removes the local file, so a failed send leaves the recording on
        // disk.
        if (result.getStatus().isSuccess()) {
            activity.deleteFile(activity.recordingFile);
            activity.setResult(Activity.RESULT_OK);
        } else {
            activity.setResult(-2);
        }
        // Finishing in both cases is what delivers the result code to the caller.
        activity.finish();
    }
}
