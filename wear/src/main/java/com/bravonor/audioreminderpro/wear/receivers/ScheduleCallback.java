/*
 * Result callback for the data item carrying a new schedule. It only logs success as true or
 * false, so a failed send changes nothing on the watch.
 */
package com.bravonor.audioreminderpro.wear.receivers;

import com.bravonor.audioreminderpro.wear.util.AppLogger;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;

/** Logs how sending a new schedule to the phone ended. */
class ScheduleCallback implements ResultCallback<DataApi.DataItemResult> {

    ScheduleCallback(WearActionReceiver receiver) {
    }

    @Override
    public void onResult(DataApi.DataItemResult result) {
        AppLogger.info("schedule sent:" + result.getStatus().isSuccess());
    }
}
