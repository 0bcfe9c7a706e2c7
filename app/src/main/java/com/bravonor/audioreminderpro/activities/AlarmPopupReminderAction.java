/*
 * AroundClosure that takes the popup, Reminder and join point from state, in that index order, and
 * passes them to AlarmPopup.saveReminderBody; run returns null because that call gives no value.
 */
package com.bravonor.audioreminderpro.activities;

import com.bravonor.audioreminderpro.database.models.Reminder;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AlarmPopupReminderAction extends AroundClosure {

    public AlarmPopupReminderAction(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        AlarmPopup.saveReminderBody((AlarmPopup) state[0], (Reminder) state[1], (JoinPoint) state[2]);
        return null;
    }
}
