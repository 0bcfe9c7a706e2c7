/*
 * Receives scheduled location broadcasts that carry a "broadcastIDs" long array. It builds a
 * comma-separated text of those ids, then asks ReminderUtils to send the app's refresh broadcast.
 */
package com.bravonor.audioreminderpro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.main.ReminderUtils;
import com.bravonor.audioreminderpro.utils.ReminderLogger;

public class LocationSchedulerReceiver extends BroadcastReceiver
{
    private long[] broadcastIds;

    public void onReceive(Context context, Intent intent)
    {
        if(DebugConfig.DebugFlags.isDebugEnabled())
            ReminderLogger.info("init with context:"+context + " intent:"+intent);
        // The ids are kept in a field, but a receiver instance normally handles only one
        // onReceive.
        broadcastIds = intent.getLongArrayExtra("broadcastIDs");
        StringBuilder logIDs = new StringBuilder();
        // Each id is followed by ", ", so the ids 3 and 7 give "3, 7, ".
        for(long id:broadcastIds)
        {
            logIDs.append(id);
            logIDs.append(',');
            logIDs.append(' ');
        }
        logIDs.toString();
        context.getSharedPreferences("AudioReminderPrefs", Context.MODE_PRIVATE);
        ReminderUtils.sendRefreshBroadcast(context);
    }
}
