/*
 * Immutable event holding a single integer action; the five declared codes, 1001 to 1005, cover
 * refresh, permission results and locations that were found but are disabled or lack permissions,
 * and the constructor logs the code when debug logging is on.
 */
package com.bravonor.audioreminderpro.events;

import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.utils.ReminderLogger;

public class ARFragmentEvent {

    public static final int ACTION_REFRESH=1001;
    public static final int ACTION_PERMISSION_GRANTED =1002;
    public static final int ACTION_PERMISSION_DENIED =1003;
    public static final int ACTION_LOCATIONS_FOUND_BUT_DISABLED =1004;
    public static final int ACTION_LOCATIONS_FOUND_BUT_NO_PERMISSIONS =1005;
    public final int action;

    public ARFragmentEvent(int action) {
        if (DebugConfig.flags.isEnabled())
            ReminderLogger.debug("init with action:"+action);

        this.action=action;
    }
}
