/*
 * Captures the activity and join point so that run() can later call
 * RecordParentActivity.mergeAudioTracks with them; the array handed to run() itself is never read.
 */
package com.bravonor.audioreminderpro.activities;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RecordParentInvokeMerge extends AroundClosure {
	public RecordParentInvokeMerge(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		// Always returns null, whatever the merge call does.
		RecordParentActivity.mergeAudioTracks((RecordParentActivity)this.state[0], (JoinPoint)this.state[1]);
		return null;
	}
}
