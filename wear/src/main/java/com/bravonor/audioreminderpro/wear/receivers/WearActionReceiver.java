/*
 * Handles three broadcast actions on the watch. The play action passes the intent's "message" and
 * "path" extras to the shared wear connection's sendMessage. The cancel action does the same, then
 * cancels the notification with id 0 and opens the reminders list. The schedule action puts a data
 * item at the intent's "path" holding the reminder id, the schedule time and a timestamp. Intents
 * with a null or any other action are ignored, and exceptions in each branch are only printed.
 */
package com.bravonor.audioreminderpro.wear.receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.bravonor.audioreminderpro.wear.ARWearListActivity;
import com.bravonor.audioreminderpro.wear.AudioReminderWearApplication;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

//This receiver processes the intents with the play, cancel and schedule actions
public class WearActionReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    // Guards against a null intent or action before the string comparisons below.
    if(intent != null && intent.getAction() != null){
      if(intent.getAction().equals("com.bravonor.audioreminderpro.wear.play")){
        try {
          String message =  intent.getStringExtra("message");
          String path = intent.getStringExtra("path");
          AudioReminderWearApplication application = (AudioReminderWearApplication) context.getApplicationContext();
          application.wearConnection.sendMessage(path,message);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      else if(intent.getAction().equals("com.bravonor.audioreminderpro.wear.cancel")){
        try {
          String message =  intent.getStringExtra("message");
          String path = intent.getStringExtra("path");
          AudioReminderWearApplication application = (AudioReminderWearApplication) context.getApplicationContext();
          application.wearConnection.sendMessage(path,message);
          ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
          //Open the reminders list activity
          Intent i = new Intent(context, ARWearListActivity.class);
          // A receiver's context is not an activity, so starting an activity from it needs a new
          // task.
          i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(i);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      else if (intent.getAction().equals("com.bravonor.audioreminderpro.wear.schedule")){
        try {
          // With no "id" extra the id is -1; the boxed value is unboxed again by putLong.
          Long reminderId = intent.getLongExtra("id", -1L);
          // As elsewhere, the default schedule is now plus 15 minutes.
          Long scheduleTime = intent.getLongExtra("schedule", System.currentTimeMillis() + DateUtils.MINUTE_IN_MILLIS * 15);
          String path = intent.getStringExtra("path");
          // The data item's path is whatever the sender put in the "path" extra.
          PutDataMapRequest dataMapRequest = PutDataMapRequest.create(path);
          dataMapRequest.getDataMap().putLong("id", reminderId);
          dataMapRequest.getDataMap().putLong("schedule", scheduleTime);
          dataMapRequest.getDataMap().putLong("timestemp", System.currentTimeMillis());//Makes each data item unique so the change event fires
          PutDataRequest request = dataMapRequest.asPutDataRequest();
          AudioReminderWearApplication application = (AudioReminderWearApplication) context.getApplicationContext();
          // The put is asynchronous; ScheduleCallback receives this receiver and handles the
          // result.
          Wearable.DataApi.putDataItem(application.wearConnection.getApiClient(), request)
          .setResultCallback(new ScheduleCallback(this));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

}
