/*
 * Reads a set-timer intent once. EXTRA_LENGTH is in seconds and is multiplied by 1000L, so the sum
 * is long millis: 300 gives now + 300000. Without that extra, time stays null.
 */
package com.bravonor.audioreminderpro.wear;

import android.content.Intent;
import android.provider.AlarmClock;

/** A set-timer request: its message names the reminder; a length in seconds, when given, schedules it that long from now. */
class TimerRequest {
    final String name;
    final boolean scheduled;
    final Long time;

    TimerRequest(Intent intent) {
        name = intent.getStringExtra(AlarmClock.EXTRA_MESSAGE);
        scheduled = intent.hasExtra(AlarmClock.EXTRA_LENGTH);
        time = scheduled ? System.currentTimeMillis() + intent.getIntExtra(AlarmClock.EXTRA_LENGTH, 0) * 1000L : null;
    }
}
