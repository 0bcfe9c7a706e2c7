/*
 * Receives commands, crash reports and audio from a paired wearable and turns them into actions on
 * reminders on this device. Messages carry small commands: a serialized watch exception is
 * forwarded to Crashlytics, a refresh request starts a sync, and play or cancel requests are
 * relayed as broadcasts to ReminderAudioReceiver with a reminder id parsed from the payload text.
 * Data items at /recording or /schedule either build a new reminder from an uploaded audio asset
 * or move an existing reminder to a new time, and channels at /recording stream raw PCM into a
 * file on a worker thread. Both recording routes write the working pcm, wav and m4a files for id 0
 * and send "success" or "fail" back through the edition manager, whose apiClient and nodeId are
 * the shared state.
 */
package com.bravonor.audioreminderpro.services;

import android.content.Intent;
import android.net.Uri;

import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.database.models.Reminder;
import com.bravonor.audioreminderpro.database.models.ReminderFile;
import com.bravonor.audioreminderpro.database.models.ReminderOptions;
import com.bravonor.audioreminderpro.encoder.AacEncoderThread;
import com.bravonor.audioreminderpro.main.AudioReminderApplication;
import com.bravonor.audioreminderpro.main.ReminderUtils;
import com.bravonor.audioreminderpro.receivers.ReminderAudioReceiver;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.bravonor.audioreminderpro.wav.PcmFormat;
import com.bravonor.audioreminderpro.wav.WavExporter;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.Channel;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Every callback wraps its work in try/catch and logs failures to Crashlytics, so a malformed
 * payload is recorded but never thrown back into the listener framework.
 */
