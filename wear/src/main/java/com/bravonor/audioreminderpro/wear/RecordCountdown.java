/*
 * Counts down a recording and, on each tick, writes the whole seconds left, rounded up, into
 * RecordActivity's timerText, then writes 0 when it finishes.
 */
package com.bravonor.audioreminderpro.wear;

import android.os.CountDownTimer;

/** Shows the seconds of recording left. */
class RecordCountdown extends CountDownTimer {

    private final RecordActivity activity;

    RecordCountdown(RecordActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Adding 999 rounds up: 2001 ms shows 3 and 1000 ms shows 1.
        activity.timerText.setText(String.valueOf((millisUntilFinished + 999) / 1000));
    }

    @Override
    public void onFinish() {
        activity.timerText.setText("0");
    }
}
