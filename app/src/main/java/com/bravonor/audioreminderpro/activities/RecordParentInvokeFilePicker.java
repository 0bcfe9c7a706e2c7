package com.bravonor.audioreminderpro.activities;

import org.a.b.a.a_2;

public class RecordParentInvokeFilePicker extends a_2 {
	public RecordParentInvokeFilePicker(Object[] args) {
		super(args);
	}

	@Override
	public Object a(Object[] args) {
		// Ignores the args parameter and uses only the slots given at construction.
		RecordParentActivity.launchFilePicker((RecordParentActivity)this.a[0], (org.a.a.a_2)this.a[1]);
		return null;
	}
}
