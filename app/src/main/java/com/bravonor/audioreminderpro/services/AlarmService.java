/*
 * Receives alarm starts that carry one reminder id under "audioID" or several under "audioIDs",
 * queues them in pendingIds, and shows them one at a time as a popup activity, a notification, or
 * both, as each reminder's options say. onStartCommand parses the intent, drops inactive reminders
 * and re-arms the alarm while the phone is in a call. When a start is accepted, it calls
 * handleNextAlarm, which takes the head of the queue. A bound client reaches the service through
 * the Messenger; each message carries a reminder id to onReminderFromPopup, which saves it in
 * popupReminderId and calls handleNextAlarm again. When that call finds the queue empty, it opens
 * the edit screen for that id or returns to the app.
 */
package com.bravonor.audioreminderpro.services;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.activities.AlarmPopup;
import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.database.models.Reminder;
import com.bravonor.audioreminderpro.database.models.ReminderOptions;
import com.bravonor.audioreminderpro.main.AudioReminderApplication;
import com.bravonor.audioreminderpro.main.MainDrawerActivity;
import com.bravonor.audioreminderpro.main.ReminderUtils;
import com.bravonor.audioreminderpro.receivers.ReminderAudioReceiver;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Date;

public class AlarmService extends Service {
    /**
     * Holds the "audioFile" extra of the latest start. It is "false" when the extra is missing,
     * when the bundle is null or when a NullPointerException stops parsing.
     */
    String audioFile;
    /**
     * Queue of reminder ids waiting to be shown, in arrival order. onStartCommand adds an id only
     * if it is not already queued, and handleNextAlarm removes the head. The queue lives only in
     * this instance, so it starts empty when the service is created again.
     */
    ArrayList<Integer> pendingIds;
    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
    }
    /**
     * Its binder is what onBind returns, so every message a bound client sends goes to
     * MessageHandler. The Handler uses the looper of the thread that builds the service.
     */
    final Messenger messenger = new Messenger(new MessageHandler());

    public AlarmService() {
        if (DebugConfig.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("init");
        }
    }

    @Override
    public void onCreate() {
        if (DebugConfig.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("AlarmService init");
        }
        pendingIds = new ArrayList<Integer>();
    }

    /**
     * Written only by handleNextAlarm when the queue is not empty, from the application's report
     * of whether the popup is showing.
     */
    boolean alarmPopupVisible = false;

    //the audioID of the reminder that the popup was launched for
    private long popupReminderId;

    /**
     * Returns START_STICKY on every path. Three paths return early without calling
     * handleNextAlarm: an inactive or missing reminder, a failed check, and an active call. Ids
     * already queued then wait for the next start or popup message.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (DebugConfig.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("init intent:" + intent + " flags:" + flags + " startId:" + startId);
        }

        // Only logs. A null intent, as a sticky restart delivers, skips parsing but still reaches
        // handleNextAlarm, so queued ids keep moving.
        if (intent == null && DebugConfig.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.info("intent is null returning");
        }

        // onCreate normally creates the queue; this guards a start that arrives without it.
        if (pendingIds == null) {
            if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.info("aids is null so creating it");
            }
            pendingIds = new ArrayList<Integer>();
        }

        if (intent != null) {
            try {
                final Bundle bundle = intent.getExtras();
                 if (bundle != null) {

                    if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                        ReminderLogger.info("bundle is not null");
                    }
                    if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                        ReminderLogger.info("bundle:" + ReminderUtils.bundleToString(bundle));
                    }

                    // A missing extra becomes the literal "false" rather than null.
                    if (intent.getStringExtra("audioFile") == null) {
                        audioFile = "false";
                    } else {
                        audioFile = intent.getStringExtra("audioFile");
                    }

                    int aid;
                    if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                        ReminderLogger.info("original aids::" + pendingIds.toString());
                    }

                    // An id stored as a long is read as the default and truncated to int. Both
                    // defaults are negative, so a missing id skips the lookup and is never queued
                    // from this extra.
                    try {
                        aid = intent.getIntExtra("audioID", Long.valueOf(intent.getLongExtra("audioID", -4)).intValue());
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                        // Fallback read as a long with default -3, again truncated to int.
                        aid = Long.valueOf(intent.getLongExtra("audioID", -3)).intValue();
                    }

                    if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                        ReminderLogger.info("adding first audioID:" + aid);
                    }

                    // Ids of zero or below skip the active check. A start that carries only
                    // "audioIDs" goes on to the call check and the list.
                    if (aid > 0) {
                        Reminder r = Reminder.getWithID(aid);

                        if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                            ReminderLogger.info("reminder:" + r);
                        }

                        try {
                            // Returns before queueing, so a missing or deactivated reminder is
                            // never shown from this start.
                            if (r == null || !r.active) {
                                if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                                    ReminderLogger.warn("reminder is false but fired anyways. should not of happened reminder:" + r);
                                }
                                return START_STICKY;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The id is attached to the crash report so the failing reminder can
                            // be found.
                            Crashlytics.getInstance().core.setInt("aid", aid);
                            Crashlytics.getInstance().core.logException(e);

                            return START_STICKY;
                        }


                    }

                    // Checked after the active test, so only live reminders are re-armed during a
                    // call.
                    boolean isPhoneInCall = ReminderUtils.isPhoneInCall(getApplicationContext());
                    if (isPhoneInCall) {
                        if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                            ReminderLogger.info("on call. rescheduling");
                        }
                        // The same intent is re-armed, so when it fires later it re-enters
                        // onStartCommand and passes through these checks again. A geofence start
                        // carries its reminders in "audioIDs": each is re-armed on its own.
                        if (aid > 0) {
                            rescheduleAlarm(intent, aid);
                        } else if (intent.getIntegerArrayListExtra("audioIDs") != null) {
                            for (Integer id : intent.getIntegerArrayListExtra("audioIDs")) {
                                // The new intent carries only "audioID", so each re-armed alarm
                                // comes back as a single-id start and passes the active check on
                                // its own.
                                rescheduleAlarm(new Intent(this, AlarmService.class).putExtra("audioID", id), id);
                            }
                        }
                        return START_STICKY;
                    }

                    // The contains check keeps at most one entry per id. A second alarm for a
                    // reminder that is already waiting is merged into the first.
                    if (0 < aid && !pendingIds.contains(aid)) {
                        pendingIds.add(aid);
                    }

                    // List ids are added without the positive check. An id of zero or below is
                    // removed later as the queue head in handleNextAlarm and then looked up like
                    // any other id.
                    ArrayList<Integer> someAids = intent.getIntegerArrayListExtra("audioIDs");
                    if (someAids != null && someAids.size() > 0) {
                        if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                            ReminderLogger.info("adding someAids:" + someAids.toString());
                        }

                        for (Integer i : someAids) {
                            if (!pendingIds.contains(i)) {
                                pendingIds.add(i);
                            }
                        }

                    }

                    if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                        ReminderLogger.info("new aids::" + pendingIds.toString());
                    }

                } else {
                    if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                        ReminderLogger.info("bundle is null");
                    }
                    audioFile = "false";
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.debug("npe:" + ReminderLogger.stackTraceToString(e));
                }
                audioFile = "false";
                Crashlytics.getInstance().core.logException(e);
            }catch(Exception e){
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }
        }

        // false means an empty queue does nothing here. Only a popup message leads to the edit or
        // home screen.
        handleNextAlarm(false);

        if (DebugConfig.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.info("returning sticky");
        }
        return START_STICKY;
    }

    /**
     * Default delay of two minutes, 120000 ms. rescheduleAlarm overwrites it on each call.
     */
    long inCallDelay = 1000 * 60 * 2;

    /**
     * reschedule so it can launch on hang up
     */
    private void rescheduleAlarm(Intent intent, int aRID) {
        // Moves the reminder's time to now plus the delay, saves it, and arms an exact wake-up
        // alarm that redelivers the given intent to this service.
        try {
            if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.info("init with intent:" + intent);
            }
            try {
                // MODE_MULTI_PROCESS makes the preference read reload the file, so values written
                // by another process are seen.
                SharedPreferences prefs = getSharedPreferences("AudioReminderPrefs", Context.MODE_MULTI_PROCESS);
                int inCallWaitMin = prefs.getInt("settings_in_call_wait", getResources().getInteger(R.integer.default_in_call_wait));
                // One minute is added to the chosen wait: a setting of 3 gives 1000*60*4 = 240000
                // ms.
                inCallDelay = 1000 * 60 * (inCallWaitMin + 1);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
                // If the preference or resource read fails, the delay falls back to two minutes.
                inCallDelay = 1000 * 60 * 2;
            }

            long updateTime = System.currentTimeMillis() + inCallDelay;

            Reminder r = Reminder.getWithID(aRID);
            if (r != null) {

                // Set only once, so several reschedules during a long call keep the first
                // scheduled time in originalTime.
                if (r.originalTime == null) {
                    r.originalTime = new Date(r.time.getTime());
                }

                if (DebugConfig.DebugFlags.isVerbose() && DebugConfig.DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.info("setting time to:" + updateTime + " on reminder:" + r);
                }
                r.time = new Date(updateTime);
                r.save();


                if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.info("reminder:" + aRID + " rescheduled to:" + r.time);
                }

                // The request code is the reminder id. Because AlarmManager.set replaces an alarm
                // with an equal PendingIntent, re-arming the same reminder moves its alarm instead
                // of adding a second one.
                PendingIntent pendingIntent = PendingIntent.getService(this, aRID, intent, 0);
                AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
                // RTC_WAKEUP fires at wall-clock time even when the device sleeps. The time is
                // read back from the reminder that was just saved.
                alarmManager.set(AlarmManager.RTC_WAKEUP, r.getTimeMillis(), pendingIntent);
            } else {
                if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.error("reminder is null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * Takes at most one id from the head of the queue per pass. When the reminder's options turn
     * the popup off, it calls itself to take the next id, so it recurses at most once per queued
     * id. When the queue is empty, it acts only if fromPopup is true.
     */
    private void handleNextAlarm(boolean fromPopup) {
        // Stays -1 when the popup is visible or the queue is empty.
        Integer currentID = -1;

        final AudioReminderApplication globals = (AudioReminderApplication) getApplication();

        if (DebugConfig.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.info("isAlarmPopupVisible:" + AudioReminderApplication.isAlarmPopupVisible());
        }

        if (0 < pendingIds.size()) {
            // While the popup shows, nothing is taken from the queue. The next id waits for the
            // popup's message to call back in.
            if (AudioReminderApplication.isAlarmPopupVisible()) {
                alarmPopupVisible = true;
            } else {
                alarmPopupVisible = false;

                currentID = pendingIds.get(0);

                // Both branches remove the head. The second branch only logs first, for ids of
                // zero or below.
                if (0 < currentID) {
                    try {
                        if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                            ReminderLogger.info("removing [0]:" + String.valueOf(pendingIds.get(0)));
                        }
                        pendingIds.remove(0);

                        if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                            ReminderLogger.info("new [0]:" + (0 < pendingIds.size() ? pendingIds.get(0) : "empty"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.getInstance().core.logException(e);
                    }
                } else {
                    try {
                        if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                            ReminderLogger.debug("error. currentID is -1 (" + currentID + ") or theAudio is false (" + audioFile + ")");
                        }
                        pendingIds.remove(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.getInstance().core.logException(e);
                    }
                }

                Reminder r = Reminder.getWithID(currentID);
                // Returns with the remaining ids still queued; they move only on the next start or
                // popup message.
                if (r == null) {
                    return;
                }
                if (r == null && DebugConfig.DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.warn("reminder is null:" + r);
                }
                ReminderOptions ro = ReminderOptions.getWithReminder(r);

                if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.info("ro:" + ro);
                }
                // Without options the popup alone is used and no notification is posted.
                if (ro == null) {
                    if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                        ReminderLogger.error("reminder options is null:" + ro);
                    }
                    launchPopup(currentID);
                } else {

                    // Popup and notification are independent, so both can appear. Without a popup,
                    // no popup message comes back, so the next queued id is handled at once.
                    if (ro.popup) {
                        if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                            ReminderLogger.info("popup is true popping");
                        }
                        launchPopup(currentID);
                    }
                    if (ro.notifications) {
                        if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                            ReminderLogger.info("notifications is true notifying");
                        }
                        showNotification(r);
                    }
                    if (!ro.popup) {
                        // Recursive call with false, so an empty queue at that point ends quietly
                        // instead of opening a screen.
                        handleNextAlarm(false);
                    }
                }
            }
        } else {
            // Empty queue. A popup message here means the last shown reminder was handled.
            if (fromPopup) {
                if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.info("aids size is < 1:" + pendingIds.size());
                }

                if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.info("fromPopupRid:" + popupReminderId);
                }
                // MessageHandler passes -1 when the message has no "rid", so such a message takes
                // the home path. With rid 7, the edit screen opens for reminder 7.
                if (0 <= popupReminderId) {

                    if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                        ReminderLogger.info("editing fromPopupRid:" + popupReminderId);
                    }

                    Intent editIntent = new Intent(getApplicationContext(), MainDrawerActivity.class);
                    // Same action string and "rid" extra as the notification's edit action.
                    editIntent.setAction("com.example.audioreminderpro.actions.edit");
                    editIntent.putExtra("rid", popupReminderId);
                    // A service has no activity task, so FLAG_ACTIVITY_NEW_TASK is required.
                    // CLEAR_TOP brings an existing MainDrawerActivity forward instead of stacking
                    // another.
                    editIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(editIntent);
                } else {
                    if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                        ReminderLogger.info("going home");
                    }

                    final SharedPreferences prefs = getSharedPreferences("AudioReminderPrefs", MODE_MULTI_PROCESS);
                    // Defaults to true, so the app opens unless the user turned this setting off.
                    final boolean returnToApp = prefs.getBoolean("settings_popup_return_to_app", true);
                    if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                        ReminderLogger.info("returnToApp:" + returnToApp);
                    }

                    if (!returnToApp) {
                        if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                            ReminderLogger.info("not returning to app so returning in service");
                        }
                    } else {

                        Intent appIntent = new Intent(getApplicationContext(), MainDrawerActivity.class);
                        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(appIntent);
                    }
                }
            } else {
                // A start with an empty queue, such as one for an inactive reminder, ends here.
                if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.info("not from popup. ignoring");
                }
            }
        }
    }

    /**
     * Posts one notification per reminder, with the reminder id as the notification id, so a new
     * post for the same reminder replaces the old one. When the popup option is off, it also sets
     * the sound and advances the reminder with repeatOrDisable, then saves it. Errors are logged
     * and never thrown.
     */
    private void showNotification(Reminder r) {
        if (DebugConfig.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.info("init with r:" + r);
        }
        try {

            // The reminder's id is the request code, so each reminder's notification keeps its own
            // PendingIntents; within one they differ by action or target component.
            int id = r.getId().intValue();

            // FLAG_UPDATE_CURRENT puts fresh extras into an existing matching PendingIntent
            // instead of keeping stale ones.
            PendingIntent playIntent = PendingIntent.getBroadcast(getApplicationContext(), id, new Intent(AlarmService.this, ReminderAudioReceiver.class).setAction("com.bravonor.audioreminderpro.audio.play").putExtra("reminderID", r.getId()), PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent editIntent = PendingIntent.getActivity(getApplicationContext(), id, new Intent(getApplicationContext(), MainDrawerActivity.class).setAction("com.example.audioreminderpro.actions.edit").putExtra("rid", r.getId()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent cancelIntent = PendingIntent.getBroadcast(getApplicationContext(), id, new Intent(AlarmService.this, ReminderAudioReceiver.class).setAction("com.bravonor.audioreminderpro.audio.cancel").putExtra("reminderID", r.getId()), PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent snoozeIntent = PendingIntent.getBroadcast(getApplicationContext(), id, new Intent(AlarmService.this, ReminderAudioReceiver.class).setAction("com.bravonor.audioreminderpro.audio.snooze").putExtra("reminderID", r.getId()), PendingIntent.FLAG_UPDATE_CURRENT);
            // Without an action, this intent differs from editIntent, so the two activity
            // PendingIntents are kept apart.
            PendingIntent stopIntent = PendingIntent.getActivity(getApplicationContext(), id, new Intent(getApplicationContext(), MainDrawerActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_UPDATE_CURRENT);

            final ArrayList<NotificationCompat.Action> actions = new ArrayList<NotificationCompat.Action>();
            // This list goes only to the wearable extender, which also gets the stop action that
            // the phone notification lacks.
            actions.add(new NotificationCompat.Action.Builder(R.drawable.ic_action_av_snooze, getString(R.string.snooze), snoozeIntent).build());
            actions.add(new NotificationCompat.Action.Builder(R.drawable.ic_action_play, getString(R.string.play), playIntent).build());
            actions.add(new NotificationCompat.Action.Builder(R.drawable.ic_action_edit, getString(R.string.edit), editIntent).build());
            actions.add(new NotificationCompat.Action.Builder(R.drawable.ic_action_cancel, getString(R.string.stop), stopIntent).build());

            String reminderText = null;
            try {
                // If stripping fails, the raw name is shown.
                reminderText = ReminderUtils.stripBraces(r.name);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
                reminderText = r.name;
            }

            // The phone notification shows snooze, play and edit. Dismissing it sends the cancel
            // broadcast through the delete intent, and BigTextStyle shows the full reminder text
            // when expanded.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(R.drawable.ic_launcher_noclock)
                    .setContentTitle(getString(R.string.audio_reminder_pro))
                    .addAction(R.drawable.ic_action_av_snooze, getString(R.string.snooze), snoozeIntent)
                    .addAction(R.drawable.ic_action_play, getString(R.string.play), playIntent)
                    .addAction(R.drawable.ic_action_edit, getString(R.string.edit), editIntent)

                    .extend(new NotificationCompat.WearableExtender()
                                    .addActions(actions)
                    )
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_noclock))
                    .setDeleteIntent(cancelIntent)
                    .setContentText(reminderText)
                    .setGroup("reminders_group")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(reminderText));

            try {

                if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.info("setting sound to uri:" + r.getReminderFileUri());
                }
                // The options are read again here, so this method decides on its own who handles
                // sound and repeat.
                ReminderOptions ro = ReminderOptions.getWithReminder(r);

                if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.info("ro:" + ro);
                }
                if (ro != null) {

                    if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                        ReminderLogger.info("ro not null");
                    }

                    // With the popup on, no sound is set and the reminder is left for the popup.
                    if (ro.popup) {
                        if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                            ReminderLogger.info("popup is true so letting it handle repeatOrDisable and sound");
                        }

                    } else {
                        // With autoPlay, the reminder's own audio file plays as the notification
                        // sound; otherwise the system default notification sound plays.
                        if (ro.autoPlay) {
                            mBuilder.setSound(r.getReminderFileUri());
                        } else {
                            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                        }
                        if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                            ReminderLogger.info("popup is false repeatOrDisable handled here");
                        }
                        // Advances a repeating reminder or deactivates a one-shot one, as its name
                        // says, then saves the result.
                        r.repeatOrDisable(getApplicationContext());
                        r.save();
                    }
                } else {
                    mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                    if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                        ReminderLogger.info("no ro found:" + ro + " repeatOrDisable handled here");
                    }
                    r.repeatOrDisable(getApplicationContext());
                    r.save();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }
            try {
                Intent resultIntent = new Intent(this, AlarmPopup.class);
                // Same int "audioID" extra that launchPopup sends, so tapping the notification
                // opens the popup for this reminder.
                resultIntent.putExtra("audioID", r.getId().intValue());

                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                // Puts the declared parents of MainDrawerActivity under the popup, so Back from it
                // returns into the app.
                stackBuilder.addParentStack(MainDrawerActivity.class);

                // Adds the Intent that starts the Activity to the top of the stack
                stackBuilder.addNextIntent(resultIntent);
                // The reminder's id is the request code, so each notification opens its own
                // reminder.
                PendingIntent resultPendingIntent =
                        stackBuilder.getPendingIntent(
                                r.getId().intValue(),
                                PendingIntent.FLAG_UPDATE_CURRENT
                        );
                mBuilder.setContentIntent(resultPendingIntent);
                NotificationManager mNotificationManager =
                        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Uses the same id as the request codes above, so one reminder maps to one
                // notification.
                mNotificationManager.notify(r.getId().intValue(), mBuilder.build());
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }

    }

    /**
     * Starts AlarmPopup for the given id from the application context. FLAG_ACTIVITY_NEW_TASK is
     * needed outside an activity, and CLEAR_TASK clears the popup's task first, so any earlier
     * popup is replaced.
     */
    private void launchPopup(Integer currentID) {
        if (DebugConfig.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.info("init with currentID:" + currentID);
        }

        try {

            Intent intent = new Intent(AlarmService.this, AlarmPopup.class);
            intent.putExtra("audioID", currentID);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.info("startActivity");
            }
            getApplication().startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }

    }

    /**
     * Only logs. The queue and popupReminderId are not saved and are lost with this instance.
     */
    @Override
    public void onDestroy() {
        if (DebugConfig.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("init");
        }
    }

    /**
     * Every binding gets the Messenger's binder, so clients talk to the service only through
     * messages.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (DebugConfig.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("init with intent:" + intent);
        }
        return messenger.getBinder();
    }

    /**
     * Handles every message the same way; msg.what is not read.
     */
    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("init with msg:" + msg);
            }
            // Message.getData creates an empty bundle when none was set, so a message without data
            // gives -1.
            long rid = msg.getData().getLong("rid", -1);
            onReminderFromPopup(rid);
        }
    }

    /**
     * The id must be stored before handleNextAlarm runs, because that method reads popupReminderId
     * when the queue is empty.
     */
    void onReminderFromPopup(long rid) {
        if (DebugConfig.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("init with aidR:" + rid);
        }
        popupReminderId = rid;
        handleNextAlarm(true);
    }
}
