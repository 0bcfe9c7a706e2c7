package com.bravonor.audioreminderpro.activities;

import org.a.b.a.a_2;
import org.a.b.a.b_2;

/**
 * Slots are read by position: 0 the activity, 1 through b_2.c, 2 last.
 */
public class RecordActivityInvokeWithValue extends a_2 {
	public RecordActivityInvokeWithValue(Object[] args) {
		super(args);
	}

	@Override
	public Object a(Object[] args) {
		// The args parameter is ignored; only the constructor's array is used.
		RecordActivity.showLocationSectionAnimated((RecordActivity)this.a[0], b_2.c(this.a[1]), (org.a.a.a_2)this.a[2]);
		return null;
	}
}
