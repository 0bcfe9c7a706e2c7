/*
 * Reads an alarm-clock intent into a reminder name and, when an hour extra is present, the epoch
 * time of the next occurrence of that hour and minute, with missing minutes read as 0.
 */
package com.bravonor.audioreminderpro.wear;

import android.content.Intent;
import android.provider.AlarmClock;

import java.util.Calendar;

/**
 * A set-alarm request: its message names the reminder; an hour (and minutes), when given,
 * schedules it for the next time the clock shows them.
 */
class AlarmRequest {
    final String name;
    final boolean scheduled;
    final Long time;

    AlarmRequest(Intent intent) {
        name = intent.getStringExtra(AlarmClock.EXTRA_MESSAGE);
        scheduled = intent.hasExtra(AlarmClock.EXTRA_HOUR);
        if (scheduled) {
            Calendar at = Calendar.getInstance();
            at.set(Calendar.HOUR_OF_DAY, intent.getIntExtra(AlarmClock.EXTRA_HOUR, 0));
            at.set(Calendar.MINUTE, intent.getIntExtra(AlarmClock.EXTRA_MINUTES, 0));
            at.set(Calendar.SECOND, 0);
            at.set(Calendar.MILLISECOND, 0);
            // A time not later than now rolls over to tomorrow: at 14:00 a 09:30 request gives
            // tomorrow at 09:30, and so does a request for the current minute once its first
            // millisecond has passed.
            if (at.getTimeInMillis() <= System.currentTimeMillis()) {
                at.add(Calendar.DAY_OF_YEAR, 1);
            }
            time = at.getTimeInMillis();
        } else {
            time = null;
        }
    }
}
