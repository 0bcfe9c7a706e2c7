package com.bravonor.audioreminderpro.wear.services;

import android.content.Intent;
import android.support.v4.a.f;

import com.bravonor.audioreminderpro.wear.AudioReminderWearApplication;
import com.bravonor.audioreminderpro.wear.util.Logger;
import com.google.android.gms.wearable.Channel;
import com.google.android.gms.wearable.ag;
import com.google.android.gms.wearable.i;
import com.google.android.gms.wearable.j;
import com.google.android.gms.wearable.k;
import com.google.android.gms.wearable.m;
import com.google.android.gms.wearable.n;
import com.google.android.gms.wearable.v;

/**
 * Background listener that stores the reminder list from data changes and re-sends incoming
 * messages as SEND intents.
 */
public class ListenerService extends ag {

    @Override
    public void a(j dataEvents) {//Called when data items change; stores the received reminders
        Logger.debug("Service onDataChanged init");
        for (i event : (Iterable<i>) dataEvents) {
            // Events of any other type are skipped.
            if (event.c() == 1) {// 1 = data item changed
                Logger.debug("Service onDataChanged event changed");
                // DataItem changed
                k item = event.b();
                // Matches the exact path "/reminders" only. Items on other paths are just logged.
                if (item.b().getPath().compareTo("/reminders") == 0) {
                    Logger.debug("Service onDataChanged item path is /reminders");
                    m dataMap = n.a(item).a();
                    Logger.debug("Service onDataChanged DataMap received on watch: " + dataMap);
                    AudioReminderWearApplication application = (AudioReminderWearApplication)getApplicationContext();
                    // Each change hands the value under REMINDER_KEY to the application.
                    application.setReminders(dataMap.d("REMINDER_KEY"));
                }
                else{
                Logger.debug("Service onDataChanged unknown path:" + item.b().getPath());
                }
            }
        }
    }

    @Override
    public void a(v messageEvent) {
        if( messageEvent.a().equals("/message")){
        // Payload bytes are decoded with the platform default charset, which is UTF-8 on Android.
        String message =  new String(messageEvent.b());
        Intent messageIntent = new Intent();
        messageIntent.setAction("android.intent.action.SEND");
        messageIntent.putExtra("message", message);
        messageIntent.putExtra("path",messageEvent.a());
        f.a(this).a(messageIntent);
        } else if( messageEvent.a().equals("/message/request/refresh")){
            String message =  new String(messageEvent.b());
            Intent messageIntent = new Intent();
            messageIntent.setAction("android.intent.action.SEND");
            messageIntent.putExtra("message", message);
            messageIntent.putExtra("path",messageEvent.a());
            f.a(this).a(messageIntent);
        } else {
            // Messages on any other path go to the superclass handler.
            super.a( messageEvent );
        }
    }

    @Override
    public void a(Channel channel, int closeReason, int appSpecificErrorCode) {
        Logger.debug("init with channel:"+channel+" closeReason:"+closeReason+" appSpecificErrorCode:"+appSpecificErrorCode);
        super.a(channel, closeReason, appSpecificErrorCode);
    }

    @Override
    public void a(Channel channel) {
        Logger.debug("init with channel:"+channel);
        super.a(channel);
    }
}
