/*
 * AspectJ around closure whose run ignores its argument and calls
 * RecordParentActivity.initAudioPlayer with the captured activity, string and join point,
 * returning null.
 */
package com.bravonor.audioreminderpro.activities;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RecordParentInvokeInitPlayer extends AroundClosure {
	public RecordParentInvokeInitPlayer(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		RecordParentActivity.initAudioPlayer((RecordParentActivity)this.state[0], (String)this.state[1], (JoinPoint)this.state[2]);
		return null;
	}
}