public class WearListenerService extends WearableListenerService {

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);
        ReminderLogger.info("init with messageEvent:" + messageEvent);
        // The sender's node id is stored on the edition manager before any path is handled, and a
        // failure to store it is logged while dispatch still continues below.
        try {
            ((AudioReminderApplication) getApplicationContext()).getEditionManager().nodeId = messageEvent.getSourceNodeId();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
        try {
            // Paths are matched by exact string equality; anything not listed falls through to the
            // final branch and is only logged.
            if (messageEvent.getPath().equals("/wear/wear_error")) {
                // The payload is a DataMap whose "exception" byte array holds a Java-serialized
                // Throwable, and whose other string fields describe the watch.
                DataMap dataMap = DataMap.fromByteArray(messageEvent.getData());
                ByteArrayInputStream bis = new ByteArrayInputStream(dataMap.getByteArray("exception"));
                try {
                    Throwable e = (Throwable) new ObjectInputStream(bis).readObject();
                    // The wear flag and device keys are set before logException so that the report
                    // logged at the end of this block carries them.
                    Crashlytics.getInstance().core.setBool("wear_exception",true);
                    Crashlytics.getInstance().core.setString("board",dataMap.getString("board"));
                    Crashlytics.getInstance().core.setString("fingerprint",dataMap.getString("fingerprint"));
                    Crashlytics.getInstance().core.setString("model",dataMap.getString("model"));
                    Crashlytics.getInstance().core.setString("manufacturer",dataMap.getString("manufacturer"));
                    Crashlytics.getInstance().core.setString("product",dataMap.getString("product"));
                    Crashlytics.getInstance().core.logException(e);
                } catch (IOException e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }
            } else if (messageEvent.getPath().equals("/message/request/refresh")) {
                if (DebugConfig.flags.isEnabled()) {
                    ReminderLogger.info("message path:" + messageEvent.getPath() + " is request refresh");
                }
                ((AudioReminderApplication) getApplicationContext()).getEditionManager().syncReminders(Integer.valueOf(2));
            } else if (messageEvent.getPath().equals("/message/request/play")) {
                if (DebugConfig.flags.isEnabled()) {
                    ReminderLogger.info("message path:" + messageEvent.getPath() + " is request play");
                }
                try {
                    // The payload bytes are decoded as decimal text in the platform charset, so
                    // the bytes of "42" give reminder id 42; non-numeric text throws
                    // NumberFormatException, which is caught below and no broadcast is sent.
                    String msg = new String(messageEvent.getData());
                    ReminderLogger.info("msg:" + msg);
                    Long reminderID = Long.valueOf(msg);
                    if (DebugConfig.flags.isEnabled()) {
                        ReminderLogger.info("message reminderID from l:" + reminderID);
                    }
                    // An explicit intent aimed at ReminderAudioReceiver carries the play action
                    // and the id as a Long extra named "reminderID".
                    Intent intent = new Intent(this, ReminderAudioReceiver.class)
                            .setAction("com.bravonor.audioreminderpro.audio.play")
                            .putExtra("reminderID", reminderID);
                    if (DebugConfig.flags.isEnabled()) {
                        ReminderLogger.info("intent to broadcast:" + intent);
                    }
                    sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }
            } else if (messageEvent.getPath().equals("/message/request/cancel")) {
                if (DebugConfig.flags.isEnabled()) {
                    ReminderLogger.info("message path:" + messageEvent.getPath() + " is request cancel");
                }
                try {
                    String msg = new String(messageEvent.getData());
                    ReminderLogger.info("msg:" + msg);
                    Long reminderID = Long.valueOf(msg);
                    if (DebugConfig.flags.isEnabled()) {
                        ReminderLogger.info("message reminderID from l:" + reminderID);
                    }
                    // Same shape as the play request, differing only in the cancel action string
                    // the receiver sees.
                    Intent intent = new Intent(this, ReminderAudioReceiver.class)
                            .setAction("com.bravonor.audioreminderpro.audio.cancel.reminder")
                            .putExtra("reminderID", reminderID);
                    if (DebugConfig.flags.isEnabled()) {
                        ReminderLogger.info("intent to broadcast:" + intent);
                    }
                    sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }
            } else {
                ReminderLogger.info("unknown message path:" + messageEvent.getPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        ReminderLogger.info("init");
        super.onDataChanged(dataEvents);
        try {
            // The try wraps the whole loop, so an exception escaping one event's handler stops the
            // remaining events in this buffer from being processed.
            for (DataEvent event : dataEvents) {
                // Only changed items are handled; deletion events are skipped silently.
                if (event.getType() == DataEvent.TYPE_CHANGED) {
                    if (event.getDataItem().getUri().getPath().equals("/recording")) {
                        if (DebugConfig.flags.isEnabled()) {
                            ReminderLogger.info("is type recording");
                        }
                        saveRecording(DataMapItem.fromDataItem(event.getDataItem()));
                    } else if (event.getDataItem().getUri().getPath().equals("/schedule")) {
                        if (DebugConfig.flags.isEnabled()) {
                            ReminderLogger.info("is type schedule");
                        }
                        rescheduleReminder(DataMapItem.fromDataItem(event.getDataItem()));
                    } else {
                        if (DebugConfig.flags.isEnabled()) {
                            ReminderLogger.info("unknown path:" + event.getDataItem().getUri().getPath());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    private void rescheduleReminder(DataMapItem schedule) {
        if (DebugConfig.flags.isEnabled()) {
            ReminderLogger.info("init");
        }
        try {
            // Missing keys default to -1, which the checks below reject, while zero passes both
            // checks, so a schedule of 0 means the epoch.
            Long id = schedule.getDataMap().getLong("id", -1L);
            Long time = schedule.getDataMap().getLong("schedule", -1L);
            if (id < 0L) {
                if (DebugConfig.flags.isEnabled()) {
                    ReminderLogger.error("id is not valid:" + id);
                }
            } else {
                if (time < 0L) {
                    if (DebugConfig.flags.isEnabled()) {
                        ReminderLogger.error("schedule is not valid:" + time);
                    }
                } else {
                    ReminderLogger.info("rescheduling id:" + id + " to schedule:" + time + " date:" + new Date(time));
                    //reschedule
                    Reminder reminder = Reminder.getWithID(id);
                    reminder.time = new Date(time);
                    reminder.active = true;
                    reminder.scheduleReminder(this);
                    reminder.save();
                    // The refresh broadcast goes out only after the reminder is saved, so
                    // listeners reading it see the new time.
                    ReminderUtils.sendRefreshBroadcast(this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    private void saveRecording(DataMapItem dataMapItem) {
        // The recorded audio arrives as an Asset under this key in the data item.
        Asset profileAsset = dataMapItem.getDataMap().getAsset("com.bravonor.audioreminderpro.wear.recording");
        if (DebugConfig.flags.isEnabled()) {
            ReminderLogger.info("asset:" + profileAsset);
        }
        // The asset is written to the working pcm file for id 0 and converted to both wav and m4a;
        // the sample rate defaults to 44100 when the watch did not send one.
        File file = downloadAsset(
                profileAsset,
                new File(ReminderUtils.getRecordingPathWithExtension(0L, "pcm")),
                true,
                true,
                dataMapItem.getDataMap().getInt("sampleRate", 44100));
        // downloadAsset returns null only when the connection or the asset stream could not be
        // obtained; partial copies still yield a file.
        if (file != null) {
            try {
                Reminder reminder = new Reminder();
                reminder.name = dataMapItem.getDataMap().getString("name");
                // DataMap.getLong returns 0 for a missing key, so a recording sent without a
                // schedule gets a time at the epoch.
                reminder.time = new Date(dataMapItem.getDataMap().getLong("schedule"));
                reminder.active = true;
                // Saving first assigns the database id that the final recording path is built
                // from.
                reminder.save();
                String newFile = ReminderUtils.getRecordingPath(reminder.getId());
                try {
                    String oldFile = ReminderUtils.getRecordingPathWithExtension(0L, "m4a");
                    if (DebugConfig.flags.isEnabled()) {
                        ReminderLogger.debug("moving oldFile:" + oldFile + " to newFile:" + newFile);
                    }
                    // The working m4a for id 0 is moved to the reminder's own path by
                    // moveReminderFile, using the reminder and the extension.
                    ReminderUtils.moveReminderFile(reminder, "m4a");
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }
                try {
                    // An existing file record for this reminder is reused and repointed, otherwise
                    // a new one is made; either way it ends up at newFile with extension m4a.
                    ReminderFile reminderFile = ReminderFile.get(reminder);
                    if (reminderFile == null) {
                        reminderFile = new ReminderFile(reminder,
                                newFile,
                                "m4a");
                    } else {
                        reminderFile.fileLocation = newFile;
                        reminderFile.fileExt = "m4a";
                    }
                    reminderFile.save();
                    if (DebugConfig.flags.isVerbose() && DebugConfig.flags.isEnabled()) {
                        ReminderLogger.info("reminderFile saved:" + reminderFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }

                // Moving the file, saving the file record and creating options each have their own
                // try, so a failure in one still lets the reminder be scheduled below.
                try {
                    ReminderOptions.findOrCreate(this, reminder).save();
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }

                // The scheduling result is only logged; the refresh broadcast is sent whether or
                // not scheduling succeeded.
                boolean success = reminder.scheduleReminder(this);
                if (DebugConfig.flags.isEnabled()) {
                    ReminderLogger.debug("scheduled:" + success);
                }

                if (DebugConfig.flags.isEnabled()) {
                    ReminderLogger.info("done with wear reminder");
                }

                ReminderUtils.sendRefreshBroadcast(this);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }
        } else {
            if (DebugConfig.flags.isEnabled()) {
                ReminderLogger.error("file is null. cannot create reminder");
            }
        }
    }

    @Override
    public void onChannelOpened(final Channel channel) {
        if (DebugConfig.flags.isEnabled()) {
            ReminderLogger.info("init with channel:" + channel);
        }
        // Only /recording channels are handled here; every channel, handled or not, is still
        // passed to the superclass at the end.
        if (channel.getPath().equals("/recording")) {
            try {
                final GoogleApiClient apiClient = ((AudioReminderApplication) getApplicationContext()).getEditionManager().apiClient;
                // blockingConnect waits up to a minute, so the receive runs on its own thread and
                // onChannelOpened returns right away.
                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Deleting and recreating the working pcm file for id 0 clears any
                            // earlier recording before new data arrives.
                            final File file = new File(ReminderUtils.getRecordingPathForExtension(0L, "pcm"));
                            if (!file.exists()) {
                                file.createNewFile();
                            } else {
                                file.delete();
                                file.createNewFile();
                            }

                            // receive the recording over the channel into the pcm file
                            apiClient.blockingConnect(60000L, TimeUnit.MILLISECONDS);
                            // receiveFile completes asynchronously with append false; the callback
                            // converts the pcm to wav at a fixed 44100 rate and to m4a, then
                            // replies "success", or replies "fail" if the transfer status failed.
                            channel.receiveFile(apiClient, Uri.fromFile(file), false).setResultCallback(new ResultCallback<Status>() {
                                @Override
                                public void onResult(Status status) {
                                    ReminderLogger.info("init with status:" + status);
                                    if (status.isSuccess()) {
                                        ReminderLogger.info("status is success");
                                        ReminderLogger.warning("file length:" + file.length());
                                        try {
                                            File wavFile = new File(ReminderUtils.getRecordingPathForExtension(0L, "wav"));
                                            if (wavFile.exists()) {
                                                wavFile.delete();
                                            }
                                            WavExporter.writeWav(PcmFormat.create(44100), file, wavFile);
                                            // run() is called directly, so encoding finishes on
                                            // the callback's thread before the success message
                                            // below is sent.
                                            new AacEncoderThread(file.getAbsolutePath(), ReminderUtils.getRecordingPathForExtension(0L, "m4a")).run();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Crashlytics.getInstance().core.logException(e);
                                        }
                                        ((AudioReminderApplication) getApplicationContext()).getEditionManager().sendMessage("/recording", "success");
                                    } else {
                                        ReminderLogger.warning("status is failure for some reason:" + status);
                                        ((AudioReminderApplication) getApplicationContext()).getEditionManager().sendMessage("/recording", "fail");
                                    }
                                }
                            });
                            apiClient.disconnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.getInstance().core.logException(e);
                        }
                    }
                });
                thread.start();
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }
        }
        super.onChannelOpened(channel);
    }

    /**
     * Blocks the caller: it connects for up to 60 seconds and returns null if that fails, waits
     * for the asset's descriptor, then disconnects once the input stream is in hand.
     */
    private File downloadAsset(Asset asset, File file, boolean generateWav, boolean generateM4a, int sampleRate) {
        ReminderLogger.info("init with asset:" + asset);
        final GoogleApiClient apiClient = ((AudioReminderApplication) getApplicationContext()).getEditionManager().apiClient;
        ConnectionResult result =
                apiClient.blockingConnect(60000L, TimeUnit.MILLISECONDS);
        if (!result.isSuccess()) {
            ReminderLogger.error("result failed:" + result);
            return null;
        }
        // convert asset into a file descriptor and block until it's ready
        InputStream assetInputStream = Wearable.DataApi.getFdForAsset(
                apiClient, asset).await().getInputStream();
        apiClient.disconnect();

        // A null stream means the asset could not be resolved, and no file is written in that
        // case.
        if (assetInputStream == null) {
            ReminderLogger.warning("Requested an unknown Asset.");
            return null;
        }
        // The target is deleted and recreated so no bytes from an earlier recording remain;
        // creation errors are only printed and the copy still tries to open the file.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            file.delete();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        OutputStream o = null;
        try {
            o = new FileOutputStream(file);
            // The asset is copied in 1024-byte chunks until read returns -1; an IOException
            // mid-copy is only printed, leaving a partial file that is still returned.
            byte data[] = new byte[1024];
            int count;
            while ((count = assetInputStream.read(data)) != -1) {
                o.write(data, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // output be closed.
            try {
                if (assetInputStream != null) {
                    assetInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (o != null) {
                    o.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ReminderLogger.info("done");
        ReminderLogger.warning("file length:" + file.length());
        try {
            ReminderLogger.info("generateWav:" + generateWav + " generateM4a:" + generateM4a);
            // Both conversions read the same pcm file using the caller's sample rate, so a watch
            // sending 16000 gets a 16000 Hz wav header and encoder rate.
            if (generateWav) {
                // The wav target is the id 0 working path, cleared first so the exporter writes a
                // fresh file.
                File wavFile = new File(ReminderUtils.getRecordingPathWithExtension(0L, "wav"));
                if (wavFile.exists()) {
                    wavFile.delete();
                }
                WavExporter.writeWav(PcmFormat.create(sampleRate), file, wavFile);
            }
            if (generateM4a) {
                // run() is invoked directly, so the m4a is complete before this method returns and
                // saveRecording tries to move it.
                new AacEncoderThread(file.getAbsolutePath(), ReminderUtils.getRecordingPathWithExtension(0L, "m4a"), sampleRate).run();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
        ((AudioReminderApplication) getApplicationContext()).getEditionManager().sendMessage("/recording", "success");
        return file;
    }

    @Override
    public void onChannelClosed(Channel channel, int closeReason, int appSpecificErrorCode) {
        // The close reason and app-specific error code are only logged; nothing else reacts to a
        // closed channel.
        if (DebugConfig.flags.isEnabled()) {
            ReminderLogger.info("init with channel:" + channel + " closeReason:" + closeReason + " appSpecificErrorCode:" + appSpecificErrorCode);
        }
        super.onChannelClosed(channel, closeReason, appSpecificErrorCode);
    }

}
