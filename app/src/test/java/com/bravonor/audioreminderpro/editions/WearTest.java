/*
 * Plays the watch side of the Data Layer against the phone's WearListenerService. Each test builds
 * the data items or messages a watch would send and hands them straight to the service's
 * callbacks. It then checks the saved reminders, scheduled alarms, written WAV files and
 * broadcasts. Replies to the watch are caught by a message listener that pairWatch registers
 * before every test and unpair removes after it, so each test collects only its own replies in
 * toWatch. Replies that can arrive later are awaited with waitUntil rather than asserted at once.
 */
package com.bravonor.audioreminderpro.editions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.bravonor.audioreminderpro.database.models.Reminder;
import com.bravonor.audioreminderpro.main.ReminderUtils;
import com.bravonor.audioreminderpro.services.WearListenerService;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The phone's side of the watch link, with the watch on the other end of the Data Layer played by the test. */
@RunWith(RobolectricTestRunner.class)
public class WearTest {
    /**
     * The single node every test pairs with; its id matches the source id of the messages built by
     * message, so the service answers the same node that sent.
     */
    private static final Node WATCH = new Node() {
        @Override
        public String getId() {
            return "watch";
        }

        @Override
        public String getDisplayName() {
            return "Watch";
        }

        @Override
        public boolean isNearby() {
            return true;
        }
    };

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built and created anew for each test instance, so no service state carries over from one
     * test to the next.
     */
    private final WearListenerService service = Robolectric.buildService(WearListenerService.class).create().get();
    /** What reaches the watch. */
    private final List<MessageEvent> toWatch = new CopyOnWriteArrayList<>();
    private final MessageApi.MessageListener watch = new MessageApi.MessageListener() {
        @Override
        public void onMessageReceived(MessageEvent messageEvent) {
            toWatch.add(messageEvent);
        }
    };

