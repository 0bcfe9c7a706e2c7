/*
 * Immutable event with an action code and an element id; ACTION_HIDE_ELEMENT is the only declared
 * action, and the one-argument constructor sets the id to -1 when no element is given.
 */
package com.bravonor.audioreminderpro.events;

import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.utils.ReminderLogger;

public class RecyclerViewHolderParentEvent {
    public static final int ACTION_HIDE_ELEMENT=1;
    public final int action, ELEMENT_ID;


    public RecyclerViewHolderParentEvent(int action)
    {
        if (DebugConfig.flags.isEnabled())
            ReminderLogger.debug("init with action:"+action);

        this.action=action;

        ELEMENT_ID=-1;
    }

    public RecyclerViewHolderParentEvent(int action, int ELEMENT_ID)
    {
        if (DebugConfig.flags.isEnabled())
            ReminderLogger.debug("init with action:"+action+" and element:"+ELEMENT_ID);

        this.action=action;
        this.ELEMENT_ID=ELEMENT_ID;
    }
}
