/*
 * Records one microphone clip as soon as the screen opens and hands the resulting file paths back
 * to the caller through the activity result. onCreate reads the length and format preferences and
 * works out the paths. It then sets up the MediaRecorder in the order the platform requires
 * (source, format, encoder, max duration, output file, prepare, start) and starts a timer that
 * drives the progress wheel. The stop button, the back key and the recorder's max-duration
 * callback all stop the recorder and call returnResult. Any setup or runtime failure goes to
 * finishWithError instead, and every exit passes through finish(), which cancels the timer and
 * undoes the orientation lock. When launched with the quick-create action, it also stores, files
 * and schedules a new reminder itself before closing.
 */
package com.bravonor.audioreminderpro.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.View;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.g.DebugConfig.DebugFlags;
import com.bravonor.audioreminderpro.database.models.Reminder;
import com.bravonor.audioreminderpro.database.models.ReminderFile;
import com.bravonor.audioreminderpro.database.models.ReminderOptions;
import com.bravonor.audioreminderpro.main.ReminderUtils;
import com.bravonor.audioreminderpro.holders.RecordedReminder;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.canelmas.let.DeniedPermission;
import com.canelmas.let.Let;
import com.canelmas.let.RuntimePermissionListener;
import com.canelmas.let.RuntimePermissionRequest;
import com.crashlytics.android.Crashlytics;
import com.todddavies.components.progressbar.ProgressWheel;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * Besides its recorder callbacks, the activity acts as a runtime-permission listener, and
 * permission results are forwarded to the Let library.
 */
public class RecordingActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener, MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener, RuntimePermissionListener {

