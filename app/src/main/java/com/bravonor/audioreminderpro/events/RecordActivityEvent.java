/*
 * Immutable event carrying one text message, the same shape as MessageEvent but a distinct type,
 * and logged on construction in debug mode.
 */
package com.bravonor.audioreminderpro.events;

import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.utils.ReminderLogger;

public class RecordActivityEvent {
    public final String message;

    public RecordActivityEvent(String message) {
        if (DebugConfig.flags.isEnabled())
            ReminderLogger.debug("init with message:"+message);

        this.message = message;
    }

}
