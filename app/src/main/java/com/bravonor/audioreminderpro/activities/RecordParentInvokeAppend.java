/*
 * AspectJ around closure whose run ignores its argument and calls
 * RecordParentActivity.tryAppendRecording with the captured activity and join point, returning
 * null.
 */
package com.bravonor.audioreminderpro.activities;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RecordParentInvokeAppend extends AroundClosure {
	public RecordParentInvokeAppend(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		RecordParentActivity.tryAppendRecording((RecordParentActivity)this.state[0], (JoinPoint)this.state[1]);
		return null;
	}
}
