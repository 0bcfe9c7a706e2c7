package com.bravonor.audioreminderpro.activities;

import org.a.b.a.a_2;

public class RecordActivityInvoke extends a_2 {
	public RecordActivityInvoke(Object[] args) {
		super(args);
	}

	@Override
	public Object a(Object[] args) {
		// Slot 0 must hold a RecordActivity, else the cast throws ClassCastException.
		RecordActivity.openContactPicker((RecordActivity)this.a[0], (org.a.a.a_2)this.a[1]);
		return null;
	}
}
