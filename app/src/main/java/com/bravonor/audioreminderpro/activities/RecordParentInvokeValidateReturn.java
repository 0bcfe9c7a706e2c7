package com.bravonor.audioreminderpro.activities;

import org.a.b.a.a_2;
import org.a.b.a.b_2;

public class RecordParentInvokeValidateReturn extends a_2 {
	public RecordParentInvokeValidateReturn(Object[] args) {
		super(args);
	}

	@Override
	public Object a(Object[] args) {
		// Unlike the void wrappers, this returns the call's result passed through b_2.a.
		return b_2.a(RecordParentActivity.validateAndPrepare((RecordParentActivity)this.a[0], b_2.c(this.a[1]), (org.a.a.a_2)this.a[2]));
	}
}
