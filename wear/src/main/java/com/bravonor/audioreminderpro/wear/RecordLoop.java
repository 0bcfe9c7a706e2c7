/*
 * Gives the recording thread one job, calling the record screen's writeAudio; the thread ends when
 * that call returns.
 */
package com.bravonor.audioreminderpro.wear;

/** The recording thread's work: write the microphone's samples until recording stops. */
class RecordLoop implements Runnable {

    private final RecordActivity activity;

    RecordLoop(RecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.writeAudio();
    }
}
