/*
 * Shows a full-screen alarm window over the lock screen when a reminder fires, plays the
 * reminder's recording and offers snooze, acknowledge, edit, replay and save or share. applyIntent
 * reads the user's settings and the reminder named by the intent's audioID extra, then calls
 * loopAudio. loopAudio raises the alarm stream to maximum and plays an optional ping sound before
 * the main recording. onCompletion then plays each appended clip in turn and, after the last one,
 * starts a repeat countdown whose end calls loopAudio again, until a timeout, a volume key or a
 * button stops the cycle. Every way out passes through dismiss, which stops audio, cancels the
 * repeat timer, messages the bound AlarmService, unbinds and finishes. The players, the release
 * flag, the paused flag, the timers and the saved volume are shared by all of these paths, so each
 * one checks them for null or their flag before acting.
 */
package com.bravonor.audioreminderpro.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.IconTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.database.models.Appended;
import com.bravonor.audioreminderpro.database.models.Reminder;
import com.bravonor.audioreminderpro.database.models.ReminderFile;
import com.bravonor.audioreminderpro.database.models.ReminderOptions;
import com.bravonor.audioreminderpro.editions.AdBannerController;
import com.bravonor.audioreminderpro.g.TypefaceCache;
import com.bravonor.audioreminderpro.g.DebugConfig.DebugFlags;
import com.bravonor.audioreminderpro.main.AudioConstants;
import com.bravonor.audioreminderpro.main.AudioReminderApplication;
import com.bravonor.audioreminderpro.main.MainDrawerActivity;
import com.bravonor.audioreminderpro.main.ReminderUtils;
import com.bravonor.audioreminderpro.receivers.ReminderAudioReceiver;
import com.bravonor.audioreminderpro.services.AlarmService;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.canelmas.let.AskPermission;
import com.canelmas.let.DeniedPermission;
import com.canelmas.let.Let;
import com.canelmas.let.RuntimePermissionListener;
import com.canelmas.let.RuntimePermissionRequest;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.AbstractList;
import java.util.Date;
import java.util.List;

public class AlarmPopup extends AppCompatActivity implements MediaPlayer.OnCompletionListener, Toolbar.OnMenuItemClickListener, View.OnClickListener, RuntimePermissionListener {


    /**
     * Anchor view for the save-or-share dialog and for the snackbar shown when a storage
     * permission is permanently denied.
     */
    private CoordinatorLayout coordinatorLayout;
    /**
     * Read from the settings_my_income preference in applyIntent; when true a banner controller is
     * built for the popup's ad container.
     */
    boolean showAds = true;

    /**
     * Stays null when ads are off, so each lifecycle call that forwards resume, pause or destroy
     * to it checks for null first; onDestroy clears it after destroying it.
     */
    AdBannerController adBanner;

    /**
     * Loaded in applyIntent from the positive audioID extra and null until then; snooze, edit, the
     * ping hand-off and the appended-clip lookup all dereference it, and most of those calls sit
     * inside try blocks.
     */
    Reminder reminder;

    /**
     * Position in appendedList of the next clip to play. With two appended clips: the main
     * recording ends, clip 0 plays and the index becomes 1; clip 1 ends and the index becomes 2;
     * on the next completion 2 is not below 2, so the index is reset to 0 and the repeat countdown
     * starts.
     */
    int appendedIndex = 0;
    /**
     * Clips appended to the reminder, from reminder.appended(); stays null when that call throws,
     * and then onCompletion goes straight to the repeat branch after the main recording.
     */
    AbstractList<Appended> appendedList;

    /**
     * Set at the start of onDestroy; loopAudio and the two-argument playAudio return early on it,
     * so a timer or ping callback that arrives after destruction does not start a new player.
     */
    private boolean destroyed = false;

    /**
     * Path of the main recording: the ReminderFile location when it has one, else a path built
     * from the reminder id. The play and replay buttons and the hand-off after the ping all use
     * it.
     */
    private String audioFile;

    /**
     * Taken from the reminder's options, and true when no options row exists; when false loopAudio
     * only vibrates and no sound is started.
     */
    boolean autoPlay = true;
    /**
     * Wait between the end of one full play-through and the next loop, in milliseconds; 0 means
     * the popup never repeats.
     */
    int popupRepeatMillis;
    /**
     * Countdown between loops; created in onCompletion only when repeating is on and playback is
     * not paused, and cancelled by dismiss, the timeout, pausePlayback, onDestroy and the save or
     * share actions.
     */
    CountDownTimer repeatTimer;

    /**
     * 0 means the popup never times out, and no timeout timer is then created.
     */
    private int timeoutMillis;
    private CountDownTimer timeoutTimer;
    /**
     * When true the timeout only stops further loops and leaves the window open; when false it
     * dismisses the popup.
     */
    boolean silenceOnTimeout;

    /**
     * -1 marks that no volume has been saved yet. The check against it keeps a later loop from
     * saving the already maximised volume over the user's own level.
     */
    private int savedVolume = -1;
    /**
     * Assigned only on the first loop that plays sound, in the same block that fills savedVolume;
     * the restore code checks it for null, so a popup that never played leaves the stream volume
     * untouched.
     */
    private AudioManager audioManager;

    /**
     * Ping sound chosen in settings, defaulting to the system notification ringtone URI; an empty
     * string skips the ping and plays the recording at once.
     */
    String pingURI;
    /**
     * Built fresh for each ping and set to null once released, either in onCompletion after the
     * ping ends or in pausePlayback.
     */
    private MediaPlayer pingPlayer;

    boolean vibrateEnabled;

    /**
     * Snooze length in milliseconds, worked out in applyIntent from the snooze amount and unit
     * settings and added to the current time when snoozing.
     */
    private long snoozeTime;
    IconTextView reminderNameView;

    /**
     * Guards against releasing audioPlayer twice: cleared to false whenever a new player is
     * created or the current one is reused for an appended clip, and set to true right after each
     * release.
     */
    boolean playerReleased = false;

    private Toolbar toolbar;
    /**
     * Action view of the play menu item. During the repeat wait it shows the remaining seconds,
     * and otherwise the play label; it stays null when the toolbar is not found.
     */
    TextView btnPlay;

