package com.bravonor.audioreminderpro.activities;

import org.a.b.a.a_2;

public class RecordParentInvokeAppend extends a_2 {
	public RecordParentInvokeAppend(Object[] args) {
		super(args);
	}

	@Override
	public Object a(Object[] args) {
		// Slot 0 is cast to RecordParentActivity; a wrong type throws ClassCastException.
		RecordParentActivity.tryAppendRecording((RecordParentActivity)this.a[0], (org.a.a.a_2)this.a[1]);
		return null;
	}
}
