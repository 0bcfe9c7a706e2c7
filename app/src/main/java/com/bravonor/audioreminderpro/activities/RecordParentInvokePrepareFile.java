package com.bravonor.audioreminderpro.activities;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class RecordParentInvokePrepareFile extends AroundClosure {
	public RecordParentInvokePrepareFile(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		// Four slots in fixed order: activity, a long, a boolean, the join point.
		RecordParentActivity.prepareRecordingFile((RecordParentActivity)this.state[0], Conversions.longValue(this.state[1]), Conversions.booleanValue(this.state[2]), (JoinPoint)this.state[3]);
		return null;
	}
}
