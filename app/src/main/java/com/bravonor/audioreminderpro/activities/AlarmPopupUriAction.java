/*
 * AroundClosure that calls AlarmPopup.playPingUriBody with the popup, Uri and join point held in
 * state and returns null, since the call gives no value.
 */
package com.bravonor.audioreminderpro.activities;

import android.net.Uri;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AlarmPopupUriAction extends AroundClosure {

    public AlarmPopupUriAction(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        AlarmPopup.playPingUriBody((AlarmPopup) state[0], (Uri) state[1], (JoinPoint) state[2]);
        return null;
    }
}
