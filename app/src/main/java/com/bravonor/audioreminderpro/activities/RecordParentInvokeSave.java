/*
 * AspectJ around closure whose run ignores its argument and calls
 * RecordParentActivity.saveReminderAndFinish with the captured activity and join point, returning
 * null.
 */
package com.bravonor.audioreminderpro.activities;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RecordParentInvokeSave extends AroundClosure {
	public RecordParentInvokeSave(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		RecordParentActivity.saveReminderAndFinish((RecordParentActivity)this.state[0], (JoinPoint)this.state[1]);
		return null;
	}
}
