/*
 * A section header that also carries two time bounds, both fixed when it is built and shown by
 * toString.
 */
package com.bravonor.audioreminderpro.holders;

import com.bravonor.audioreminderpro.g.DebugConfig.DebugFlags;
import com.bravonor.audioreminderpro.utils.ReminderLogger;

public class HeaderTimeHolder extends HeaderHolder {
    public final long timeFrame;
    public final long timeFrameLower;

    public HeaderTimeHolder(String header, long timeFrame, long timeFrameLower) {
        // The creation trace is built and logged only when debug logging is on. The header is then
        // written into the inherited field, replacing its "error" default.
        if (DebugFlags.isDebugEnabled()) ReminderLogger.info("created with header:"+header+" timeFrame:"+timeFrame+" timeFrameLower:"+timeFrameLower);
        this.header = header;
        this.timeFrame = timeFrame;
        this.timeFrameLower = timeFrameLower;
    }

    @Override
    public String toString() {
        return "HeaderTimeHolder{" +
                "header=" + header +
                ", timeFrame=" + timeFrame +
                ", timeFrameLower=" + timeFrameLower +
                '}';
    }
}
