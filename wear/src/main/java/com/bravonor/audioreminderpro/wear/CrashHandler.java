/*
 * Its only shared state is the application's defaultHandler, read when the crash happens; if that
 * is null, the exception stops here after being sent.
 */
package com.bravonor.audioreminderpro.wear;

import android.content.Intent;

import com.bravonor.audioreminderpro.wear.services.ErrorService;

/**
 * Sends an uncaught exception to the phone through ErrorService, then hands it to the handler that
 * was in place before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final AudioReminderWearApplication application;

    CrashHandler(AudioReminderWearApplication application) {
        this.application = application;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // A failure to start the service is printed and swallowed, so the earlier handler still
        // runs afterwards.
        try {
            application.startService(new Intent(application, ErrorService.class).putExtra("exception", e));
        } catch (Exception failed) {
            failed.printStackTrace();
        }
        if (application.defaultHandler != null) {
            application.defaultHandler.uncaughtException(thread, e);
        }
    }
}
