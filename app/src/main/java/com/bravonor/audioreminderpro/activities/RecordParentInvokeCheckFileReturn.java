/*
 * Keeps the activity and join point in an AspectJ AroundClosure so that a later run() calls
 * RecordParentActivity.checkAudioFileExists and hands back its boolean as an object.
 */
package com.bravonor.audioreminderpro.activities;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class RecordParentInvokeCheckFileReturn extends AroundClosure {
	public RecordParentInvokeCheckFileReturn(Object[] args) {
		// AroundClosure stores this array as state, and run() reads it by index: slot 0 the
		// activity, slot 1 the JoinPoint.
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		// Returns the call's result wrapped by Conversions.booleanObject, not null.
		return Conversions.booleanObject(RecordParentActivity.checkAudioFileExists((RecordParentActivity)this.state[0], (JoinPoint)this.state[1]));
	}
}
