package com.bravonor.audioreminderpro.activities;

import org.a.b.a.a_2;
import org.a.b.a.b_2;

public class RecordParentInvokePrepareFile extends a_2 {
	public RecordParentInvokePrepareFile(Object[] args) {
		super(args);
	}

	@Override
	public Object a(Object[] args) {
		// Four slots in fixed order: activity, b_2.b value, b_2.c value, last argument.
		RecordParentActivity.prepareRecordingFile((RecordParentActivity)this.a[0], b_2.b(this.a[1]), b_2.c(this.a[2]), (org.a.a.a_2)this.a[3]);
		return null;
	}
}
