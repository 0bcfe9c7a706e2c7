/*
 * AspectJ around closure whose run ignores its argument and calls
 * RecordParentActivity.launchFilePicker with the captured activity and join point, returning null.
 */
package com.bravonor.audioreminderpro.activities;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RecordParentInvokeFilePicker extends AroundClosure {
	public RecordParentInvokeFilePicker(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		RecordParentActivity.launchFilePicker((RecordParentActivity)this.state[0], (JoinPoint)this.state[1]);
		return null;
	}
}
