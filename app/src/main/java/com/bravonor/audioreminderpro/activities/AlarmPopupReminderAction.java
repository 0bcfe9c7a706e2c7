package com.bravonor.audioreminderpro.activities;

import com.bravonor.audioreminderpro.database.models.Reminder;

/**
 * Calls saveReminderBody with popup, Reminder, then state[2]. The casts need this array order, and
 * the result is always null.
 */
public class AlarmPopupReminderAction extends org.a.b.a.a_2 {

    public AlarmPopupReminderAction(Object[] SJP_args) {
        super(SJP_args);
    }

    @Override
    public Object a(Object[] SJP_args) {
        Object[] state = this.a;
        AlarmPopup.saveReminderBody((AlarmPopup) state[0], (Reminder) state[1], (org.a.a.a_2) state[2]);
        return null;
    }
}
