/*
 * Stores the activity, a boxed boolean and the join point, so that a later run() calls
 * RecordParentActivity.launchRecordingActivity with them and returns null.
 */
package com.bravonor.audioreminderpro.activities;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class RecordParentInvokeLaunchRecording extends AroundClosure {
	public RecordParentInvokeLaunchRecording(Object[] args) {
		// run() indexes up to slot 2, so an array shorter than three throws
		// ArrayIndexOutOfBoundsException there.
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		// Slot 1 goes through Conversions.booleanValue before the call; slot 2 is passed last.
		RecordParentActivity.launchRecordingActivity((RecordParentActivity)this.state[0], Conversions.booleanValue(this.state[1]), (JoinPoint)this.state[2]);
		return null;
	}
}
