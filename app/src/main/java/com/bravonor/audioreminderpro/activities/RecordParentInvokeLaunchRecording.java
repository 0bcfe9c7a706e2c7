package com.bravonor.audioreminderpro.activities;

import org.a.b.a.a_2;
import org.a.b.a.b_2;

public class RecordParentInvokeLaunchRecording extends a_2 {
	public RecordParentInvokeLaunchRecording(Object[] args) {
		super(args);
	}

	@Override
	public Object a(Object[] args) {
		// Slot 1 goes through b_2.c before the call; slot 2 is passed last.
		RecordParentActivity.launchRecordingActivity((RecordParentActivity)this.a[0], b_2.c(this.a[1]), (org.a.a.a_2)this.a[2]);
		return null;
	}
}
