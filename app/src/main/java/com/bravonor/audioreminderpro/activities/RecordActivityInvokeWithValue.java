/*
 * AspectJ around closure that, when run, ignores its argument and calls
 * RecordActivity.showLocationSectionAnimated with the captured state, unboxing the stored flag
 * back to a primitive boolean first, then returns null.
 */
package com.bravonor.audioreminderpro.activities;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Slots are read by position: 0 the activity, 1 through Conversions.booleanValue, 2 last.
 */
public class RecordActivityInvokeWithValue extends AroundClosure {
	public RecordActivityInvokeWithValue(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		RecordActivity.showLocationSectionAnimated((RecordActivity)this.state[0], Conversions.booleanValue(this.state[1]), (JoinPoint)this.state[2]);
		return null;
	}
}
