package com.bravonor.audioreminderpro.fragments;

import com.bravonor.audioreminderpro.database.models.Reminder;

/**
 * Runs AudioReminderFragment.doEditReminder with the arguments stored in the closure state array.
 */
public class ReminderActionC extends org.a.b.a.a_2 {
    public ReminderActionC(Object[] aroundClosureState) {
        super(aroundClosureState);
    }

    @Override
    public Object a(Object[] state) {
        // The order is fixed: fragment, then the Reminder to edit, then the org.a.a.a_2 value. Any
        // other order fails the casts.
        Object[] closureState = this.a;
        AudioReminderFragment.doEditReminder((AudioReminderFragment) closureState[0], (Reminder) closureState[1], (org.a.a.a_2) closureState[2]);
        return null;
    }
}
