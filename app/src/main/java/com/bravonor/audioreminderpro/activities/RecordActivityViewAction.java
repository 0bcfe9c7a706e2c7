package com.bravonor.audioreminderpro.activities;

import android.view.View;

/**
 * Calls showLocationSection with RecordActivity, View, then state[2]. The casts need this order,
 * and it returns null.
 */
public class RecordActivityViewAction extends org.a.b.a.a_2 {

    public RecordActivityViewAction(Object[] SJP_args) {
        super(SJP_args);
    }

    @Override
    public Object a(Object[] SJP_args) {
        Object[] state = this.a;
        RecordActivity.showLocationSection((RecordActivity) state[0], (View) state[1], (org.a.a.a_2) state[2]);
        return null;
    }
}
