/*
 * Immutable event carrying one text message, logged on construction when debug logging is on; a
 * null message is stored as given.
 */
package com.bravonor.audioreminderpro.events;

import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.utils.ReminderLogger;

public class MessageEvent {
    public final String message;

    public MessageEvent(String message) {
        if (DebugConfig.flags.isEnabled())
            ReminderLogger.debug("init with message:"+message);

        this.message = message;
    }

}
