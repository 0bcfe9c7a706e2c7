/*
 * Builds a section header from text alone: the constructor sets the inherited header field, and
 * toString reports only that field.
 */
package com.bravonor.audioreminderpro.holders;

import com.bravonor.audioreminderpro.g.DebugConfig.DebugFlags;
import com.bravonor.audioreminderpro.utils.ReminderLogger;

/**
 * Section header that carries only its text and no time bounds.
 */
public class HeaderTitleHolder extends HeaderHolder {

    public HeaderTitleHolder(String header) {
        // The creation is logged only when debug is enabled, and before the header field is
        // assigned.
        if (DebugFlags.isDebugEnabled()) ReminderLogger.info("created with header:"+header);
        this.header = header;
    }

    @Override
    public String toString() {
        return "HeaderTitleHolder{" +
                "header=" + header +
                '}';
    }
}
