package com.bravonor.audioreminderpro.fragments;

import com.bravonor.audioreminderpro.database.models.Reminder;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Runs AudioReminderFragment.doEditReminder with the arguments stored in the closure state array.
 */
public class ReminderActionC extends AroundClosure {
    public ReminderActionC(Object[] aroundClosureState) {
        super(aroundClosureState);
    }

    @Override
    public Object run(Object[] args) {
        // The order is fixed: fragment, then the Reminder to edit, then the JoinPoint. Any
        // other order fails the casts.
        AudioReminderFragment.doEditReminder((AudioReminderFragment) state[0], (Reminder) state[1], (JoinPoint) state[2]);
        return null;
    }
}
