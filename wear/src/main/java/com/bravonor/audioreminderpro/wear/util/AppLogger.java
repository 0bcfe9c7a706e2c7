/*
 * Configuration hooks that BaseLogger reads: printing is never forced and the log level is fixed
 * at 5.
 */
package com.bravonor.audioreminderpro.wear.util;

import com.testfunction.lumberjill.BaseLogger;
import com.testfunction.lumberjill.LoggerConfig;

/** The watch's logger settings, as the phone's ReminderLogger: no forced printing, level 5. */
public class AppLogger extends BaseLogger implements LoggerConfig {

    @Override
    public boolean shouldForcePrint() {
        return false;
    }

    @Override
    public int getLogLevel() {
        return 5;
    }

    @Override
    public String formatMessage(Object msg) {
        return null;
    }
}
