/*
 * Waits for WatchViewStub to inflate the home layout, then looks up the record and list buttons
 * and stores them on WearActivity; those fields stay null until then. Both buttons' clicks go to
 * the activity itself.
 */
package com.bravonor.audioreminderpro.wear;

import android.support.wearable.view.CircularButton;
import android.support.wearable.view.WatchViewStub;

import com.bravonor.audioreminderpro.R;

/** Joins the home screen's buttons to it once its layout is inflated. */
class WatchStubListener implements WatchViewStub.OnLayoutInflatedListener {

    private final WearActivity activity;

    WatchStubListener(WearActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLayoutInflated(WatchViewStub stub) {
        activity.recordButton = (CircularButton) stub.findViewById(R.id.cbRecord);
        activity.listButton = (CircularButton) stub.findViewById(R.id.cbList);
        activity.recordButton.setOnClickListener(activity);
        activity.listButton.setOnClickListener(activity);
    }
}
