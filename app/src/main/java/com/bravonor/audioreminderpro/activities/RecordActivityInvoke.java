/*
 * AspectJ around closure that, when run, ignores its argument and calls
 * RecordActivity.openContactPicker with the activity and join point it captured, returning null.
 */
package com.bravonor.audioreminderpro.activities;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RecordActivityInvoke extends AroundClosure {
	public RecordActivityInvoke(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		RecordActivity.openContactPicker((RecordActivity)this.state[0], (JoinPoint)this.state[1]);
		return null;
	}
}
