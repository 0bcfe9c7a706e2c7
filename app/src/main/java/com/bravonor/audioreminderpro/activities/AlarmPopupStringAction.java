/*
 * AroundClosure whose run hands the popup, string and join point stored in state to
 * AlarmPopup.playStreamAudio and boxes its int result with Conversions, ignoring the args passed
 * to run.
 */
package com.bravonor.audioreminderpro.activities;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AlarmPopupStringAction extends AroundClosure {

    public AlarmPopupStringAction(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        return Conversions.intObject(AlarmPopup.playStreamAudio((AlarmPopup) state[0], (String) state[1], (JoinPoint) state[2]));
    }
}
