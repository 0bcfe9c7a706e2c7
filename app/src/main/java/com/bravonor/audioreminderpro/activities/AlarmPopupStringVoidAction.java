/*
 * AroundClosure that calls AlarmPopup.playPingSoundBody with the popup, string and join point held
 * in state at indexes zero to two, then returns null.
 */
package com.bravonor.audioreminderpro.activities;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AlarmPopupStringVoidAction extends AroundClosure {

    public AlarmPopupStringVoidAction(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        AlarmPopup.playPingSoundBody((AlarmPopup) state[0], (String) state[1], (JoinPoint) state[2]);
        return null;
    }
}
