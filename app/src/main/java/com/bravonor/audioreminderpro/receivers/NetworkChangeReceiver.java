/*
 * Passes connectivity changes on inside the app. For a connectivity or Wi-Fi state broadcast, it
 * asks ReminderUtils for the current network type and sends a local broadcast with an internet up
 * or internet down action. Any other action only produces a warning. LocalBroadcastManager
 * delivers only to receivers registered in this app process.
 */
package com.bravonor.audioreminderpro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;

import com.bravonor.audioreminderpro.main.ReminderUtils;
import com.bravonor.audioreminderpro.utils.ReminderLogger;

public class NetworkChangeReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        ReminderLogger.debug("network reciever");
        // The broadcast goes ahead only when the action is one of the two platform actions.
        // Anything else falls into the warning branch.
        if(!intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) &&
                !intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            ReminderLogger.warn("intent.getAction unknown:"+intent.getAction());
        } else {
            int status = ReminderUtils.NetworkType.getNetworkType(context);
            ReminderLogger.info("network connectivity status:"+status);
            Intent connectionStatusIntent = new Intent();
            // Only the NONE type counts as down, so every other network type reports up.
            if(status == ReminderUtils.NetworkType.NONE) {
                ReminderLogger.info("network is now down");
                connectionStatusIntent.setAction("com.example.audioreminderpro.status.internet.down");
            } else {
                ReminderLogger.info("network is now up");
                connectionStatusIntent.setAction("com.example.audioreminderpro.status.internet.up");
            }
            // sends it to whoever is listening
            ReminderLogger.info("sending local broadcast");
            LocalBroadcastManager.getInstance(context).sendBroadcast(connectionStatusIntent);
        }
    }
}
