/*
 * Immutable event holding one integer action, with four declared codes, 1 to 4, for drawer icon
 * changes, invalidation and the donate prompt; the constructor accepts any int and logs it in
 * debug mode.
 */
package com.bravonor.audioreminderpro.events;

import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.utils.ReminderLogger;

public class MainDrawerEvent {

    public static final int ACTION_CHANGE_DRAWER_HAMBURGER=1;
    public static final int ACTION_CHANGE_DRAWER_BACK =2;
    public static final int ACTION_INVALIDATE=3;
    public static final int ACTION_SHOW_DONATE =4;
    public final int action;

    public MainDrawerEvent(int action) {
        if (DebugConfig.flags.isEnabled())
            ReminderLogger.debug("init with action:"+action);

        this.action=action;
    }
}
