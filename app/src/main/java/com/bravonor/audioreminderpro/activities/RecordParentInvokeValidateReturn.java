/*
 * Stores the activity, a boxed boolean and the join point, and on run() unboxes slot 1 with
 * Conversions.booleanValue before calling RecordParentActivity.validateAndPrepare with all three.
 */
package com.bravonor.audioreminderpro.activities;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class RecordParentInvokeValidateReturn extends AroundClosure {
	public RecordParentInvokeValidateReturn(Object[] args) {
		// Slot order is fixed; an array shorter than three throws ArrayIndexOutOfBoundsException
		// in run().
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		// Unlike the void wrappers, this returns the call's result passed through Conversions.booleanObject.
		return Conversions.booleanObject(RecordParentActivity.validateAndPrepare((RecordParentActivity)this.state[0], Conversions.booleanValue(this.state[1]), (JoinPoint)this.state[2]));
	}
}
