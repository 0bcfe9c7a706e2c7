package com.bravonor.audioreminderpro.activities;

import org.a.b.a.a_2;

public class RecordParentInvokeMerge extends a_2 {
	public RecordParentInvokeMerge(Object[] args) {
		super(args);
	}

	@Override
	public Object a(Object[] args) {
		// Always returns null, whatever the merge call does.
		RecordParentActivity.mergeAudioTracks((RecordParentActivity)this.a[0], (org.a.a.a_2)this.a[1]);
		return null;
	}
}
