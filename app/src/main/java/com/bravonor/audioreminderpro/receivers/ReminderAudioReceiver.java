/*
 * Handles the play, stop, cancel and snooze actions for one reminder, usually fired from its
 * notification or popup. The reminder is loaded by the "reminderID" long extra. The intent action
 * then picks what happens: play the audio, stop it, close the popup and stop, stop and cancel the
 * reminder for good, or stop and reschedule after the snooze delay in preferences. Each action
 * step runs in its own try block, and failures are reported to Crashlytics with the reminder id
 * attached.
 */
package com.bravonor.audioreminderpro.receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.database.models.Reminder;
import com.bravonor.audioreminderpro.main.ReminderUtils;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.crashlytics.android.Crashlytics;

public class ReminderAudioReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if(DebugConfig.DebugFlags.isDebugEnabled()) ReminderLogger.info("init with context:" + context + " and intent:" + intent);
        // A missing extra gives -1, and the whole body is then skipped with no log.
        long rid = intent.getLongExtra("reminderID", -1);
        try{
            if(DebugConfig.DebugFlags.isDebugEnabled())ReminderLogger.info("rid:"+rid);
            if(rid!=-1) {
                // A null result, meaning no reminder has this id, goes to the error log in the
                // else branch below.
                Reminder r = Reminder.getWithID(rid);
                if(r!=null){
                    // The constant goes first in equals, so a null action simply matches nothing.
                    // The action checks are separate ifs, not else-ifs, but one intent has one
                    // action, so at most one branch runs.
                    if("com.bravonor.audioreminderpro.audio.play".equals(intent.getAction())) {
                        if(DebugConfig.DebugFlags.isDebugEnabled())ReminderLogger.info("action is play");
                        try {
                            r.play(context);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.getInstance().core.setLong("rid", rid);
                            Crashlytics.getInstance().core.log("Reminder:"+r);
                            Crashlytics.getInstance().core.logException(e);
                        }
                    } if("com.bravonor.audioreminderpro.audio.cancelPopup".equals(intent.getAction())) {
                        if(DebugConfig.DebugFlags.isDebugEnabled())ReminderLogger.info("action is cancel");
                        try {
                            r.stop(context);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.getInstance().core.setLong("rid", rid);
                            Crashlytics.getInstance().core.log("Reminder:"+r);
                            Crashlytics.getInstance().core.logException(e);
                        }
                    } if("com.bravonor.audioreminderpro.audio.cancel".equals(intent.getAction())) {
                        if(DebugConfig.DebugFlags.isDebugEnabled())ReminderLogger.info("action is cancel");
                        try {
                            // The close broadcast carries the reminder id as the notification id,
                            // so the popup can tell which reminder to dismiss. Sending and
                            // stopping sit in separate try blocks, so a failed send still lets the
                            // audio stop.
                            context.sendBroadcast(new Intent("com.bravonor.audioreminderpro.activities.AlarmPopup.close")
                                    .addFlags(Intent.FLAG_DEBUG_LOG_RESOLUTION)
                                    .putExtra("com.bravonor.audioreminderpro.audio.notificationID", r.getId()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.getInstance().core.setLong("rid", rid);
                            Crashlytics.getInstance().core.log("Reminder:"+r);
                            Crashlytics.getInstance().core.logException(e);
                        }
                        try {
                            r.stop(context);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.getInstance().core.setLong("rid", rid);
                            Crashlytics.getInstance().core.log("Reminder:"+r);
                            Crashlytics.getInstance().core.logException(e);
                        }
                    } if("com.bravonor.audioreminderpro.audio.cancel.reminder".equals(intent.getAction())) {
                        if(DebugConfig.DebugFlags.isDebugEnabled())ReminderLogger.info("action is cancel");
                        try {
                            r.stop(context);
                            // Audio is stopped before the reminder is cancelled, and the refresh
                            // broadcast comes last so listeners reload after the cancellation.
                            ReminderUtils.cancelReminder(context.getApplicationContext(), r, true);
                            ReminderUtils.sendRefreshBroadcast(context);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.getInstance().core.setLong("rid", rid);
                            Crashlytics.getInstance().core.log("Reminder:"+r);
                            Crashlytics.getInstance().core.logException(e);
                        }
                    } if("com.bravonor.audioreminderpro.audio.snooze".equals(intent.getAction())) {
                        if(DebugConfig.DebugFlags.isDebugEnabled())ReminderLogger.info("action is snooze");
                        try {
                            r.stop(context);
                            // MODE_MULTI_PROCESS makes the preferences reread from disk, so values
                            // written by another process are seen. Missing keys fall back to the
                            // integer resources.
                            SharedPreferences prefs = context.getSharedPreferences("AudioReminderPrefs", Context.MODE_MULTI_PROCESS);
                            int snoozeAmount = prefs.getInt("settings_snooze_amount",
                                    context.getResources().getInteger(R.integer.default_snooze_amount));
                            int snoozeUnit = prefs.getInt("settings_snooze_unit",
                                    context.getResources().getInteger(R.integer.default_snooze_unit));
                            // Despite its name, this value holds milliseconds. Any unit other than
                            // 0, 1 or 2 leaves it at 0, so the reminder is rescheduled for right
                            // now.
                            long snoozeMin = 0;
                            if (snoozeUnit == 0) {
                                try {
                                    // The long constant makes the product a long. 30 days is
                                    // 2,592,000,000 ms, which would overflow an int. For example,
                                    // 10 minutes gives 600,000 ms.
                                    snoozeMin = snoozeAmount * DateUtils.MINUTE_IN_MILLIS;
                                    if(DebugConfig.DebugFlags.isDebugEnabled())ReminderLogger.debug(snoozeAmount+" minutes is: " + snoozeMin);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Crashlytics.getInstance().core.logException(e);
                                }
                            } else if (snoozeUnit == 1) {
                                try {
                                    // HOUR_IN_MILLIS is a long, so the product is computed as a
                                    // long. For example, 2 hours gives 7,200,000 ms.
                                    snoozeMin = snoozeAmount * DateUtils.HOUR_IN_MILLIS;
                                    if(DebugConfig.DebugFlags.isDebugEnabled())ReminderLogger.debug(snoozeAmount+" hours is: " + snoozeMin);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Crashlytics.getInstance().core.logException(e);
                                }
                            } else if (snoozeUnit == 2) {
                                try {
                                    // One day is 86,400,000 ms, and the L suffix keeps the
                                    // arithmetic in long. For example, 3 days gives 259,200,000
                                    // ms.
                                    snoozeMin = snoozeAmount * (1000L * 60 * 60 * 24);
                                    if(DebugConfig.DebugFlags.isDebugEnabled())ReminderLogger.debug(snoozeAmount+" days is: " + snoozeMin);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Crashlytics.getInstance().core.logException(e);
                                }
                            }
                            // The snooze target is an absolute wall-clock time: now plus the
                            // delay.
                            long timeInMs = System.currentTimeMillis();
                            timeInMs = timeInMs + snoozeMin;
                            r.reschedule(context, timeInMs, true);
                            NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            // The notification is cancelled under the reminder id narrowed to int.
                            // The popup is then closed the same way as in the cancel branch.
                            mNM.cancel(r.getId().intValue());
                            context.sendBroadcast(new Intent("com.bravonor.audioreminderpro.activities.AlarmPopup.close")
                                    .addFlags(Intent.FLAG_DEBUG_LOG_RESOLUTION)
                                    .putExtra("com.bravonor.audioreminderpro.audio.notificationID", r.getId()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.getInstance().core.setLong("rid", rid);
                            Crashlytics.getInstance().core.log("Reminder:"+r);
                            Crashlytics.getInstance().core.logException(e);
                        }
                    }
            } else { ReminderLogger.error("r is null:"+r); }
            }
        } catch (Exception e) {
            // This outer catch covers failures outside the per-action blocks, such as the database
            // lookup in getWithID.
            e.printStackTrace();
            Crashlytics.getInstance().core.setLong("rid", rid);
            Crashlytics.getInstance().core.logException(e);
        }

    }
}
