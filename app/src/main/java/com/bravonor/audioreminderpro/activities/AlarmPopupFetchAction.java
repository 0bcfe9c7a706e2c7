/*
 * AroundClosure whose run ignores its own argument array and calls AlarmPopup.loopAudioBody with
 * the popup and join point stored in state, boxing the boolean result through Conversions.
 */
package com.bravonor.audioreminderpro.activities;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AlarmPopupFetchAction extends AroundClosure {

    public AlarmPopupFetchAction(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        return Conversions.booleanObject(AlarmPopup.loopAudioBody((AlarmPopup) state[0], (JoinPoint) state[1]));
    }
}
