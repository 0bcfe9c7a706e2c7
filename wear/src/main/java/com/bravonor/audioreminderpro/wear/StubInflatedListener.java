/*
 * Runs once WatchViewStub has inflated the round or square layout, the first point at which the
 * list view exists. It stores that view on ScheduleActivity, gives it the activity's adapter, and
 * makes the activity its click listener.
 */
package com.bravonor.audioreminderpro.wear;

import android.support.wearable.view.WatchViewStub;
import android.support.wearable.view.WearableListView;

import com.bravonor.audioreminderpro.R;

/** Fills the schedule screen's list once its layout is inflated. */
class StubInflatedListener implements WatchViewStub.OnLayoutInflatedListener {

    private final ScheduleActivity activity;

    StubInflatedListener(ScheduleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLayoutInflated(WatchViewStub stub) {
        activity.listView = (WearableListView) stub.findViewById(R.id.wearable_list);
        activity.listView.setAdapter(activity.adapter);
        activity.listView.setClickListener(activity);
    }
}
