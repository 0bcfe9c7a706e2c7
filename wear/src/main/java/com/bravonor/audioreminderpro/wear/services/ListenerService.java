/*
 * Receives data and message events from the paired node. For each changed data item at exactly
 * "/reminders", onDataChanged passes the "REMINDER_KEY" DataMap list to the application's
 * setReminders; items at other paths are only logged. onMessageReceived turns "/message" and
 * "/message/request/refresh" messages into in-process ACTION_SEND broadcasts that carry the
 * payload as text and the path. Messages on other paths go to the base class. The channel
 * callbacks only log before calling the base class.
 */
package com.bravonor.audioreminderpro.wear.services;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.bravonor.audioreminderpro.wear.AudioReminderWearApplication;
import com.bravonor.audioreminderpro.wear.util.Logger;
import com.google.android.gms.wearable.Channel;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

public class ListenerService extends WearableListenerService {

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {//Called when data items change; stores the received reminders
        Logger.debug("Service onDataChanged init");
        for (DataEvent event : dataEvents) {
            // Deleted items are skipped, so deleting "/reminders" leaves the stored reminders as
            // they were.
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                Logger.debug("Service onDataChanged event changed");
                // DataItem changed
                DataItem item = event.getDataItem();
                // compareTo == 0 means an exact match, so "/reminders/1" falls into the
                // unknown-path branch.
                if (item.getUri().getPath().compareTo("/reminders") == 0) {
                    Logger.debug("Service onDataChanged item path is /reminders");
                    DataMap dataMap = DataMapItem.fromDataItem(item).getDataMap();
                    Logger.debug("Service onDataChanged DataMap received on watch: " + dataMap);
                    AudioReminderWearApplication application = (AudioReminderWearApplication)getApplicationContext();
                    // Passes the whole list from the latest item on each change, not only the
                    // added entries.
                    application.setReminders(dataMap.getDataMapArrayList("REMINDER_KEY"));
                }
                else{
                Logger.debug("Service onDataChanged unknown path:" + item.getUri().getPath());
                }
            }
        }
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        if( messageEvent.getPath().equals("/message")){
        // The payload bytes are decoded with the platform default charset.
        String message =  new String(messageEvent.getData());
        Intent messageIntent = new Intent();
        messageIntent.setAction(Intent.ACTION_SEND);
        messageIntent.putExtra("message", message);
        messageIntent.putExtra("path",messageEvent.getPath());
        // LocalBroadcastManager delivers only to receivers registered in this process for
        // ACTION_SEND; the "path" extra lets them tell the two message kinds apart.
        LocalBroadcastManager.getInstance(this).sendBroadcast(messageIntent);
        } else if( messageEvent.getPath().equals("/message/request/refresh")){
            // Builds the same intent as the "/message" branch; only the path extra differs.
            String message =  new String(messageEvent.getData());
            Intent messageIntent = new Intent();
            messageIntent.setAction(Intent.ACTION_SEND);
            messageIntent.putExtra("message", message);
            messageIntent.putExtra("path",messageEvent.getPath());
            LocalBroadcastManager.getInstance(this).sendBroadcast(messageIntent);
        } else {
            // Lets the base class handle messages on any other path.
            super.onMessageReceived( messageEvent );
        }
    }

    @Override
    public void onChannelClosed(Channel channel, int closeReason, int appSpecificErrorCode) {
        // Logs the close reason and error code, then defers to the base class.
        Logger.debug("init with channel:"+channel+" closeReason:"+closeReason+" appSpecificErrorCode:"+appSpecificErrorCode);
        super.onChannelClosed(channel, closeReason, appSpecificErrorCode);
    }

    @Override
    public void onChannelOpened(Channel channel) {
        // Only logs the opened channel; nothing reads from it here.
        Logger.debug("init with channel:"+channel);
        super.onChannelOpened(channel);
    }
}
