/*
 * AroundClosure that reads a popup, Long, string and join point from state indexes zero to three,
 * calls AlarmPopup.playAudioBody and boxes its int result with Conversions.
 */
package com.bravonor.audioreminderpro.activities;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AlarmPopupTimeAction extends AroundClosure {

    public AlarmPopupTimeAction(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        return Conversions.intObject(AlarmPopup.playAudioBody((AlarmPopup) state[0], (Long) state[1], (String) state[2], (JoinPoint) state[3]));
    }
}