    /**
     * Registered in onResume and unregistered in onPause, so it reacts to the close broadcast only
     * while the popup is in the foreground. It dismisses only when the intent carries the
     * notification id extra and ignores every other close broadcast.
     */
    BroadcastReceiver dismissReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DebugFlags.isDebugLogging()) ReminderLogger.info("init with intent:" + intent);
            if (intent.hasExtra("com.bravonor.audioreminderpro.audio.notificationID")) {
                if (DebugFlags.isDebugLogging())
                    ReminderLogger.info("has unique_notification_id. dismissing");
                dismiss(true, null);
            } else {
                if (DebugFlags.isDebugLogging()) ReminderLogger.info("does not have unique id");
            }
        }
    };

    /**
     * Overwritten with the intent's audioID when that extra is positive.
     */
    private int audioId = -10;
    /**
     * Set by pausePlayback and by a silencing timeout; while true, onCompletion does not start a
     * new repeat countdown.
     */
    boolean paused = false;


    /**
     * Set to a Messenger around the service binder on connection and cleared on disconnection;
     * sendAudioMessage returns home instead of sending while it is null.
     */
    Messenger serviceMessenger = null;
    /**
     * Checked before each unbind and by sendAudioMessage; the connection callbacks and every
     * unbind path update it.
     */
    boolean serviceBound = true;

    /**
     * Plays the main recording and then, reused through reset, each appended clip; a new instance
     * is created for each loop and for each manual replay.
     */
    private MediaPlayer audioPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before applyIntent, which looks up the toolbar, text views
        // and ad container by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_alarm_popup);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coorinator_cont);
        if (DebugFlags.isDebugLogging()) ReminderLogger.debug("init");

        try {
            // Paired with AudioReminderApplication.unsuppress in dismiss; a failure is only logged
            // so the popup still opens.
            AudioReminderApplication.suppress();
        } catch (Exception e) {
            e.printStackTrace();
            ReminderLogger.log("error e:" + e.getMessage());
            Crashlytics.getInstance().core.logException(e);
        }

        // Builds the screen and starts the first loop before the service is bound. Binding is
        // asynchronous, so serviceMessenger is usable only after onServiceConnected runs.
        applyIntent(getIntent());

        // Binding here and again in onResume keeps a connection open while the popup is visible;
        // onPause and onStop unbind it.
        bindAlarmService();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Tells ReminderAudioReceiver, through an explicit cancelPopup broadcast carrying the
     * reminder's id, to stop the audio of the reminder's notification now that the popup has taken
     * over. A null reminder is only logged to Crashlytics and sends nothing.
     */
    private void cancelNotificationAudio(Reminder reminder) {

        if (DebugFlags.isDebugLogging()) ReminderLogger.info("init");

        if (reminder == null) {
            if (DebugFlags.isDebugLogging()) ReminderLogger.info("reminder is null");
            Crashlytics.getInstance().core.log("reminder is null in AlarmPopup.cancelNotificationAudio");
        } else {
            try {
                sendBroadcast(new Intent(AlarmPopup.this, ReminderAudioReceiver.class).setAction("com.bravonor.audioreminderpro.audio.cancelPopup").putExtra("reminderID", reminder.getId()));
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }
        }

    }

    /**
     * Connection to AlarmService. The binding goes through the application context, so every
     * unbind has to go through that same context too, as onPause, onStop and dismiss do.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName className, final IBinder service) {
            if (DebugFlags.isDebugLogging())
                ReminderLogger.info("init with className:" + className + " service:" + service);
            // The service answers the bind with a binder that a Messenger can wrap; messages then
            // travel through it one way, from popup to service.
            serviceMessenger = new Messenger(service);

            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(final ComponentName className) {
            if (DebugFlags.isDebugLogging()) ReminderLogger.info("init with className:" + className);
            serviceMessenger = null;
            serviceBound = false;
        }
    };

    /**
     * BIND_AUTO_CREATE creates AlarmService when it is not already running. A failed bind is
     * logged and the popup carries on without the service; dismiss then cannot message it and
     * returns home.
     */
    private void bindAlarmService() {
        if (DebugFlags.isDebugLogging()) ReminderLogger.debug("init");
        try {
            Intent intent = new Intent(AlarmPopup.this, AlarmService.class);
            if (serviceConnection != null) {
                getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ReminderLogger.log("error e:" + e.getMessage());
            Crashlytics.getInstance().core.logException(e);
        }
        ReminderLogger.log("bound");

    }

    /**
     * Sends AlarmService a message whose Bundle holds the id as an int under audioID and, for an
     * edit, the same id as a long under rid. For example dismiss(true, reminder) passes isEdit
     * true, so both keys are set. If the service is not bound, has no messenger or the send throws
     * RemoteException, the user is sent to the main screen instead.
     */
    public void sendAudioMessage(Long audioID, boolean isEdit) {
        if (DebugFlags.isDebugLogging()) ReminderLogger.debug("init with audioID:" + audioID);

        if (!serviceBound) {
            ReminderLogger.log("not bound");
            returnToHome();
        } else if (serviceMessenger == null) {
            ReminderLogger.log("myService is null. cannot send message");
            returnToHome();
        } else if (serviceMessenger != null) {
            // Message.obtain takes a message from the system pool rather than allocating a new
            // one.
            final Message m = Message.obtain();
            final Bundle b = new Bundle();
            b.putInt("audioID", audioID.intValue());

            if (isEdit) {
                b.putLong("rid", audioID);
            }

            m.setData(b);
            try {
                if (DebugFlags.isDebugLogging()) ReminderLogger.info("sending message:" + m);
                serviceMessenger.send(m);

            } catch (final RemoteException e) {
                e.printStackTrace();
                ReminderLogger.log("error e:" + e.getMessage());
                Crashlytics.getInstance().core.logException(e);
                returnToHome();
            }
        }
    }

    /**
     * Opens the main screen in a fresh task, clearing any existing task stack. It does not finish
     * this activity itself; the finish step of dismiss does that when dismiss is the caller.
     */
    private void returnToHome() {
        if (DebugFlags.isDebugLogging())
            ReminderLogger.debug("initdue to service failure. returning to home");
        final Intent mainIntent = new Intent(getApplicationContext(), MainDrawerActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
    }

    /**
     * Stops and resets without releasing, so the same player object stays reusable. The repeat
     * countdown and a playing ping are stopped too, and paused blocks the next repeat loop.
     */
    protected void pausePlayback() {
        if (DebugFlags.isTraceLogging()) ReminderLogger.info("init");
        paused = true;
        if (repeatTimer != null) {
            repeatTimer.cancel();
        }
        if (pingPlayer != null) {
            // The ping player is released rather than stopped, because loopAudio builds a new ping
            // player for each loop.
            pingPlayer.release();
            pingPlayer = null;
        }

        if (audioPlayer != null) {

            try {
                audioPlayer.stop();
            } catch (final IllegalStateException e) {
                //already stopped
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }

            try {
                audioPlayer.reset();
            } catch (final IllegalStateException e) {
                //already reset?
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }
        }

        // Puts back the play label so a countdown number frozen by the cancelled repeat timer is
        // not left on the button.
        if (btnPlay != null) {
            btnPlay.setText(getString(R.string.play));
        } else if (DebugFlags.isDebugLogging()) ReminderLogger.error("btnPlay is null");

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys pause the alarm instead of changing the volume; other keys, back among them,
        // go on as usual.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (DebugFlags.isDebugLogging())
                    ReminderLogger.info("keyCode is volume down or volume up:" + keyCode);
                pausePlayback();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // The steps run before super.onResume: suppress again, rebind the service, resume the ad
        // and register the close receiver.
        if (DebugFlags.isDebugLogging()) ReminderLogger.debug("init");

        try {
            // Matches the call in onCreate, since unsuppress in dismiss can run between a pause
            // and a resume.
            AudioReminderApplication.suppress();
        } catch (Exception e) {
            e.printStackTrace();
            ReminderLogger.log("error e:" + e.getMessage());
            Crashlytics.getInstance().core.logException(e);
        }

        bindAlarmService();

        try {
            if (adBanner != null) {
                adBanner.resume(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }

        try {
            if (DebugFlags.isDebugLogging())
                ReminderLogger.info("registering broadcast reciever");
            IntentFilter intentFilter = new IntentFilter("com.bravonor.audioreminderpro.activities.AlarmPopup.close");
            // Registered on each resume and unregistered on each pause so the two calls stay
            // paired; a failure on either side is only logged.
            registerReceiver(dismissReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        // Unbinding here drops the service connection whenever the popup leaves the foreground;
        // onResume binds again.
        if (DebugFlags.isDebugLogging()) ReminderLogger.debug("init");

        try {
            if (serviceBound) {
                // unbindService throws IllegalArgumentException when the connection is not
                // actually registered. That case is caught and logged as a message rather than as
                // an exception.
                getApplicationContext().unbindService(serviceConnection);
                serviceBound = false;
            }
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
            Crashlytics.getInstance().core.log("IllegalArgumentException in unbindService");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }

        try {
            if (adBanner != null) {
                adBanner.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }

        try {
            if (DebugFlags.isDebugLogging())
                ReminderLogger.info("unregistering broadcast receiver");
            // Throws if the receiver was never registered, for instance when registration failed
            // in onResume; the generic catch logs it.
            unregisterReceiver(dismissReceiver);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }

        super.onPause();
    }

    @Override
    protected void onStop() {
        // Same guarded unbind as in onPause; after a normal pause serviceBound is already false,
        // so this one is skipped.
        if (DebugFlags.isDebugLogging()) ReminderLogger.info("unbinding myconnection");
        try {
            if (serviceBound) {
                getApplicationContext().unbindService(serviceConnection);
                serviceBound = false;
            }
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
            Crashlytics.getInstance().core.log("IllegalArgumentException in unbindService");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }


        if (DebugFlags.isDiagnosticLogging()) {
            ReminderLogger.log("reminder:" + reminder);
            Crashlytics.getInstance().core.log("reminder:" + reminder.toString());
        }


        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (DebugFlags.isDebugLogging()) ReminderLogger.debug("init");
        // Set before anything is torn down, so loopAudio or playAudio(Long, String) called from a
        // late callback returns at once.
        destroyed = true;

        // Snooze, back, edit and a timeout leave without the acknowledge handler's restore.
        try {
            if (audioManager != null) {
                // Flag 0 restores the level without sound or on-screen feedback, unlike the
                // acknowledge path's FLAG_PLAY_SOUND. audioManager is non-null only after a loop
                // has stored savedVolume, so the -1 sentinel never reaches this call.
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, savedVolume, 0);
            }
        } catch (Exception e) {
            Crashlytics.getInstance().core.logException(e);
        }

        try {
            // The repeat timer exists only when repeating is on, so it is cancelled only in that
            // case.
            if (repeatTimer != null && popupRepeatMillis != 0) {
                repeatTimer.cancel();
            }
        } catch (Exception e) {
            if (DebugFlags.isDebugLogging()) ReminderLogger.debug("timer cannot be canceled");
            Crashlytics.getInstance().core.logException(e);
        }

        try {
            // No timeout timer is created when timeoutMillis is 0, so the cancel is tied to that
            // value as well.
            if (timeoutTimer != null && timeoutMillis != 0) {
                timeoutTimer.cancel();
            }
        } catch (Exception e) {
            if (DebugFlags.isDebugLogging()) ReminderLogger.debug("timerTimeout cannot be canceled");
            Crashlytics.getInstance().core.logException(e);
        }

        try {
            // Released only when no other path has released it, with playerReleased as the guard;
            // a stop on an unprepared or already stopped player raises IllegalStateException,
            // which is caught.
            if (audioPlayer != null && !playerReleased) {
                audioPlayer.stop();
                audioPlayer.release();
                audioPlayer = null;
                playerReleased = true;
            }
        } catch (IllegalStateException e) {
            if (DebugFlags.isDebugLogging()) ReminderLogger.debug("mediaPlayer already released");
        } catch (NullPointerException npe) {
            if (DebugFlags.isDebugLogging()) ReminderLogger.debug("mediaPlayer npe");
            Crashlytics.getInstance().core.logException(npe);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }

        try {
            if (adBanner != null) {
                adBanner.destroy();
                adBanner = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }

        // super.onDestroy runs last, after the volume, the timers, the player and the ad have been
        // cleaned up.
        super.onDestroy();
    }

    /**
     * Builds the whole popup from an intent and starts the alarm; onCreate calls it and so does
     * onNewIntent, after stopping the previous alarm. When the reminder cannot be found it
     * dismisses and returns early, which skips the snooze labels and the timeout. When the audioID
     * extra is missing or not positive, the playback block is skipped but snooze and timeout are
     * still set up. Exceptions in the playback block are caught so the steps after it still run.
     */
    private void applyIntent(Intent intent) {
        if (DebugFlags.isDebugLogging()) ReminderLogger.debug("init");
        final Window window = getWindow();

        // Together these flags let the window show over the lock screen, dismiss a non-secure
        // keyguard and turn the screen on when the alarm fires.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);


        //setup toolbar
        toolbar = (Toolbar) findViewById(R.id.rowToolbar);

        if (toolbar != null) {
            if (DebugFlags.isDebugLogging()) ReminderLogger.info("building toolbar");
            // The menu supplies play, snooze, cancel, edit, save and share items; the action views
            // of play, snooze and cancel get this activity as their click listener, so taps on
            // them reach onClick by view id.
            toolbar.inflateMenu(R.menu.menu_popup_actions);
            toolbar.setOnMenuItemClickListener(this);
            MenuItem playItem = toolbar.getMenu().findItem(R.id.menu_action_play);
            // A toolbar without the play item or its action view throws here, and no surrounding
            // catch handles it.
            btnPlay = (TextView) playItem.getActionView();
            btnPlay.setOnClickListener(this);
        } else {
            if (DebugFlags.isDebugLogging()) ReminderLogger.error("toolbar is null");
        }
        if (DebugFlags.isDebugLogging()) ReminderLogger.info("btnPlay:" + btnPlay);

        // Multi-process mode makes the read see preference changes written by another process.
        SharedPreferences settings = getSharedPreferences("AudioReminderPrefs", MODE_MULTI_PROCESS);

        vibrateEnabled = settings.getBoolean("settings_vibrate", true);


        pingURI = settings.getString("settings_ping", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());

        if (DebugFlags.isDebugLogging()) ReminderLogger.info("pingURI:" + pingURI);

        // A positive value indexes AudioConstants.snoozeDelays to get the repeat gap; 0 turns
        // repeating off; an unset preference gives -1 and the default. Example: unset, so -1, so
        // popupRepeatMillis = 15 * 1000 = 15000 ms.
        int pingLoopPos = settings.getInt("settings_popup_repeat", -1);

        if (pingLoopPos == 0) {
            popupRepeatMillis = 0;
        } else if (pingLoopPos > 0) {
            popupRepeatMillis = AudioConstants.snoozeDelays[pingLoopPos];
        } else {
            //default is 15 seconds
            popupRepeatMillis = 15 * 1000;
        }

        silenceOnTimeout = settings.getBoolean("settings_timeout_silences", true);

        // Only -1, meaning unset, selects the 10 minute default of 10 * 60 * 1000 = 600000 ms;
        // every other value indexes AudioConstants.alarmDelays. A table entry of 0 makes the popup
        // never time out.
        int popupTimeoutPos = settings.getInt("settings_popup_timeout", -1);
        //default timeout is 10 minutes

        if (popupTimeoutPos == -1) {
            timeoutMillis = 10 * 60 * 1000;
        } else {
            timeoutMillis = AudioConstants.alarmDelays[popupTimeoutPos];
        }

        if (DebugFlags.isDebugLogging()) {
            ReminderLogger.info("popupTimeout:" + timeoutMillis);
        }


        //stay on screen option
        if (timeoutMillis == 0 || silenceOnTimeout) {//keep it on if no timeout or if the timeout only silences
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }


        //setup adview
        showAds = settings.getBoolean("settings_my_income", true);


        // The banner uses the alarm-popup ad unit string; its last constructor argument is false
        // here.
        if (showAds) {

            LinearLayout mAdViewContainer = (LinearLayout) findViewById(R.id.adViewPopup);

            adBanner = new AdBannerController(AlarmPopup.this, mAdViewContainer, getString(R.string.admob_banner_alarm_popup_bottom), false);

            if (DebugFlags.isDebugLogging()) {
                ReminderLogger.info("adViewCont width:" + mAdViewContainer.getWidth() + " height:" + mAdViewContainer.getHeight());
            }
        }

        IconTextView txtTime = (IconTextView) findViewById(R.id.alarm_time_popup);
        // Shows when the popup opened, formatted in the device locale, rather than the reminder's
        // scheduled time.
        txtTime.setText(DateFormat.getDateTimeInstance().format(new Date()));

        IconTextView txtAlarmPopup = (IconTextView) findViewById(R.id.alarm_fired_popup);

        reminderNameView = (IconTextView) findViewById(R.id.alarm_fired_popup_name);


        //set font
        try {
            // The decorative font is applied only for English; in other languages the default
            // typeface stays.
            if (ReminderUtils.isEnglish(this)) {
                txtAlarmPopup.setTypeface(TypefaceCache.loadTypeface(this, "fonts/timetogetawatch.ttf"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }


        if (DebugFlags.isDebugLogging()) ReminderLogger.debug("post setText pre bundle");
        try {
            // getExtras returns null for an intent with no extras; the NullPointerException on the
            // next line is then caught below and playback is skipped.
            Bundle b = intent.getExtras();

            // Read first with a default of -1 so that a missing key fails the positive-id test.
            int aid = b.getInt("audioID", -1);

            if (aid > 0) {
                // Reads the same key again; because aid is positive the key exists, so audioId
                // gets the same value as aid.
                audioId = b.getInt("audioID", -9);
                if (DebugFlags.isDebugLogging())
                    ReminderLogger.debug("alarm popup starting with audioID:" + audioId);

                reminder = Reminder.getWithID(audioId);

                if (DebugFlags.isDiagnosticLogging()) {
                    ReminderLogger.log("reminder:" + reminder);
                }


                if (reminder == null) {
                    // A missing reminder closes the popup through dismiss; the return also skips
                    // the snooze setup and the timeout below.
                    dismissForAudioId(audioId);
                    return;
                }


                //reminder has everything needed so send the cancel broadcast to notification and try and play
                cancelNotificationAudio(reminder);


                // A missing options row falls back to autoplay so the alarm still sounds.
                ReminderOptions ro = ReminderOptions.getWithReminder(reminder);

                if (ro == null) {
                    if (DebugFlags.isDebugLogging()) ReminderLogger.error("ro is null");
                    autoPlay = true;
                } else {
                    autoPlay = ro.autoPlay;
                }


                ReminderFile rf = ReminderFile.get(reminder);

                if (DebugFlags.isDebugLogging()) ReminderLogger.info("reminderFile:" + rf);

                // With no stored file location the path is built from the reminder id; if that
                // call throws it is retried with the int audioId from the intent.
                if (rf == null || rf.fileLocation == null) {
                    if (DebugFlags.isDebugLogging()) ReminderLogger.error("rf is null");

                    try {
                        audioFile = ReminderUtils.getRecordingPathWithFormats(reminder.getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                        audioFile = ReminderUtils.getRecordingPathWithFormats(audioId);
                        Crashlytics.getInstance().core.logException(e);
                    }

                } else {

                    audioFile = rf.fileLocation;
                }

                try {
                    // Loaded once per intent; the list is only read through appendedIndex and is
                    // not changed during playback.
                    appendedList = reminder.appended();
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }


                // A null or empty name shows the untitled string instead.
                if (reminder != null && reminder.name != null && !reminder.name.equals("")) {
                    reminderNameView.setText(reminder.name);
                } else {
                    reminderNameView.setText(R.string.untitled);
                }


                //do alteration in repeat disable posish before firing off
                try {
                    reminder.repeatOrDisable(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }

                // Announces the popup with the plain action broadcast; dismiss sends the same
                // broadcast again when the popup goes away.
                broadcastAction(false);

                // Starts the first loop. Its result is ignored because, with autoplay off, the
                // popup simply waits for the play button.
                loopAudio();


                try {

                    new File(audioFile).exists();

                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            Crashlytics.getInstance().core.logException(npe);
            if (DebugFlags.isDebugLogging()) ReminderLogger.debug("NPE in alarmPopup");
        } catch (Exception e) {
            e.printStackTrace();

            if (DebugFlags.isDebugLogging()) ReminderLogger.debug("Exception in alarmPopup");
            Crashlytics.getInstance().core.logException(e);
        }

        //DEFAULTS for snooze
        try {
            if (DebugFlags.isDebugLogging())
                ReminderLogger.info("snooze_amount:" + settings.getInt("settings_snooze_amount", -1));

            if (DebugFlags.isDebugLogging())
                ReminderLogger.info("snooze_unit:" + settings.getInt("settings_snooze_unit", -1));
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }

        // The defaults come from integer resources, so an unset preference still gives a usable
        // snooze length.
        int snoozeAmount = settings.getInt("settings_snooze_amount", getResources().getInteger(R.integer.default_snooze_amount));
        int snoozeUnit = settings.getInt("settings_snooze_unit", getResources().getInteger(R.integer.default_snooze_unit));

        snoozeTime = 0L;

        // Unit 0 is minutes, 1 is hours and 2 is days; any other unit leaves snoozeTime at 0, so
        // snoozing would reschedule for the current time. Example: amount 10, unit 0 gives 10 * 60
        // * 1000 = 600000 ms.
        if (snoozeUnit == 0) {
            try {
                snoozeTime = (((long) snoozeAmount) * 60 * 1000);
                if (DebugFlags.isDebugLogging())
                    ReminderLogger.debug(snoozeAmount + " minutes is: " + snoozeTime);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }
        } else if (snoozeUnit == 1) {
            try {
                snoozeTime = (((long) snoozeAmount) * 60 * 60 * 1000);
                if (DebugFlags.isDebugLogging())
                    ReminderLogger.debug(snoozeAmount + " hours is: " + snoozeTime);

            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }
        } else if (snoozeUnit == 2) {
            try {
                // The cast to long comes before the multiplications so large spans do not overflow
                // int. Example: 30 days is 30 * 24 * 60 * 60 * 1000 = 2592000000 ms, above the int
                // maximum of 2147483647.
                snoozeTime = ((((long) snoozeAmount) * 24) * 60 * 60 * 1000);
                if (DebugFlags.isDebugLogging())
                    ReminderLogger.debug(snoozeAmount + " days is: " + snoozeTime);

            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }
        }

        if (DebugFlags.isDebugLogging()) ReminderLogger.info("snoozeTime:" + snoozeTime);

        try {
            Long currentTime = System.currentTimeMillis();

            Long futureTime = currentTime + snoozeTime;

            // Turns now plus snoozeTime into a short relative phrase in minute resolution with
            // abbreviated units, used as the snooze button's label.
            String snoozeString = DateUtils.getRelativeTimeSpanString(futureTime, currentTime, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();

            StringBuilder snoozeButtonString = new StringBuilder();

            if (ReminderUtils.isRightToLeft(this)) {
                snoozeButtonString.append(snoozeString);
            } else {
                snoozeButtonString.append(snoozeString);
            }

            // A missing toolbar throws NullPointerException here; the catch below logs it and the
            // snooze and cancel buttons are left without label or listener.
            MenuItem snoozeItem = toolbar.getMenu().findItem(R.id.menu_action_snooze);
            TextView btnSnooze = (TextView) snoozeItem.getActionView();
            if (DebugFlags.isDebugLogging()) ReminderLogger.info("btnSnooze:" + btnSnooze);
            if (btnSnooze != null) {
                btnSnooze.setText(snoozeButtonString.toString());
                btnSnooze.setOnClickListener(this);
            }

            MenuItem deleteItem = toolbar.getMenu().findItem(R.id.menu_action_cancel);
            TextView btnCancel = (TextView) deleteItem.getActionView();
            if (DebugFlags.isDebugLogging()) ReminderLogger.info("btnCancel:" + btnCancel);
            if (btnCancel != null) {
                btnCancel.setOnClickListener(this);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }


        //reset the play button label when autoplaying
        if (autoPlay) {
            if (btnPlay != null) {
                btnPlay.setText(R.string.play);
            } else {
                if (DebugFlags.isDebugLogging()) ReminderLogger.error("btnPlay is null");
            }
        }


        // Started on every run of this method; onNewIntent cancels the previous timeout before
        // calling back in, so only one runs at a time.
        startPopupTimeout();

    }

    /**
     * Records the id that had no reminder in the Crashlytics log, then closes the popup; an
     * exception from dismiss is logged rather than thrown back into applyIntent.
     */
    private void dismissForAudioId(final int audioId) {
        if (DebugFlags.isDebugLogging()) ReminderLogger.info("init with audioID");
        Crashlytics.getInstance().core.log("dying with audioID:" + audioId);
        try {
            dismiss(true, null);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * Creates a one-shot countdown of timeoutMillis with unused one-second ticks; nothing is
     * started when the timeout is 0. On finish it either silences or dismisses, depending on
     * silenceOnTimeout.
     */
    public void startPopupTimeout() {
        if (DebugFlags.isDebugLogging()) ReminderLogger.debug("init popupTimeout:" + timeoutMillis);
        if (timeoutMillis != 0) {//not NEVER
            timeoutTimer = new CountDownTimer(timeoutMillis, 1000) {

                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    if (DebugFlags.isDebugLogging()) ReminderLogger.debug("timeout hit on popup");

                    // Silencing cancels the repeat countdown and sets paused so onCompletion
                    // starts no new countdown; a clip already playing runs to its end and the
                    // window stays open.
                    if (silenceOnTimeout) {
                        try {
                            if (repeatTimer != null) {
                                repeatTimer.cancel();
                            }
                            paused = true;
                            if (btnPlay != null) {
                                btnPlay.setText(getString(R.string.play));
                            } else {
                                if (DebugFlags.isDebugLogging()) ReminderLogger.error("btnPlay is null");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.getInstance().core.logException(e);
                        }

                    } else {
                        // Without silencing, the timeout closes the popup exactly as the back key
                        // does.
                        dismiss(true, null);
                    }
                }

            }.start();

        }
    }

    @AskPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    public boolean loopAudio() {
        if (DebugFlags.isDebugLogging()) ReminderLogger.debug("init");
        boolean looped = false;

        if (destroyed) {
            return looped;
        }

        // Vibration for 2000 ms comes before the autoplay check, so every loop vibrates when the
        // setting is on, even when no sound is played.
        if (vibrateEnabled) {
            ((Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE)).vibrate(2000);
        }

        if (!autoPlay) {
            if (DebugFlags.isDebugLogging()) ReminderLogger.debug("AutoPlay in loopAudio is false so returning false");
        } else {

            //max the ping
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The alarm stream's volume is saved before the first loop raises it to maximum. The
            // cancel and acknowledge handlers and onDestroy restore it.
            if (savedVolume < 0) {
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            }
            if (DebugFlags.isDebugLogging()) ReminderLogger.debug("currentVolume is:" + savedVolume);
            // FLAG_REMOVE_SOUND_AND_VIBRATE stops the volume change itself from making a sound or
            // vibrating.
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            if (DebugFlags.isDebugLogging())
                ReminderLogger.debug("getStreamVolume post set is:" + audioManager.getStreamVolume(AudioManager.STREAM_ALARM));

            if (DebugFlags.isDebugLogging()) ReminderLogger.info("pingURI:" + pingURI);

            // With a ping set, the recording starts later from onCompletion when the ping player
            // finishes or fails; without a ping it starts at once.
            if (!pingURI.isEmpty()) {
                if (DebugFlags.isDebugLogging()) ReminderLogger.debug("pingURI is not empty so pinging");
                playPing(pingURI);
            } else {
                if (DebugFlags.isDebugLogging()) ReminderLogger.debug("ping is none");
                playAudio(reminder.getId(), audioFile);
            }
            looped = true;
        }

        return looped;
    }

    @AskPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    public int playAudio(String theAudio) {
        if (DebugFlags.isDebugLogging()) ReminderLogger.debug("init");
        int playing = -1;

        if (ReminderUtils.fileExists(theAudio)) {

            Uri uri = Uri.parse(theAudio);

            if (audioPlayer != null) {

                // Only a player that is currently playing is stopped and reset before being
                // replaced.
                if (audioPlayer != null && audioPlayer.isPlaying()) {
                    audioPlayer.stop();
                    audioPlayer.reset();
                }
            }

            audioPlayer = new MediaPlayer();

            // The new player is live, so the release guards in dismiss, onDestroy and onNewIntent
            // will release it.
            playerReleased = false;


            try {

                if (DebugFlags.isDebugLogging()) ReminderLogger.debug("trying to stream");

                audioPlayer.setDataSource(getApplicationContext(), uri);
                audioPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                if (DebugFlags.isDebugLogging()) ReminderLogger.debug("preparing media");
                audioPlayer.prepare();
                if (DebugFlags.isDebugLogging()) ReminderLogger.debug("starting media");
                audioPlayer.start();
            } catch (final IllegalArgumentException iae) {
                if (DebugFlags.isDebugLogging())
                    ReminderLogger.debug("illegalArg e:" + iae.getLocalizedMessage());
                iae.printStackTrace();
                Crashlytics.getInstance().core.logException(iae);
            } catch (final IllegalStateException ise) {
                if (DebugFlags.isDebugLogging())
                    ReminderLogger.debug("illegalStateExc e:" + ise.getMessage());
                ise.printStackTrace();
                Crashlytics.getInstance().core.logException(ise);
            } catch (final IOException ioe) {
                if (DebugFlags.isDebugLogging()) ReminderLogger.debug("theAudio : " + theAudio);
                if (DebugFlags.isDebugLogging()) ReminderLogger.debug("IOException e:" + ioe.getMessage());
                ioe.printStackTrace();
                Crashlytics.getInstance().core.logException(ioe);
                return playing;
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
                return playing;
            }

            playing = 1;
        }

        return playing;
    }

    @AskPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    private void playPing(String pingSound) {
        if (DebugFlags.isDebugLogging()) ReminderLogger.debug("init");

        Uri alert = Uri.parse(pingSound);
        if (DebugFlags.isDebugLogging()) ReminderLogger.info("pingSound alert:" + alert);

        if (alert == null) {
            if (DebugFlags.isDebugLogging()) ReminderLogger.debug("alert is still null so returning");
        } else {

            playPingURI(alert);
        }
    }

    @AskPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    private void playPingURI(Uri ping) {
        if (DebugFlags.isDebugLogging()) ReminderLogger.info("init with ping:" + ping);

        pingPlayer = new MediaPlayer();
        pingPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        pingPlayer.setOnCompletionListener(this);

        try {

            if (DebugFlags.isDebugLogging()) ReminderLogger.debug("trying to ping");

            pingPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);

            try {
                // Only an IOException here moves on to the default notification sound; the other
                // exceptions are printed and prepare then runs on a player without a source.
                pingPlayer.setDataSource(getApplicationContext(), ping);
            } catch (IOException ioe) {
                ioe.printStackTrace();

                try {
                    pingPlayer.setDataSource(getApplicationContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                } catch (IOException ioe2) {
                    ioe2.printStackTrace();
                } catch (IllegalArgumentException iarge2) {
                    iarge2.printStackTrace();
                } catch (SecurityException sece2) {
                    sece2.printStackTrace();
                } catch (IllegalStateException ise2) {
                    ise2.printStackTrace();
                }
            } catch (IllegalArgumentException iarge) {
                iarge.printStackTrace();
            } catch (SecurityException sece) {
                sece.printStackTrace();
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
            }

            if (DebugFlags.isDebugLogging()) ReminderLogger.debug("preparing ping");
            pingPlayer.prepare();
            if (DebugFlags.isDebugLogging()) ReminderLogger.debug("ping media");
            pingPlayer.start();
        } catch (final IllegalArgumentException iae) {
            if (DebugFlags.isDebugLogging()) ReminderLogger.debug("illegalArg e:" + iae.getLocalizedMessage());
            iae.printStackTrace();
            // Stores the ping path as a Crashlytics key so the logged exception shows which sound
            // failed.
            Crashlytics.getInstance().core.setString("pingURI", ping.getPath());
            Crashlytics.getInstance().core.logException(iae);
            onCompletion(pingPlayer);
        } catch (final IllegalStateException ise) {
            if (DebugFlags.isDebugLogging()) ReminderLogger.debug("illegalStateExc e:" + ise.getMessage());
            ise.printStackTrace();
            Crashlytics.getInstance().core.setString("pingURI", ping.getPath());
            Crashlytics.getInstance().core.logException(ise);
            onCompletion(pingPlayer);
        } catch (final IOException ioe) {
            if (DebugFlags.isDebugLogging())
                ReminderLogger.error("ioexception thrown for ping of : " + ping.getPath());
            if (DebugFlags.isDebugLogging()) ReminderLogger.error("IOException e:" + ioe.getMessage());
            Crashlytics.getInstance().core.setString("pingURI", ping.getPath());
            Crashlytics.getInstance().core.logException(ioe);
            onCompletion(pingPlayer);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.setString("pingURI", ping.getPath());
            Crashlytics.getInstance().core.logException(e);
            onCompletion(pingPlayer);
        }
    }

    @AskPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    public int playAudio(Long aid, String theAudio) {
        if (DebugFlags.isDebugLogging()) ReminderLogger.debug("init");
        int playing = 1;

        if (destroyed) {
            return -3;
        }

        audioPlayer = new MediaPlayer();

        playerReleased = false;


        audioPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        audioPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
        audioPlayer.setOnCompletionListener(this);

        if ("false".equals(theAudio)) {
            if (DebugFlags.isDebugLogging()) ReminderLogger.debug("audio is false");
            playing = -1;
        } else {

            if (!(new File(theAudio).exists())) {
                if (DebugFlags.isDebugLogging())
                    ReminderLogger.error("audio file missing so disabling the alarm theAudio:" + theAudio);
                disableAlarm(aid);
                playing = -2;
            } else {
                Uri uri = Uri.parse(theAudio);
                // Remembers the path that played, so a later manual replay and the ping hand-off
                // use it.
                audioFile = theAudio;
                try {

                    if (DebugFlags.isDebugLogging()) ReminderLogger.debug("trying to stream");

                    audioPlayer.setDataSource(getApplicationContext(), uri);
                    audioPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                    if (DebugFlags.isDebugLogging()) ReminderLogger.debug("preparing media");
                    audioPlayer.prepare();
                    if (DebugFlags.isDebugLogging()) ReminderLogger.debug("starting media");
                    audioPlayer.start();
                } catch (final IllegalArgumentException iae) {
                    if (DebugFlags.isDebugLogging())
                        ReminderLogger.debug("illegalArg e:" + iae.getLocalizedMessage());
                    iae.printStackTrace();
                    Crashlytics.getInstance().core.logException(iae);
                } catch (final IllegalStateException ise) {
                    if (DebugFlags.isDebugLogging())
                        ReminderLogger.debug("illegalStateExc e:" + ise.getMessage());
                    ise.printStackTrace();
                    Crashlytics.getInstance().core.logException(ise);
                } catch (final IOException ioe) {
                    if (DebugFlags.isDebugLogging()) ReminderLogger.debug("audioFile : " + audioFile);
                    if (DebugFlags.isDebugLogging()) ReminderLogger.error("IOException e:" + ioe.getMessage());

                    // An unreadable recording turns the reminder off so it does not keep firing
                    // with nothing to play.
                    disableAlarm(aid);

                    Crashlytics.getInstance().core.logException(ioe);
                } catch (final NullPointerException npe) {
                    if (DebugFlags.isDebugLogging()) ReminderLogger.debug("audioFile : " + audioFile);
                    if (DebugFlags.isDebugLogging()) ReminderLogger.error("NPE e:" + npe.getMessage());

                    disableAlarm(aid);

                    Crashlytics.getInstance().core.logException(npe);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }

                if (DebugFlags.isDebugLogging()) ReminderLogger.debug("done with media");
            }
        }

        return playing;
    }

    /**
     * Ends the alarm in a fixed order: announce, release the player, cancel the repeat timer,
     * unsuppress, message the service, unbind, then finish when asked. The message has to go
     * before the unbind, because sendAudioMessage returns home once serviceBound is false. A
     * non-null edit turns the message into an edit request; the reminder object itself is only
     * tested for null.
     */
    public void dismiss(boolean finish, Reminder edit) {
        if (DebugFlags.isDebugLogging())
            ReminderLogger.debug("init with doFinish:" + finish + " and edit:" + edit);

        broadcastAction(false);


        try {
            // Skipped when a release already happened, for instance at the end of the appended
            // clips; a stop on a player in the wrong state raises IllegalStateException, which is
            // caught.
            if (!playerReleased) {
                if (audioPlayer != null) {
                    audioPlayer.stop();
                    audioPlayer.release();

                    audioPlayer = null;
                    playerReleased = true;
                }
            }
        } catch (NullPointerException npe) {
            if (DebugFlags.isDebugLogging()) ReminderLogger.debug("mediaPlayer npe hit");
            npe.printStackTrace();
            Crashlytics.getInstance().core.logException(npe);
        } catch (IllegalStateException e) {
            if (DebugFlags.isDebugLogging()) ReminderLogger.debug("mediaPlayer already released");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }

        try {
            // The repeat timer exists only when repeating is on, so only then is it cancelled.
            if (popupRepeatMillis != 0
                    && repeatTimer != null) {
                repeatTimer.cancel();
            }
        } catch (Exception e) {
            if (DebugFlags.isDebugLogging()) ReminderLogger.debug("timer cannot be canceled");
            Crashlytics.getInstance().core.log("timer cannot be cancelled");
            Crashlytics.getInstance().core.logException(e);
        }


        try {
            // Undoes the suppress from onCreate and onResume before the service is told the alarm
            // is over.
            AudioReminderApplication.unsuppress();

            if (reminder != null && reminder.getId() != null) {
                // An edit sends the id under both keys; every other dismissal sends audioID only.
                sendAudioMessage(reminder.getId(), edit != null);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
            ReminderLogger.log("error in removing and unbinding service");
        }


        try {
            if (serviceBound) {
                getApplicationContext().unbindService(serviceConnection);
                serviceBound = false;
            }
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
            Crashlytics.getInstance().core.log("IllegalArgumentException in unbindService");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
            ReminderLogger.log("error in removing and unbinding service");
        }

        // With finish false the popup stays open after the audio has stopped and the service has
        // been told.
        if (finish) {
            if (DebugFlags.isDebugLogging()) ReminderLogger.info("finishing");
            finish();
        }
    }

    @Override
    public void finish() {
        SharedPreferences settings = getSharedPreferences("AudioReminderPrefs", MODE_MULTI_PROCESS);

        boolean returnToApp = settings.getBoolean("settings_popup_return_to_app", true);
        boolean dismissNotification = settings.getBoolean("settings_popup_dismisses_notification", false);

        if (DebugFlags.isDebugLogging()) ReminderLogger.info("returnToApp:" + returnToApp);
        if (DebugFlags.isDebugLogging()) ReminderLogger.info("dismissNoti:" + dismissNotification);

        if (!returnToApp) {
            if (DebugFlags.isDebugLogging()) ReminderLogger.info("moving task to back to allow closure");
            moveTaskToBack(true);
        }

        if (dismissNotification) {
            if (DebugFlags.isDebugLogging()) ReminderLogger.info("dismissing notification");
            ReminderUtils.cancelNotification(this, reminder);
        }

        super.finish();
    }


    /**
     * Cancels the reminder by id through ReminderUtils with the true flag; the result is always
     * true, whatever the cancel did.
     */
    public boolean disableAlarm(Long aid) {
        if (DebugFlags.isDebugLogging()) ReminderLogger.debug("init");


        ReminderUtils.cancelReminderById(this, aid, true);


        if (DebugFlags.isDebugLogging()) ReminderLogger.debug("alarm disabled");


        return true;
    }

    /**
     * Sends an implicit broadcast with no extras whose action tells receivers whether the popup is
     * being shown or closed normally, or closed for editing.
     */
    private void broadcastAction(boolean isEdit) {
        if (DebugFlags.isDebugLogging()) ReminderLogger.debug("broadcasting message with edit:" + isEdit);
        Intent i = new Intent();

        if (!isEdit) {
            i.setAction("com.bravonor.audioreminderpro.activities.AlarmPopup");
            if (DebugFlags.isDebugLogging()) ReminderLogger.info("broadcasting");
        } else {
            i.setAction("com.bravonor.audioreminderpro.activities.AlarmPopup.edit");
            if (DebugFlags.isDebugLogging())
                ReminderLogger.info("broadcast editing with edit:" + isEdit + " and reminder.getId():" + reminder.getId());
        }

        if (DebugFlags.isDebugLogging()) ReminderLogger.info("broadcast:" + i);

        sendBroadcast(i);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (DebugFlags.isDebugLogging()) ReminderLogger.debug("init");

        try {
            if (mp != pingPlayer) {//not ping

                if (DebugFlags.isDebugLogging()) ReminderLogger.debug("checking for ids:" + appendedList);

                //queue is not null and is not empty
                if (appendedList != null && appendedList.size() > 0 && appendedIndex < appendedList.size()) { //still more items

                    if (DebugFlags.isDebugLogging()) ReminderLogger.debug("ids not null and size greater than 0");

                    try {
                        // The player is stopped and reset rather than replaced, so it can take the
                        // next clip's data source while keeping its settings.
                        audioPlayer.stop();
                        audioPlayer.reset();

                        playerReleased = false;

                        if (DebugFlags.isDebugLogging()) ReminderLogger.debug("checking for appendfilename");

                        // Each clip's path is built from the reminder id together with the
                        // appended item's own id.
                        String theFile = ReminderUtils.getRecordingPathForId(reminder.getId(), appendedList.get(appendedIndex).getId());

                        if (DebugFlags.isDebugLogging()) ReminderLogger.debug("filename:" + theFile);

                        appendedIndex++;

                        if (DebugFlags.isDebugLogging()) ReminderLogger.debug("removing 0");

                        //make sure file exists if not stop right here
                        if (ReminderUtils.fileExists(theFile)) {
                            if (DebugFlags.isDebugLogging())
                                ReminderLogger.debug("file exists for theFile:" + theFile);

                            try {
                                audioPlayer.setDataSource(getApplicationContext(), Uri.parse(theFile));
                            } catch (IllegalArgumentException iae) {
                                iae.printStackTrace();
                                Crashlytics.getInstance().core.logException(iae);
                            } catch (SecurityException se) {
                                se.printStackTrace();
                                Crashlytics.getInstance().core.logException(se);
                            } catch (IllegalStateException ise1) {
                                ise1.printStackTrace();
                                Crashlytics.getInstance().core.logException(ise1);
                            } catch (IOException ioe) {
                                ioe.printStackTrace();
                                Crashlytics.getInstance().core.logException(ioe);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Crashlytics.getInstance().core.logException(e);
                            }


                            try {
                                audioPlayer.prepare();
                            } catch (IllegalStateException ise1) {
                                ise1.printStackTrace();
                                Crashlytics.getInstance().core.logException(ise1);
                            } catch (IOException ioe) {
                                ioe.printStackTrace();
                                Crashlytics.getInstance().core.logException(ioe);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Crashlytics.getInstance().core.logException(e);
                            }

                            audioPlayer.start();
                        } else {
                            if (DebugFlags.isDebugLogging())
                                ReminderLogger.debug("file DOES NOT EXIST for theFile:" + theFile);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.getInstance().core.logException(e);
                    }


                } else {

                    // Resetting the index here makes the next loop play the appended clips again
                    // from the first one.
                    appendedIndex = 0;

                    try {
                        if (audioPlayer != null) {
                            // Release happens between loops; the two-argument playAudio creates a
                            // new player at the start of the next loop.
                            if (!playerReleased) {
                                audioPlayer.release();
                                audioPlayer = null;
                                playerReleased = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.getInstance().core.logException(e);
                    }

                    if (DebugFlags.isDebugLogging()) ReminderLogger.info("popupRepeat:" + popupRepeatMillis);//do the last loop here   if PopupRepeat is not NEVER(0)

                    if (popupRepeatMillis != 0) {

                        // Any previous countdown is cancelled first so two countdowns never run at
                        // once.
                        if (repeatTimer != null) {
                            repeatTimer.cancel();
                        }


                        if (!paused) {
                            // Ticks once a second and shows the whole seconds left on the play
                            // button. Example: 12400 ms remaining shows "12", because integer
                            // division drops the fraction.
                            repeatTimer = new CountDownTimer(popupRepeatMillis, 1000) {

                                public void onTick(long millisUntilFinished) {
                                    String s = millisUntilFinished / 1000 + "";
                                    if (btnPlay != null) {
                                        btnPlay.setText((s));
                                    } else {
                                        if (DebugFlags.isDebugLogging()) ReminderLogger.error("btnPlay is null");
                                    }
                                }

                                public void onFinish() {
                                    if (DebugFlags.isDebugLogging()) ReminderLogger.debug("looping the audio");
                                    if (autoPlay) {
                                        if (btnPlay != null) {
                                            btnPlay.setText(getString(R.string.play));
                                        } else {
                                            if (DebugFlags.isDebugLogging())
                                                ReminderLogger.error("btnPlay is null");
                                        }
                                    } else {
                                        if (btnPlay != null) {
                                            btnPlay.setText(getString(R.string.play));
                                        } else {
                                            if (DebugFlags.isDebugLogging())
                                                ReminderLogger.error("btnPlay is null");
                                        }
                                    }
                                    // Starts the next loop, which vibrates, maximises the volume
                                    // again and replays the ping or the recording.
                                    loopAudio();
                                }

                            }.start();

                        }
                    }
                }
            } else {


                // Released after one use, because loopAudio creates a new ping player for each
                // loop.
                pingPlayer.release();//release yer auio memory
                pingPlayer = null;

                // The recording follows the ping, using the reminder id so a missing file can
                // disable the reminder.
                playAudio(reminder.getId(), audioFile);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    @Override
    public void onBackPressed() {
        if (DebugFlags.isDebugLogging()) ReminderLogger.debug("back button pressed");
        dismiss(true, null);
    }


    @Override
    public void onNewIntent(Intent data) {
        if (DebugFlags.isDebugLogging()) ReminderLogger.warn("onNewIntent called");
        try {

            if (audioPlayer != null) {
                // Only a player that is playing is released here; a paused or finished player is
                // left for the next loop or for dismiss.
                if (audioPlayer.isPlaying() == true) {
                    if (!playerReleased) {
                        audioPlayer.stop();
                        audioPlayer.release();

                        audioPlayer = null;
                        playerReleased = true;
                    }


                }
            }
        } catch (final NullPointerException npe) {
            if (DebugFlags.isDebugLogging())
                ReminderLogger.debug("npe caught");
            npe.printStackTrace();
            Crashlytics.getInstance().core.logException(npe);
        } catch (IllegalStateException e) {
            if (DebugFlags.isDebugLogging()) ReminderLogger.debug("mediaPlayer already released");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }

        try {
            if (popupRepeatMillis != 0) {
                repeatTimer.cancel();
            }
        } catch (Exception e) {
            if (DebugFlags.isDebugLogging()) ReminderLogger.debug("timer cannot be canceled");
            Crashlytics.getInstance().core.logException(e);
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }

        applyIntent(data);


    }

    public long getSnoozeTime() {
        return snoozeTime;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_actionview_play:
                if (DebugFlags.isDebugLogging()) ReminderLogger.info("is play");
                playAudio(audioFile);
                break;
            case R.id.menu_actionview_snooze:
                if (DebugFlags.isDebugLogging()) ReminderLogger.info("is snooze");

                try {
                    reminder.reschedule(this, System.currentTimeMillis() + getSnoozeTime(), true);
                    dismiss(true, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }
                break;
            case R.id.menu_actionview_cancel:
            case R.id.btnPopupAcknoweldge:
                if (DebugFlags.isDebugLogging()) ReminderLogger.debug("Acknowledge init");
                if (DebugFlags.isDebugLogging()) ReminderLogger.debug("Acknowledge currentVolume is:" + savedVolume);

                try {
                    if (repeatTimer != null) {
                        repeatTimer.cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }

                try {
                    if (audioManager != null) {
                        // audioManager is non-null only once a loop has saved the volume, so this
                        // never writes the -1 sentinel.
                        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, savedVolume, AudioManager.FLAG_PLAY_SOUND);

                        int resettedCurrentVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);


                        if (DebugFlags.isDebugLogging())
                            ReminderLogger.debug("onCompletion getStreamVolume is:" + resettedCurrentVolume);
                    }
                } catch (NullPointerException npe) {
                    if (DebugFlags.isDebugLogging()) ReminderLogger.warn(ReminderLogger.stackTraceString(npe));
                    Crashlytics.getInstance().core.logException(npe);
                }

                dismiss(true, null);
                break;

            case R.id.btnPopupSnooze:
                try {
                    reminder.reschedule(this, System.currentTimeMillis() + getSnoozeTime(), true);
                    dismiss(true, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }
                break;
            case R.id.btnPopupReplay:
                playAudio(audioFile);
                break;

            case R.id.btnEdit:
                if (DebugFlags.isDebugLogging()) ReminderLogger.info("init with v:" + view);
                try {
                    // Passing the reminder makes dismiss send the service an edit message that
                    // includes the rid key.
                    dismiss(true, reminder);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }

                break;

            case R.id.btnSaveShare:
                try {
                    if (repeatTimer != null) {
                        repeatTimer.cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }

                if (reminder != null) {
                    // Goes through the annotated wrapper so the storage permissions are requested
                    // before the dialog opens.
                    saveOrShare(reminder);//fulfill requirement of permissions
                }

                break;

            default:
                if (DebugFlags.isDebugLogging()) ReminderLogger.error("no button for click listener");
                break;

        }
    }

    @AskPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    private void saveOrShare(Reminder reminder) {
        ReminderUtils.showSaveOrShareDialog(this, reminder, coordinatorLayout);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (DebugFlags.isTraceLogging()) ReminderLogger.info("init with menuItem:" + menuItem);

        switch (menuItem.getItemId()) {
            case R.id.menu_action_play:
                if (DebugFlags.isDebugLogging()) ReminderLogger.info("is play");
                playAudio(audioFile);
                return true;
            case R.id.menu_action_snooze:
                if (DebugFlags.isDebugLogging()) ReminderLogger.info("is snooze");

                try {
                    reminder.reschedule(this, System.currentTimeMillis() + getSnoozeTime(), true);
                    dismiss(true, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }

                return true;

            case R.id.menu_actionview_cancel:
            case R.id.menu_action_cancel:
                if (DebugFlags.isDebugLogging()) ReminderLogger.info("is cancel");
                if (DebugFlags.isDebugLogging()) ReminderLogger.debug("Acknowledge init");
                if (DebugFlags.isDebugLogging()) ReminderLogger.debug("Acknowledge currentVolume is:" + savedVolume);

                try {
                    if (repeatTimer != null) {
                        repeatTimer.cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }

                try {
                    if (audioManager != null) {

                        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, savedVolume, AudioManager.FLAG_PLAY_SOUND);

                        int resettedCurrentVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);

                        if (DebugFlags.isDebugLogging())
                            ReminderLogger.debug("onCompletion getStreamVolume is:" + resettedCurrentVolume);
                    }
                } catch (NullPointerException npe) {
                    if (DebugFlags.isDebugLogging()) ReminderLogger.warn(ReminderLogger.stackTraceString(npe));
                    Crashlytics.getInstance().core.logException(npe);
                }

                dismiss(true, null);
                return true;

            case R.id.menu_action_edit:
                if (DebugFlags.isDebugLogging()) ReminderLogger.info("is edit");
                try {
                    dismiss(true, reminder);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }
                return true;

            case R.id.menu_action_save:
                if (DebugFlags.isDebugLogging()) ReminderLogger.info("is save");
                try {
                    if (repeatTimer != null) {
                        repeatTimer.cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }

                if (reminder != null) {
                    ReminderUtils.showSaveOrShareDialog(this, reminder, coordinatorLayout);
                }

                return true;

            case R.id.menu_action_share:
                if (DebugFlags.isDebugLogging()) ReminderLogger.info("is share");
                try {
                    if (repeatTimer != null) {
                        repeatTimer.cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }

                if (reminder != null) {
                    saveOrShare(reminder);
                }

                return true;

            default:
                return false;
        }

    }

    @Override
    public void onShowPermissionRationale(List<String> permissionList, RuntimePermissionRequest permissionRequest) {
        if (DebugFlags.isDebugLogging())
            ReminderLogger.info("init with permissionList:" + permissionList + " permissionRequest:" + permissionRequest);
        ReminderUtils.showPermissionRationaleDialog(this, permissionList, permissionRequest, getResources());
    }

    @Override
    public void onPermissionDenied(List<DeniedPermission> deniedPermissionList) {
        if (DebugFlags.isDebugLogging())
            ReminderLogger.info("init with deniedPermissionList:" + deniedPermissionList);
        ReminderUtils.showPermanentlyDeniedSnackbar(this, coordinatorLayout, deniedPermissionList, getResources());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Let.handle(this, requestCode, permissions, grantResults);
    }
}
