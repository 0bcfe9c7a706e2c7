package com.bravonor.audioreminderpro.activities;

import org.a.b.a.a_2;

public class RecordParentInvokeSave extends a_2 {
	public RecordParentInvokeSave(Object[] args) {
		super(args);
	}

	@Override
	public Object a(Object[] args) {
		// Reads the stored array, not the call's args; slot order is fixed.
		RecordParentActivity.saveReminderAndFinish((RecordParentActivity)this.a[0], (org.a.a.a_2)this.a[1]);
		return null;
	}
}
