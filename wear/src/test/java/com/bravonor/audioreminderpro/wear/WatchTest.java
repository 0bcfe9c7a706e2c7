/*
 * Drives the watch's screens and services under Robolectric. A Node with id phone is paired, and a
 * message listener records everything the watch sends. A screen started for a result is built by
 * hand from its start intent, and its result is passed back to the caller. Setup feeds AudioRecord
 * a fixed signal, so the recorded bytes are known. Helpers settle the main looper, collect visible
 * texts, read stored data items and click list rows after forcing a layout.
 */
package com.bravonor.audioreminderpro.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.AlarmClock;
import android.speech.RecognizerIntent;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.view.GridViewPager;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.wear.services.ErrorService;
import com.bravonor.audioreminderpro.wear.services.ListenerService;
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
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** What the watch app does, with the phone on the other end of the Data Layer played by the test. */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {

    /**
     * The one paired node. Its id is what messages are addressed to, and what the refresh event in
     * the list test claims as its source.
     */
    private static final Node PHONE = new Node() {
        @Override
        public String getId() {
            return "phone";
        }

        @Override
        public String getDisplayName() {
            return "Phone";
        }

        @Override
        public boolean isNearby() {
            return true;
        }
    };

    /** What reaches the phone. */
    private final List<MessageEvent> toPhone = new CopyOnWriteArrayList<>();
    /**
     * Every message the watch sends lands in toPhone. That list is copy-on-write because sends can
     * arrive off the test thread while a test is reading or polling it.
     */
    private final MessageApi.MessageListener phone = new MessageApi.MessageListener() {
        @Override
        public void onMessageReceived(MessageEvent messageEvent) {
            toPhone.add(messageEvent);
        }
    };

    @Before
    public void pairPhone() {
        // Connects the phone only when no node is paired yet, so a later test in the same run does
        // not add it again.
        if (Wearable.NodeApi.getConnectedNodes(null).await().getNodes().isEmpty()) {
            Wearable.NodeApi.connect(PHONE);
        }
        // Listens with a null client, as every Data Layer call in these tests does.
        Wearable.MessageApi.addListener(null, phone);
        // 16-bit samples of 1000 and -20000 in turn at about real time, so the recording thread does not race
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                sleep(10);
                for (int i = 0; i < sizeInShorts; i++) {
                    // Even indexes get 1000 and odd ones -20000, so every buffer starts with 1000
                    // and the first recorded sample is predictable.
                    audioData[offsetInShorts + i] = (short) (i % 2 == 0 ? 1000 : -20000);
                }
                return sizeInShorts;
            }

            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                sleep(10);
                // The byte path fills every byte with 0xE8, and the instant-screen test expects
                // that same value as the first sent byte.
                Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 0xE8);
                return sizeInBytes;
            }
        });
    }

    @After
    public void unpair() {
        Wearable.MessageApi.removeListener(null, phone);
        // Clearing the source keeps one test's signal from feeding the next test.
        ShadowAudioRecord.clearSource();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }

    /**
     * Five rounds of a 40 ms real sleep plus 100 ms of main looper time, about 200 ms of wall
     * clock in all, let the recording thread and any posted or delayed tasks finish.
     */
    private static void settle() {
        for (int i = 0; i < 5; i++) {
            sleep(40);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Unlike StartWatchApp's walk, empty texts are kept, so the order of the list follows the
        // view tree exactly and index 0 is the first shown TextView.
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static DataMap stored(String path) {
        // Returns the first item whose URI path matches, and throws rather than returning null so
        // a missing send fails loudly.
        for (DataItem item : Wearable.DataApi.getDataItems(null).await()) {
            if (item.getUri().getPath().equals(path)) {
                return DataMapItem.fromDataItem(item).getDataMap();
            }
        }
        throw new AssertionError("no data item at " + path);
    }

    /**
     * Checks that the caller's next started activity is the expected screen, then builds that
     * screen from the same intent so it sees the caller's extras.
     */
    private static <T extends Activity> T answer(Activity caller, Class<T> screen) {
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private static void hand(Activity caller, Activity answered) {
        // Copies the answered screen's intent as the request, so Robolectric can match it to the
        // start that asked for a result. It then hands over that screen's result code and data and
        // lets the follow-up work run.
        shadowOf(caller).receiveResult(new Intent(answered.getIntent()), shadowOf(answered).getResultCode(),
                shadowOf(answered).getResultIntent());
        settle();
    }

    private static void clickRow(WearableListView list, int position) {
        // Rows exist as children only after layout. The list is therefore measured and laid out at
        // 320 by 320 pixels first, and position counts laid-out children.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 320);
        list.getChildAt(position).performClick();
    }

    private static ConfirmationActivity confirmation(Activity caller) {
        return answer(caller, ConfirmationActivity.class);
    }

    @Test
    public void homeScreenOffersRecordAndListAndConfirmsASend() {
        // setup runs create, start and resume, so the stub has inflated and both buttons exist
        // before the clicks.
        WearActivity home = Robolectric.buildActivity(WearActivity.class).setup().get();
        settle();
        assertTrue(texts(home).containsAll(Arrays.asList("Record", "Reminders")));

        // The list screen is read from the plain started activities, while the record screen is
        // read from those started for a result.
        home.findViewById(R.id.cbList).performClick();
        assertEquals(ARWearListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.cbRecord).performClick();
        Intent record = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());

        // -2 is the failure code SendResultCallback sets. Each result makes the home screen start
        // a ConfirmationActivity, and that screen's first text is checked.
        shadowOf(home).receiveResult(record, -2, null);
        assertEquals("Sending failed", texts(confirmation(home)).get(0));
        shadowOf(home).receiveResult(record, Activity.RESULT_OK, null);
        assertEquals("Sent to phone", texts(confirmation(home)).get(0));
    }

    @Test
    public void aRecordingIsNamedScheduledAndSentToThePhoneAsOneDataItem() {
        // The recording thread runs for real during the 200 ms sleep, reading the source in blocks
        // that each take about 10 ms.
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
        assertTrue(texts(record).contains("Tap to record"));
        record.findViewById(R.id.record_button).performClick();
        sleep(200);
        record.findViewById(R.id.record_button).performClick();
        settle();

        // Stopping asks for speech first; the test plays the recognizer, and its single result
        // becomes the reminder's name.
        Intent speech = shadowOf(record).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        shadowOf(record).receiveResult(speech, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Buy milk"))));
        ScheduleActivity schedule = answer(record, ScheduleActivity.class);
        settle();
        assertTrue(texts(schedule).contains("In 15 minutes"));
        // Taken before the click, so the expected schedule has a lower bound. Row 0 should give 15
        // minutes, which is 900000 ms, and the 2000 ms delta absorbs the time the test takes.
        long before = System.currentTimeMillis();
        clickRow(schedule.listView, 0);
        // Passing the schedule screen's result back makes the record screen start SendingActivity.
        hand(record, schedule);

        SendingActivity sending = answer(record, SendingActivity.class);
        assertTrue(texts(sending).contains("Sending Buy milk to phone"));
        // The raw recording file exists and is not empty before the send.
        File recording = sending.recordingFile;
        assertTrue(recording.length() > 0);
        // Two seconds of main looper time let the posted send run and its result arrive, after
        // which the file must be gone.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(sending.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sending).getResultCode());
        assertFalse(recording.exists());

        // The recording reaches the phone as one data item at /recording, carrying the name, the
        // schedule, the sample rate and the PCM as an asset.
        DataMap sent = stored("/recording");
        assertEquals("Buy milk", sent.getString("name"));
        assertEquals(before + 900000, sent.getLong("schedule"), 2000);
        assertEquals(8000, sent.getInt("sampleRate"));
        byte[] pcm = sent.getAsset("com.bravonor.audioreminderpro.wear.recording").getData();
        // An even length means the data holds only whole 16-bit samples.
        assertTrue(pcm.length > 0 && pcm.length % 2 == 0);
        // each sample of 1000 doubled to 2000 = 0x07D0, low byte first
        assertEquals((byte) 0xD0, pcm[0]);
        assertEquals((byte) 0x07, pcm[1]);
        // -20000 doubled stays at the lowest sample, -32768 = 0x8000
        assertEquals((byte) 0x00, pcm[2]);
        assertEquals((byte) 0x80, pcm[3]);

        // Handing SendingActivity's OK back ends the record screen with OK as well.
        hand(record, sending);
        assertTrue(record.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());
    }

    @Test
    public void theInstantScreenRecordsWhileShownAndSendsTheRecording() {
        // MainActivity records while it is shown; pausing it after 200 ms stops the recording and
        // sends it.
        org.robolectric.android.controller.ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        sleep(200);
        screen.pause();
        // This screen stores its data at /m4a from the byte source, so its first byte is the
        // source's fill value rather than part of a 16-bit sample.
        byte[] sent = stored("/m4a").getAsset("com.bravonor.audioreminderpro.wear.recording").getData();
        assertTrue(sent.length > 0);
        assertEquals((byte) 0xE8, sent[0]);
    }

    @Test
    public void setTimerAndSetAlarmStartRecordingAtOnceAndTakeTheirTimeOrAskForIt() {
        // now is taken before the screen is built, so now + 300000 is a lower bound and 2000 ms
        // covers the time spent.
        long now = System.currentTimeMillis();
        // EXTRA_LENGTH of 300 seconds is 300000 ms. With a message given too, both name and time
        // are known, so neither speech nor the schedule screen is requested.
        RecordActivity timer = Robolectric.buildActivity(RecordActivity.class, new Intent(AlarmClock.ACTION_SET_TIMER)
                .putExtra(AlarmClock.EXTRA_MESSAGE, "Tea").putExtra(AlarmClock.EXTRA_LENGTH, 300)).setup().get();
        // Recording began during setup, so this click stops it.
        sleep(100);
        timer.findViewById(R.id.record_button).performClick();
        settle();
        Intent send = shadowOf(timer).getNextStartedActivityForResult().intent;
        assertEquals(SendingActivity.class.getName(), send.getComponent().getClassName());
        assertEquals("Tea", send.getStringExtra("name"));
        assertEquals(now + 300000, send.getLongExtra("schedule", 0), 2000);

        // an alarm without a message asks for a name, then sends for the next 7:30
        RecordActivity alarm = Robolectric.buildActivity(RecordActivity.class, new Intent(AlarmClock.ACTION_SET_ALARM)
                .putExtra(AlarmClock.EXTRA_HOUR, 7).putExtra(AlarmClock.EXTRA_MINUTES, 30)).setup().get();
        sleep(100);
        alarm.findViewById(R.id.record_button).performClick();
        settle();
        Intent speech = shadowOf(alarm).getNextStartedActivityForResult().intent;
        // A cancelled recognizer leaves the name as Untitled. The alarm's hour and minute already
        // give the time, so SendingActivity comes next.
        shadowOf(alarm).receiveResult(speech, Activity.RESULT_CANCELED, null);
        send = shadowOf(alarm).getNextStartedActivityForResult().intent;
        assertEquals("Untitled", send.getStringExtra("name"));
        // The schedule is read in the default time zone, and the 7:30 it holds must fall within
        // the next day.
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.setTimeInMillis(send.getLongExtra("schedule", 0));
        assertEquals(7, at.get(java.util.Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(java.util.Calendar.MINUTE));
        // 86400000 ms is 24 hours, so the next 7:30 is later than now and at most one day ahead.
        assertTrue(at.getTimeInMillis() > now && at.getTimeInMillis() <= now + 86400000L);

        // a timer without a length or a message asks for a name, then for the time
        RecordActivity bare = Robolectric.buildActivity(RecordActivity.class, new Intent(AlarmClock.ACTION_SET_TIMER)).setup().get();
        // Without EXTRA_LENGTH or a message, recording still starts at setup, and the click stops
        // it.
        sleep(100);
        bare.findViewById(R.id.record_button).performClick();
        settle();
        speech = shadowOf(bare).getNextStartedActivityForResult().intent;
        // The cancelled name still leads on, this time to ScheduleActivity, because no time is
        // known.
        shadowOf(bare).receiveResult(speech, Activity.RESULT_CANCELED, null);
        assertEquals(ScheduleActivity.class.getName(), shadowOf(bare).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void withoutAPhoneTheSendingScreenEndsAsFailed() {
        // Builds the shared client first and then clears the phone, so the sending screen finds a
        // client but no node.
        AudioReminderWearApplication app = (AudioReminderWearApplication) RuntimeEnvironment.getApplication();
        app.wearConnection.getApiClient();
        app.wearConnection.connectedNode = null;
        // With no phone found, the screen must still finish, with the -2 the home screen shows as
        // a failure.
        SendingActivity sending = Robolectric.buildActivity(SendingActivity.class, new Intent()
                .putExtra("file", "/nonexistent.raw").putExtra("name", "Lost")).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(sending.isFinishing());
        assertEquals(-2, shadowOf(sending).getResultCode());
    }

    /**
     * Wraps one put request as a single changed event, the form onDataChanged receives.
     */
    private static DataEventBuffer changed(PutDataMapRequest request) {
        return new DataEventBuffer(Collections.singletonList(new DataEvent(DataEvent.TYPE_CHANGED, request.asPutDataRequest())));
    }

    @Test
    public void theListShowsWhatThePhoneSyncsAndARowsActionsGoBackToThePhone() {
        // One hour ahead, so the reminder is in the future for both the row and the later
        // reschedule.
        long at = System.currentTimeMillis() + 3600000;
        DataMap call = new DataMap();
        call.putLong("id", 7);
        call.putString("name", "Call mum");
        call.putLong("time", at);
        PutDataMapRequest reminders = PutDataMapRequest.create("/reminders");
        // The reminders travel as a DataMap list under REMINDER_KEY at /reminders.
        reminders.getDataMap().putDataMapArrayList("REMINDER_KEY", new ArrayList<>(Collections.singletonList(call)));

        ARWearListActivity list = Robolectric.buildActivity(ARWearListActivity.class).setup().get();
        settle();
        // Opening with nothing synced shows the empty state and sends the first refresh request,
        // which is toPhone index 0.
        assertTrue(texts(list).contains("No reminders"));
        assertEquals("/message/request/refresh", toPhone.get(0).getPath());
        // A separate service instance is built each time, so the list updates without the service
        // holding any reference to it.
        Robolectric.buildService(ListenerService.class).create().get().onDataChanged(changed(reminders));
        settle();
        assertTrue(texts(list).contains("Call mum"));
        // the phone's refresh request, handed on by the listener service, makes the list ask again
        Robolectric.buildService(ListenerService.class).create().get().onMessageReceived(new MessageEvent() {
            public String getPath() {
                return "/message/request/refresh";
            }

            public byte[] getData() {
                return "request.refresh".getBytes();
            }

            public String getSourceNodeId() {
                return "phone";
            }

            public int getRequestId() {
                return 1;
            }
        });
        settle();
        // Exactly two refresh requests: the list's opening one and the one SendReceiver sent back.
        assertEquals(Arrays.asList("/message/request/refresh", "/message/request/refresh"),
                Arrays.asList(toPhone.get(0).getPath(), toPhone.get(1).getPath()));

        // Row 0 is Call mum, and its tag hands id 7 to ReminderActionsActivity.
        clickRow((WearableListView) list.findViewById(R.id.wearable_list), 0);
        ReminderActionsActivity actions = answer(list, ReminderActionsActivity.class);
        assertEquals(7L, actions.getIntent().getLongExtra("id", -1));
        assertTrue(texts(actions).contains("Play"));
        // The pager opens on column 0, Play; the click sends the id as text, so the data reads 7.
        actions.findViewById(R.id.action).performClick();
        settle();
        MessageEvent play = toPhone.get(toPhone.size() - 1);
        assertEquals("/message/request/play", play.getPath());
        assertEquals("7", new String(play.getData()));

        ((GridViewPager) actions.findViewById(R.id.pager)).setCurrentItem(0, 2);
        // Moving the pager to row 0, column 2 must show the Reschedule page.
        assertTrue(texts(actions).contains("Reschedule"));
        actions.findViewById(R.id.action).performClick();
        Intent pick = shadowOf(actions).getNextStartedActivityForResult().intent;
        assertEquals(ScheduleActivity.class.getName(), pick.getComponent().getClassName());
        // Answers the schedule picker with a time one minute later. The new time is stored at
        // /schedule together with id 7, and the actions screen closes.
        shadowOf(actions).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("schedule", at + 60000));
        settle();
        DataMap retimed = stored("/schedule");
        assertEquals(7L, retimed.getLong("id"));
        assertEquals(at + 60000, retimed.getLong("schedule"));
        assertTrue(actions.isFinishing());
    }

    @Test
    public void aCrashIsSentToThePhone() throws Exception {
        // Calls the default handler directly instead of throwing, so the test thread survives; the
        // app's handler is expected to start ErrorService.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ErrorService.class.getName(), report.getComponent().getClassName());
        // The service is started by hand from the captured intent, and its send is polled for up
        // to 100 settle rounds, about 20 seconds.
        Robolectric.buildService(ErrorService.class, report).create().startCommand(0, 1);
        for (int i = 0; i < 100 && toPhone.isEmpty(); i++) {
            settle();
        }
        MessageEvent error = toPhone.get(0);
        assertEquals("/wear/wear_error", error.getPath());
        // The exception arrives Java-serialized as a byte array under exception inside a DataMap,
        // and its message must survive the trip.
        byte[] exception = DataMap.fromByteArray(error.getData()).getByteArray("exception");
        assertEquals("boom", ((Throwable) new ObjectInputStream(new ByteArrayInputStream(exception)).readObject()).getMessage());
    }
}