    /**
     * Set in onCreate and set to null by stopRecording or onDestroy once released; a non-null
     * value means the microphone may still be held.
     */
    MediaRecorder recorder;
    /**
     * Upper limit for one clip. It is passed to setMaxDuration and is also the total span of the
     * progress timer, so both end at the same moment.
     */
    int maxDurationMs = 30000;
    ProgressWheel progressWheel;
    /**
     * The caller's "rid" extra, or -2 when absent; any value of zero or below is treated as
     * reminder 0 when building paths and in the returned bundle.
     */
    long recordId = -1;
    /**
     * Path used for the new audio in append mode, so the existing recording at outputFile is left
     * in place.
     */
    private String tmpOutputFile;
    private String outputFile;
    /**
     * When true, the new audio goes to tmpOutputFile and outputFile is not deleted; the flag is
     * echoed back in the result bundle.
     */
    private boolean appendMode = false;
    /**
     * True only when the launching intent carries the quick-create action; makes returnResult save
     * a reminder on its own.
     */
    private boolean quickCreate = false;
    /**
     * Held so finish() can cancel it; otherwise ticks could still reach the progress wheel after
     * the screen closes.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            ReminderLogger.info("init with savedInstanceState:" + ReminderUtils.bundleToString(savedInstanceState));
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.getInstance().core.logException(ex);
        }

        setContentView(R.layout.activity_recording);

        // Each part of the check is null-guarded, so an intent without an action simply leaves
        // quickCreate false.
        if(getIntent() != null  &&
                getIntent().getAction() != null &&
                getIntent().getAction().equals("com.bravonor.audioreminderpro.actions.quick.create")){
            // launched through the quick create action
            quickCreate = true;
        }

        // The lock taken here is released in finish(), which every exit path reaches.
        ReminderUtils.lockOrientation(getResources(), this);
        try {
            ReminderUtils.createDefaultFolder();
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.getInstance().core.logException(ex);
        }

        progressWheel = (ProgressWheel) findViewById(R.id.pw_spinner);

        recordId = getIntent().getLongExtra("rid", -2);

        appendMode = getIntent().getBooleanExtra("isAppend", false);

        // MODE_MULTI_PROCESS makes the preferences reread from disk, so values written by another
        // process are seen here.
        SharedPreferences prefs = getSharedPreferences("AudioReminderPrefs", MODE_MULTI_PROCESS);

        int recordLengthInd = prefs.getInt("settings_record_length", -1);

        int[] recordLengthArrMs = getResources().getIntArray(R.array.record_length_raw_values);

        int audioEncodingInd = prefs.getInt("settings_audio_compression", 0);

        // The stored setting is an index into record_length_raw_values, not a duration. An unset
        // value (-1) falls back to 30000 ms. For example, index 2 picks the third entry of that
        // array.
        maxDurationMs = recordLengthInd >= 0 ? recordLengthArrMs[recordLengthInd] : 30000;

        // Recordings that are not tied to an existing reminder id are filed under id 0. A
        // quick-create launch has no "rid" extra, so it also records to the id-0 path.
        long rId = (recordId > 0) ? recordId : 0;

        // Check if we are already recording to cleanup
        if (recorder != null) {
            try {
                recorder.release();
            } catch (Exception ex) {
                if (DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.debug("recorder not null");
                }
                ex.printStackTrace();
                Crashlytics.getInstance().core.logException(ex);
            }
        }

        // setup the recorder
        recorder = new MediaRecorder();

        // tie listeners to the recorder
        recorder.setOnInfoListener(this);
        recorder.setOnErrorListener(this);

        // MediaRecorder requires the audio source to be set before the output format, and the
        // format before the encoder; changing this order makes the later calls throw.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        ReminderLogger.info("encoding:" + audioEncodingInd);

        // change with user settings/preferences
        switch (audioEncodingInd) {
            // Cases 0 to 2 write MPEG-4 audio with an m4a extension, and cases 3 and 4 write AMR
            // with a 3gp extension. Any other stored index uses the same settings as case 0. Each
            // case sets both paths so the extension always matches the container.
            case 0:
                ReminderLogger.info("encoding is 0 AAC mp4");
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                outputFile = ReminderUtils.getRecordingPathWithExtension(rId, "m4a");
                tmpOutputFile = ReminderUtils.getRecordingPathForExtension(rId, "m4a");
                break;
            case 1:
                ReminderLogger.info("encoding is 1 HE AAC mp4");
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC);
                outputFile = ReminderUtils.getRecordingPathWithExtension(rId, "m4a");
                tmpOutputFile = ReminderUtils.getRecordingPathForExtension(rId, "m4a");
                break;
            case 2:
                ReminderLogger.info("encoding is 2 AAC eld mp4");
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC_ELD);
                outputFile = ReminderUtils.getRecordingPathWithExtension(rId, "m4a");
                tmpOutputFile = ReminderUtils.getRecordingPathForExtension(rId, "m4a");
                break;
            case 3:
                ReminderLogger.info("encoding is 3 AMR NB 3gp");
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                outputFile = ReminderUtils.getRecordingPathWithExtension(rId, "3gp");
                tmpOutputFile = ReminderUtils.getRecordingPathForExtension(rId, "3gp");
                break;
            case 4:
                ReminderLogger.info("encoding is 4 AMR WB 3gp");
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
                outputFile = ReminderUtils.getRecordingPathWithExtension(rId, "3gp");
                tmpOutputFile = ReminderUtils.getRecordingPathForExtension(rId, "3gp");
                break;
            default:
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                outputFile = ReminderUtils.getRecordingPathWithExtension(rId, "m4a");
                tmpOutputFile = ReminderUtils.getRecordingPathForExtension(rId, "m4a");
                break;
        }

        // A fresh recording removes the previous file at outputFile. Append mode keeps it and
        // clears only the temporary file, so the new audio starts from an empty file.
        if (!appendMode) {
            // delete any existing output file
            try {
                File theFile = new File(outputFile);
                if (theFile.exists()) {
                    theFile.delete();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.getInstance().core.logException(ex);
            }
        } else {
            try {
                File tmpFile = new File(tmpOutputFile);
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.getInstance().core.logException(ex);
            }
        }

        ContentValues values = new ContentValues(3);

        try {
            values.put(MediaStore.MediaColumns.TITLE, outputFile);
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.getInstance().core.logException(ex);
        }

        if (DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("startRecording pre sets");
        }

        // The stop button is wired before the recorder starts, so a tap can only reach
        // stopRecording once setup has got this far.
        View stopBtn = findViewById(R.id.btnRecordingStop);
        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReminderLogger.info("init");
                stopRecording();
            }
        });

        // announce the maximum
        if (DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("setMaxDuration : " + maxDurationMs);
        }

        // When this limit is hit, the recorder stops on its own and reports
        // MEDIA_RECORDER_INFO_MAX_DURATION_REACHED to onInfo.
        recorder.setMaxDuration(maxDurationMs); // set max length
        String useFileName = appendMode ? tmpOutputFile : outputFile;

        if (DebugFlags.isLoggingEnabled()) {
            ReminderLogger.info("outputFile:" + useFileName);
        }
        try {
            // Failures while setting the output file use error code 0 (the general message). Each
            // early return skips prepare and start.
            recorder.setOutputFile((useFileName));
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
            Crashlytics.getInstance().core.logException(ise);
            finishWithError(0);
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.getInstance().core.logException(ex);
            finishWithError(0);
            return;
        }

        try {
            // An IOException here, typically an unwritable path, maps to code 1 and the
            // I/O-specific message. Any other exception maps to the general message.
            recorder.prepare();
        } catch (IOException ioex) {
            ioex.printStackTrace();
            Crashlytics.getInstance().core.logException(ioex);
            finishWithError(1);
            return;
        } catch (Exception ex) {
            if (DebugFlags.isLoggingEnabled()) {
                ReminderLogger.error("prepare exception.");
            }
            ex.printStackTrace();
            Crashlytics.getInstance().core.logException(ex);
            finishWithError(0);
            return;
        }


        // count down timer works a bit like a forwards timer
        countDownTimer = new CountDownTimer(maxDurationMs, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Turns elapsed time into degrees of the 360-degree wheel. With a 30000 ms limit
                // and 15000 ms remaining: (30000 - 15000) / 30000 * 360 = 180, a half-filled
                // wheel.
                Double progress = (((double) maxDurationMs - (double) millisUntilFinished) / (double) maxDurationMs) * 360;

                // advance the progress wheel
                progressWheel.setProgress(progress.intValue());

            }

            @Override
            public void onFinish() {
                // fill the progress wheel
                progressWheel.setProgress(360);
            }
        };

        // The timer starts just before the recorder. If recorder.start throws, finishWithError
        // leads to finish(), which cancels the timer again.
        try {
            countDownTimer.start();
            recorder.start();
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.getInstance().core.logException(ex);
            finishWithError(0);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (DebugFlags.isLoggingEnabled()) {
            ReminderLogger.info("completed");
        }
    }

    /**
     * Any recorder runtime error ends the screen with the general error message; the what and
     * extra codes are only logged.
     */
    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        if (DebugFlags.isLoggingEnabled()) {
            ReminderLogger.error("init with mr:" + mr + " what:" + what + " extra:" + extra);
        }
        finishWithError(0);
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {

        if (DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("init");
        }

        // Only the max-duration event ends the recording here; all other info codes are just
        // logged.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {

            if (DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("duration reached dismissing progress");
            }

            if (DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("stopping recorder");
            }
            // The recorder passed in is stopped and released before returnResult runs, so the file
            // is finalized before its path is handed back. Errors are logged and do not block the
            // result.
            try {
                // still need to save
                mr.stop();
                mr.reset();
                mr.release();
            } catch (Exception ignored) {
                ignored.printStackTrace();
                Crashlytics.getInstance().core.logException(ignored);
            }

            try {
                returnResult();
            } catch (Exception ignored) {
                ignored.printStackTrace();
                Crashlytics.getInstance().core.logException(ignored);
            }

        } else {
            if (DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("Warning: " + what + ", " + extra);
            }
        }
    }

    /**
     * Shared by the stop button and the back key. The recorder is stopped, reset and released,
     * then the path is returned.
     */
    void stopRecording() {

        if (DebugFlags.isLoggingEnabled()) {
            ReminderLogger.info("init");
        }
        // MediaRecorder.stop throws a RuntimeException if no valid audio was captured, for example
        // when stop comes right after start. The exception is logged, and returnResult still runs.
        try {
            recorder.stop();
            recorder.reset();
            recorder.release();
            // Reached only if all three calls succeed. If one throws, the field stays set and
            // onDestroy releases it.
            recorder = null;
        } catch (Exception ex) {

            ex.printStackTrace();
            Crashlytics.getInstance().core.logException(ex);
        }

        // Runs even after a failed stop, so the caller always gets the paths rather than an error
        // from this path.
        returnResult();
    }

    /**
     * Builds the success result from the fields set in onCreate; it does not check that the file
     * exists or has content.
     */
    private void returnResult() {

        if (DebugFlags.isLoggingEnabled()) {
            ReminderLogger.info("init");
        }

        try {
            Intent returnIntent = new Intent();

            Bundle extraBundle = new Bundle();
            extraBundle.putString("fileName", outputFile);
            extraBundle.putString("fileNameTmp", tmpOutputFile);
            // Mirrors the id rule used for the paths: values of zero or below are sent back as 0.
            extraBundle.putLong("rid", recordId > 0 ? recordId : 0);
            extraBundle.putBoolean("isAppend", appendMode);


            if (DebugFlags.isLoggingEnabled()) {
                ReminderLogger.info("saving intent with bundle:" + ReminderUtils.bundleToString(extraBundle));
            }
            returnIntent.putExtras(extraBundle);

            // The result is set before finish(), because the caller only receives what is set at
            // the time the activity finishes.
            setResult(RESULT_OK, returnIntent);

            // The quick reminder is saved while this activity is still alive, since that code
            // needs it as a Context for preferences, resources and scheduling.
            if(quickCreate){
                saveQuickReminder(outputFile);
            }

            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.getInstance().core.logException(ex);
            finishWithError(0);
        }
    }

    /**
     * Error code 1 selects the I/O message; every other code uses the general recording error.
     */
    private void finishWithError(int errorCode) {

        if (DebugFlags.isLoggingEnabled()) {
            ReminderLogger.info("init with errorType:" + errorCode);
        }

        try {
            Intent returnIntent = new Intent();

            Bundle extraBundle = new Bundle();

            String error = getString(R.string.error_record);

            if (errorCode == 1) {
                error = getString(R.string.error_record_io);
            }

            extraBundle.putString("error", error);

            if (DebugFlags.isLoggingEnabled()) {
                ReminderLogger.info("saving failure intent with bundle:" + ReminderUtils.bundleToString(extraBundle));
            }
            returnIntent.putExtras(extraBundle);

            // Failures use the custom result code -4001 with an "error" string extra, not
            // RESULT_OK or RESULT_CANCELED.
            setResult(-4001, returnIntent);
            finish();
        } catch (Exception ex) {

            ex.printStackTrace();
            Crashlytics.getInstance().core.logException(ex);
            // If even building the error intent fails, the caller gets a plain cancellation with
            // no extras.
            setResult(RESULT_CANCELED);
            finish();
        }

    }

    /**
     * Every path out of the screen ends here, so cleanup placed here runs once for success, error
     * and back press alike.
     */
    @Override
    public void finish() {

        if (DebugFlags.isLoggingEnabled()) {
            ReminderLogger.info("init");
        }
        try {
            // countDownTimer is null when setup failed before the timer was created.
            if (countDownTimer != null)
                countDownTimer.cancel();
        } catch (Exception ignored) {
            ignored.printStackTrace();
            Crashlytics.getInstance().core.logException(ignored);
        }

        try {
            ReminderUtils.unlockOrientation(this);
        } catch (Exception ignored) {
            ignored.printStackTrace();
            Crashlytics.getInstance().core.logException(ignored);
        }

        // Called last so the cleanup above runs even when unlocking or cancelling fails.
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // A recorder left by an error or by the system closing the screen frees the microphone.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        super.onDestroy();
    }

    /**
     * super is not called, so back saves the recording the same way the stop button does, rather
     * than closing without a result.
     */
    @Override
    public void onBackPressed() {
        if (DebugFlags.isLoggingEnabled()) {
            ReminderLogger.info("init");
        }
        stopRecording();
    }

    /**
     * saves a quick reminder
     * @param theFile file location
     */
    private void saveQuickReminder(String theFile) {
        try {
            if (DebugFlags.isLoggingEnabled()) {
                ReminderLogger.info("init with theFile:" + theFile);
            }

            // Builds a new reminder from the quick-create preferences. Each database step runs in
            // its own try block, so a failure in one still lets the later steps and scheduling
            // run.
            RecordedReminder currentReminder = new RecordedReminder(new Reminder());
            currentReminder.fileExt = ReminderUtils.getFileExtension(theFile);

            SharedPreferences prefs = getSharedPreferences("AudioReminderPrefs", MODE_MULTI_PROCESS);

            // Amount and unit fall back to integer resources when the user has never changed them.
            int theQuickAmount = prefs.getInt("settings_quick_amount",
                    getResources().getInteger(R.integer.default_quick_amount));
            int theQuickUnit = prefs.getInt("settings_quick_unit",
                    getResources().getInteger(R.integer.default_quick_unit));

            String theQuickName = prefs.getString("settings_quick_name", getString(R.string.untitled));

            // Stays 0 for any unit other than 0, 1 or 2, which makes the reminder due at the
            // moment it is saved.
            Long resultTime = 0L;

            // Unit 0 is minutes, 1 is hours and 2 is days. For example, amount 15 with unit 0
            // gives 15 * 60000 = 900000 ms, so the reminder fires 15 minutes from now.
            if (theQuickUnit == 0) {
                //minutes
                resultTime = DateUtils.MINUTE_IN_MILLIS * theQuickAmount;
                if (DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.debug(theQuickAmount + " minutes is: " + resultTime);
                }
            } else if (theQuickUnit == 1) {
                //hours to millis
                resultTime = DateUtils.HOUR_IN_MILLIS * theQuickAmount;
                if (DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.debug(theQuickAmount + " hours is: " + resultTime);
                }
            } else if (theQuickUnit == 2) {
                //days to ms
                resultTime = DateUtils.DAY_IN_MILLIS * theQuickAmount;
                if (DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.debug(theQuickAmount + " days is: " + resultTime);
                }
            }

            currentReminder.reminder.name = theQuickName;
            currentReminder.reminder.time = new Date(System.currentTimeMillis() + resultTime);
            currentReminder.reminder.active = true;

            if (DebugFlags.isDebugBuild() && DebugFlags.isLoggingEnabled()) {
                ReminderLogger.info("pre reminder save currentReminder:" + currentReminder);
            }

            // Saving first gives the reminder its database id. The new recording path and the file
            // move that follow both depend on that id.
            currentReminder.reminder.save();


            //setup the new files location

            String newFile = ReminderUtils.getRecordingPathWithExtension(currentReminder.reminder.getId(), currentReminder.fileExt);

            try {
                //get the old file loc
                String oldFile = ReminderUtils.getRecordingPathWithExtension(0, currentReminder.fileExt);

                if (DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.debug("moving oldFile:" + oldFile + " to newFile:" + newFile);
                }
                // The recording was made under id 0, and this moves it to the path for the
                // reminder's own id. If the move throws, fileName is not updated, but the file
                // record below still points at newFile.
                ReminderUtils.moveReminderFile(currentReminder.reminder, currentReminder.fileExt);
                currentReminder.fileName = newFile;
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.getInstance().core.logException(ex);
            }
            ReminderFile reminderFile = null;

            try {
                //attach file to reminder
                reminderFile = ReminderFile.get(currentReminder.reminder);
                // An existing file record for this reminder is updated in place; a new one is
                // created only when none exists.
                if (reminderFile == null) {
                    reminderFile = new ReminderFile(currentReminder.reminder, newFile, currentReminder.fileExt);
                } else {
                    reminderFile.fileLocation = newFile;
                    reminderFile.fileExt = currentReminder.fileExt;
                }
                reminderFile.save();
                if (DebugFlags.isDebugBuild() && DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.info("reminderFile saved:" + reminderFile);

                }

            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.getInstance().core.logException(ex);
            }

            try {
                //create default options
                ReminderOptions rOptions = ReminderOptions.findOrCreate(this, currentReminder.reminder);
                // findOrCreate gives the reminder its default options; saving makes them
                // persistent before scheduling.
                rOptions.save();
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.getInstance().core.logException(ex);
            }

            // Scheduling uses the time and active flag set above. Its result is only logged, so a
            // failed schedule is not reported to the caller.
            boolean scheduled = currentReminder.reminder.scheduleReminder(this);
            // Tells home-screen widgets to refresh so the new reminder appears without opening the
            // app.
            ReminderUtils.sendWidgetUpdateBroadcast(this);

            if (DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("scheduled:" + scheduled);
            }
            if (DebugFlags.isLoggingEnabled()) {
                ReminderLogger.info("done with quick reminder");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.getInstance().core.logException(ex);
        }
    }

    @Override
    public void onShowPermissionRationale(List<String> permissionList, RuntimePermissionRequest permissionRequest) {
        if (DebugFlags.isLoggingEnabled()) {
            ReminderLogger.info("init with permissionList:" + permissionList + " and permissionRequest:" + permissionRequest);
        }
    }

    @Override
    public void onPermissionDenied(List<DeniedPermission> deniedPermissionList) {
        if (DebugFlags.isLoggingEnabled()) {
            ReminderLogger.info("permission denied:" + deniedPermissionList);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The permission library matches the request code to its pending request and then calls
        // onShowPermissionRationale or onPermissionDenied, which here only log.
        Let.handle(this, requestCode, permissions, grantResults);
    }
}
