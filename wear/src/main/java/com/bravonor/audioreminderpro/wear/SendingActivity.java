/*
 * Shows a "sending" screen and, after a short delay, sends the recording named in the launch
 * intent to the paired node. onCreate reads the file path, reminder name and schedule time from
 * the intent and copies the application's connected node once. It then posts a SendRunnable, built
 * with this activity, the shared API client, the name and the schedule, to run 1.5 seconds later.
 * sendIfConnected either puts the recording as a data item at "/recording" or, with no node,
 * finishes with result -2. The put's outcome goes to a SendResultCallback that holds this
 * activity.
 */
package com.bravonor.audioreminderpro.wear;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.wearable.view.ActionLabel;
import android.text.format.DateUtils;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.wear.util.FileUtils;
import com.bravonor.audioreminderpro.wear.util.Logger;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.File;

public class SendingActivity extends Activity {

    private ActionLabel actionLabel;
    private String filePath;
    private String reminderName;
    private long scheduleTime;
    File recordingFile;

    Node connectedNode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sending);
        ((AudioReminderWearApplication)getApplicationContext()).wearConnection.getApiClient();
        // Read only once here, so a node that connects later is not seen by sendIfConnected.
        connectedNode =((AudioReminderWearApplication)getApplicationContext()).wearConnection.connectedNode;
        try {
            if (getIntent() != null) {
                filePath = getIntent().getStringExtra("file");
                Logger.debug("filePath:" + filePath);
                // With no "file" extra, new File(null) throws a NullPointerException, caught
                // below, so the name and schedule are not read: the name stays null and the
                // schedule stays 0.
                recordingFile = new File(filePath);
                reminderName = getIntent().getStringExtra("name");
                Logger.debug("name:"+ reminderName);
                // With no "schedule" extra the default is now plus 15 minutes, i.e. 900000 ms
                // ahead.
                scheduleTime = getIntent().getLongExtra("schedule", System.currentTimeMillis() + DateUtils.MINUTE_IN_MILLIS * 15);
                Logger.debug("schedule:" + scheduleTime);
            } else {
                Logger.warn("intent missing");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        actionLabel = (ActionLabel) findViewById(R.id.actionLabel);
        // 5 is only the starting capacity; the builder grows as text is appended. A null name is
        // appended as the text "null".
        StringBuilder sendingLabel= new StringBuilder(5);
        sendingLabel.append(getString(R.string.sending_reminder))
                .append(' ')
                .append(reminderName)
                .append(' ')
                .append(getString(R.string.to_device));
        actionLabel.setText(sendingLabel.toString());

        sendAfterDelay(reminderName, scheduleTime);
    }

    //Sends the recording after a short delay
    public void sendAfterDelay(final String name,final Long schedule) {
        // The Handler binds to the looper of the calling thread, which is the main thread when
        // called from onCreate, so the runnable runs there.
        final Handler handler = new Handler();
        final Runnable send = new SendRunnable(this,((AudioReminderWearApplication)getApplicationContext()).wearConnection.getApiClient(),name,schedule);
        handler.postDelayed(send, 1500);
    }

    //send the recording if a node is available
    final void sendIfConnected(String name, Long schedule) {
        // Without a node nothing is sent and the screen ends as failed. Exceptions thrown while
        // sending are only printed.
        if (connectedNode != null) {
            try {
                sendRecording(name, schedule);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // -2 is the result code the caller gets when no node was available.
            setResult(-2);
            finish();
        }
    }

    //send a recording and name as an asset using the data API
    private void sendRecording(String name, Long schedule) {
        try {
            // The asset is built in memory from the byte array FileUtils.readBytes returns for the
            // file.
            Asset asset = createAsset(recordingFile);
            PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/recording");
            dataMapRequest.getDataMap().putAsset("com.bravonor.audioreminderpro.wear.recording", asset);
            dataMapRequest.getDataMap().putString("name", name);
            dataMapRequest.getDataMap().putLong("schedule", schedule);
            // The sample rate comes from the launch intent, not from a parameter; it defaults to
            // 8000.
            dataMapRequest.getDataMap().putInt("sampleRate", getIntent().getIntExtra("sampleRate", 8000));
            dataMapRequest.getDataMap().putLong("timestemp", System.currentTimeMillis());//Makes each data item unique so the change event fires
            PutDataRequest request = dataMapRequest.asPutDataRequest();
            // The put is asynchronous; this method returns before the result reaches the callback.
            Wearable.DataApi.putDataItem(((AudioReminderWearApplication)getApplicationContext()).wearConnection.getApiClient(), request).setResultCallback(new SendResultCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //convert into asset
    private Asset createAsset(File file) {
        return Asset.createFromBytes(FileUtils.readBytes(file));
    }

    /**
     * Takes a File and so sits beside Context's deleteFile(String); the boolean from delete is
     * ignored.
     */
    final void deleteFile(File fileToDelete) {
        if (fileToDelete.exists())
            fileToDelete.delete();
    }
}
