/*
 * Supplies fixed settings to the logging base class: forced printing off, log level 5, and null
 * from formatMessage.
 */
package com.bravonor.audioreminderpro.utils;

import com.testfunction.lumberjill.BaseLogger;
import com.testfunction.lumberjill.LoggerConfig;

public class ReminderLogger extends BaseLogger  implements LoggerConfig {

    private static final boolean forcePrintEvernything = false;

    @Override
    public boolean shouldForcePrint() {
        return forcePrintEvernything;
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
