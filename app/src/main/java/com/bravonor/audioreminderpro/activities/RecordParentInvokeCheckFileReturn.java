package com.bravonor.audioreminderpro.activities;

import org.a.b.a.a_2;
import org.a.b.a.b_2;

public class RecordParentInvokeCheckFileReturn extends a_2 {
	public RecordParentInvokeCheckFileReturn(Object[] args) {
		super(args);
	}

	@Override
	public Object a(Object[] args) {
		// Returns the call's result wrapped by b_2.a, not null.
		return b_2.a(RecordParentActivity.checkAudioFileExists((RecordParentActivity)this.a[0], (org.a.a.a_2)this.a[1]));
	}
}