    @Before
    public void pairWatch() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PackageInfo wearApp = new PackageInfo();
        wearApp.packageName = "com.google.android.wearable.app";
        shadowOf(app.getPackageManager()).installPackage(wearApp);
        // Connects only when no node is connected yet, so the watch node is not added a second
        // time in later tests.
        if (Wearable.NodeApi.getConnectedNodes(null).await().getNodes().isEmpty()) {
            Wearable.NodeApi.connect(WATCH);
        }
        // Registered for every test and removed again in unpair, so a listener left from an
        // earlier test can't collect this test's replies.
        Wearable.MessageApi.addListener(null, watch);
    }

    @After
    public void unpair() {
        Wearable.MessageApi.removeListener(null, watch);
    }

    /**
     * Wraps the request as one TYPE_CHANGED event, which is the shape onDataChanged receives when
     * the watch writes a data item.
     */
    private static DataEventBuffer changed(PutDataMapRequest request) {
        return new DataEventBuffer(Collections.singletonList(new DataEvent(DataEvent.TYPE_CHANGED, request.asPutDataRequest())));
    }

    private static MessageEvent message(final String path, final String data) {
        // Encoded with the platform charset, the same one the assertions use when they turn reply
        // bytes back into a String.
        return message(path, data.getBytes());
    }

    private static MessageEvent message(final String path, final byte[] data) {
        return new MessageEvent() {
            public String getPath() {
                return path;
            }

            public byte[] getData() {
                return data;
            }

            public String getSourceNodeId() {
                return "watch";
            }

            public int getRequestId() {
                return 1;
            }
        };
    }

    /**
     * Polls up to 200 times at 20 ms, about four seconds, then checks the condition once more so
     * that a timeout fails as an assertion instead of passing silently.
     */
    private static void waitUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    @Test
    public void aRecordingFromTheWatchBecomesAReminderAtTheSentTime() throws Exception {
        // Due 15 minutes from now, so the scheduled alarm lies safely in the future while the test
        // runs.
        long at = System.currentTimeMillis() + 15 * 60000;
        // 16000 bytes hold 8000 little-endian 16-bit samples, one second at the 8000 Hz sent
        // below; each sample is (i % 200) * 100, so the largest is 199 * 100 = 19900, within a
        // short.
        byte[] pcm = new byte[16000];
        for (int i = 0; i < 8000; i++) {
            ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).putShort(i * 2, (short) (i % 200 * 100));
        }
        PutDataMapRequest recording = PutDataMapRequest.create("/recording");
        recording.getDataMap().putAsset("com.bravonor.audioreminderpro.wear.recording", Asset.createFromBytes(pcm));
        recording.getDataMap().putString("name", "Buy milk");
        recording.getDataMap().putLong("schedule", at);
        recording.getDataMap().putInt("sampleRate", 8000);
        service.onDataChanged(changed(recording));

        Reminder reminder = Reminder.getActive().get(0);
        assertEquals("Buy milk", reminder.name);
        assertEquals(at, reminder.getTimeMillis());
        assertEquals(at, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().getTriggerAtMs());
        File wav = new File(ReminderUtils.getRecordingPathWithExtension(0L, "wav"));
        try (RandomAccessFile in = new RandomAccessFile(wav, "r")) {
            byte[] header = new byte[44];
            in.readFully(header);
            // The WAV is expected at the recording path for id 0; in its 44-byte header offset 24
            // holds the sample rate and offset 40 the data chunk's byte count, both little-endian,
            // so they must read 8000 and 16000.
            ByteBuffer fields = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            assertEquals(8000, fields.getInt(24));
            assertEquals(pcm.length, fields.getInt(40));
        }
        // Header plus samples and nothing else: 44 + 16000 = 16044 bytes.
        assertEquals(44 + pcm.length, wav.length());
        // Besides the WAV, the reminder's own file must have been written and be non-empty.
        assertTrue(new File(ReminderUtils.getReminderPath(reminder)).length() > 0);
    }

    @Test
    public void theWatchRetimesPlaysAndCancelsAReminderAndReportsItsCrashes() throws Exception {
        Reminder reminder = new Reminder(System.currentTimeMillis() + 60000, "Call mum", 0L);
        reminder.save();
        long later = System.currentTimeMillis() + 7200000;
        PutDataMapRequest schedule = PutDataMapRequest.create("/schedule");
        schedule.getDataMap().putLong("id", reminder.getId());
        schedule.getDataMap().putLong("schedule", later);
        service.onDataChanged(changed(schedule));
        // Reloaded from the database so the checked time is the stored one, not a field of the
        // local object.
        assertEquals(later, Reminder.getWithID(reminder.getId()).getTimeMillis());

        service.onMessageReceived(message("/message/request/play", String.valueOf(reminder.getId())));
        service.onMessageReceived(message("/message/request/cancel", String.valueOf(reminder.getId())));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Play and then cancel were handled in that order, so they must be the last two
        // broadcasts, in the same order.
        Intent play = sent.get(sent.size() - 2), cancel = sent.get(sent.size() - 1);
        assertEquals("com.bravonor.audioreminderpro.audio.play", play.getAction());
        assertEquals(reminder.getId(), play.getSerializableExtra("reminderID"));
        assertEquals("com.bravonor.audioreminderpro.audio.cancel.reminder", cancel.getAction());
        assertEquals(reminder.getId(), cancel.getSerializableExtra("reminderID"));

        // The crash travels as a Java-serialized exception inside a DataMap, with the whole
        // DataMap as the message body; the service must rebuild the throwable and log it.
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
            out.writeObject(new IllegalStateException("boom on the watch"));
        }
        DataMap crash = new DataMap();
        crash.putString("model", "Watch");
        crash.putByteArray("exception", bytes.toByteArray());
        service.onMessageReceived(message("/wear/wear_error", crash.toByteArray()));
        boolean logged = false;
        // Passes if any entry under that tag carries a throwable with the sent message; the OR
        // keeps a match once one is found.
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag("Crashlytics")) {
            logged |= item.throwable != null && "boom on the watch".equals(item.throwable.getMessage());
        }
        assertTrue(logged);
    }

    @Test
    public void aRecordingSentOverAChannelIsSavedAndTheWatchIsAnswered() throws Exception {
        // The channel carries 8820 bytes; the saved WAV must be those bytes behind a 44-byte
        // header, 8864 bytes in all, and the watch must be answered with success on the same path.
        service.onChannelOpened(new com.google.android.gms.wearable.Channel("watch", "/recording", new byte[8820]));
        waitUntil(() -> !toWatch.isEmpty());
        assertEquals("/recording", toWatch.get(0).getPath());
        assertEquals("success", new String(toWatch.get(0).getData()));
        assertEquals(44 + 8820, new File(ReminderUtils.getRecordingPathForExtension(0L, "wav")).length());
    }

    @Test
    public void theWatchGetsThePhonesRemindersWhenItAsksAndThePhonesMessages() throws Exception {
        new Reminder(System.currentTimeMillis() + 60000, "Water plants", 0L).save();
        new Reminder(System.currentTimeMillis() + 120000, "Call mum", 0L).save();
        service.onMessageReceived(message("/message/request/refresh", "request.refresh.oncreate"));
        // Polls until the /reminders item exists with a positive timestamp, and only then reads
        // its reminder list.
        waitUntil(() -> reminders() != null && reminders().getLong("timestamp") > 0);
        List<String> names = new ArrayList<>();
        for (DataMap one : reminders().getDataMapArrayList("REMINDER_KEY")) {
            names.add(one.getString("name"));
        }
        // Expected in save order, which here is also due order, one and two minutes ahead.
        assertEquals(java.util.Arrays.asList("Water plants", "Call mum"), names);

        // A message sent from the main screen must reach the watch's listener with its path and
        // body unchanged.
        Robolectric.buildActivity(com.bravonor.audioreminderpro.main.MainDrawerActivity.class).setup().get()
                .sendMessage("/message", "hello watch");
        waitUntil(() -> !toWatch.isEmpty());
        assertEquals("/message", toWatch.get(0).getPath());
        assertEquals("hello watch", new String(toWatch.get(0).getData()));
    }

    private static DataMap reminders() {
        // Scans all data items and returns the first whose URI path is /reminders, or null when
        // none exists yet, which waitUntil treats as not done.
        for (DataItem item : Wearable.DataApi.getDataItems(null).await()) {
            if (item.getUri().getPath().equals("/reminders")) {
                return DataMapItem.fromDataItem(item).getDataMap();
            }
        }
        return null;
    }
}
