package com.bravonor.audioreminderpro.activities;

import org.a.b.a.a_2;

public class RecordParentInvokeInitPlayer extends a_2 {
	public RecordParentInvokeInitPlayer(Object[] args) {
		super(args);
	}

	@Override
	public Object a(Object[] args) {
		// Slot 1 is cast straight to String, so a null passes through.
		RecordParentActivity.initAudioPlayer((RecordParentActivity)this.a[0], (String)this.a[1], (org.a.a.a_2)this.a[2]);
		return null;
	}
}
