/*
 * Groups two callback contracts: one receives location updates, the other receives place search
 * results and exposes a search box and an activity.
 */
package com.bravonor.audioreminderpro.editions;

import android.app.Activity;
import android.location.Location;
import android.widget.EditText;

import com.bravonor.audioreminderpro.f.LabeledOption;

import java.util.List;

/**
 * Callback interfaces for location trackers and places
 */
public abstract class LocationListeners {

    public interface LocationCallback {
        void onLocationChanged(Location location);
    }

    public interface PlacesCallback {
        void onPlacesResult(List<LabeledOption> options);
        EditText getSearchBox();
        Activity getActivity();
    }
}
