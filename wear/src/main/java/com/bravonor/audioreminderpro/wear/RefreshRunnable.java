/*
 * Uses the list screen's static adapter, so it needs no reference; the adapter's item count
 * decides the empty state.
 */
package com.bravonor.audioreminderpro.wear;

/** Redraws the reminder list with the items last handed to its adapter. */
class RefreshRunnable implements Runnable {
    @Override
    public void run() {
        ARWearListActivity.adapter.notifyDataSetChanged();
        ARWearListActivity.updateEmptyState(ARWearListActivity.adapter.getItemCount());
    }
}
