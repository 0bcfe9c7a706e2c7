/*
 * Makes real AAC recordings for the tests. m4a writes identical ADTS frames to a temp file and
 * wraps them in an MP4 container with mp4parser, and frames counts the samples back. record finds
 * the RecordingActivity request the caller started and writes a take of the given length where
 * that screen would. It then registers a playback duration, presses Stop and delivers the result
 * to the caller.
 */
package com.bravonor.audioreminderpro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;

import com.bravonor.audioreminderpro.activities.RecordingActivity;
import com.bravonor.audioreminderpro.main.ReminderUtils;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Small real recordings for the tests: an .m4a with an AAC track of so many frames (1024 samples
 * each, 16 kHz mono), and the recording screen's part played with one.
 */
public final class TestAudio {
    private TestAudio() {
    }

    public static File m4a(File file, int frames) throws IOException {
        File adts = File.createTempFile("take", ".aac");
        try (FileOutputStream out = new FileOutputStream(adts)) {
            // Each frame is the 7 header bytes below plus 8 zero payload bytes, and this length of
            // 15 goes into every header.
            int length = 7 + 8;
            for (int i = 0; i < frames; i++) {
                // ADTS header: MPEG-4 AAC LC, 16 kHz (index 8), mono, no CRC
                out.write(new byte[]{(byte) 0xFF, (byte) 0xF1, (byte) ((1 << 6) | (8 << 2)), (byte) (0x40 | (length >> 11)),
                        (byte) ((length >> 3) & 0xFF), (byte) (((length & 7) << 5) | 0x1F), (byte) 0xFC});
                out.write(new byte[8]);
            }
        }
        Movie movie = new Movie();
        movie.addTrack(new AACTrackImpl(new FileDataSourceImpl(adts)));
        // The file must have a parent directory, since getParentFile is used without a null check.
        file.getParentFile().mkdirs();
        try (FileChannel channel = new RandomAccessFile(file, "rw").getChannel()) {
            new DefaultMp4Builder().build(movie).writeContainer(channel);
        }
        // Deleted only after the container has been written, the last step that reads the track.
        adts.delete();
        return file;
    }

    /** The number of audio samples (frames) in an .m4a. */
    public static int frames(String path) throws IOException {
        // Counts the samples of the first track only, which in these files is the single AAC
        // track.
        return MovieCreator.build(path).getTracks().get(0).getSamples().size();
    }

    /** Plays the recording screen's part: records a take of so many frames and hands it back to the caller. */
    public static void record(Activity caller, int frames) throws IOException {
        // Takes the caller's next queued startActivityForResult; the assert fails unless it
        // targets RecordingActivity.
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(RecordingActivity.class.getName(), request.intent.getComponent().getClassName());
        RecordingActivity recording = Robolectric.buildActivity(RecordingActivity.class, request.intent).setup().get();
        // A negative or missing rid becomes 0, so the take's path is then computed for id 0.
        long rid = Math.max(0, request.intent.getLongExtra("rid", 0));
        // For an append the take goes to the path from getRecordingPathForExtension, otherwise
        // straight to the recording's own path.
        File take = new File(request.intent.getBooleanExtra("isAppend", false)
                ? ReminderUtils.getRecordingPathForExtension(rid, "m4a") : ReminderUtils.getRecordingPathWithExtension(rid, "m4a"));
        TestAudio.m4a(take, frames);
        // Registers the recording's final path with ShadowMediaPlayer at 1000 ms, so screens
        // reading its duration see one second.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(caller, Uri.fromFile(
                new File(ReminderUtils.getRecordingPathWithExtension(rid, "m4a")))), new ShadowMediaPlayer.MediaInfo(1000, 0));
        recording.findViewById(R.id.btnRecordingStop).performClick();
        // The result code and intent come from the recording activity after Stop and are delivered
        // to the caller as its activity result.
        shadowOf(caller).receiveResult(request.intent, shadowOf(recording).getResultCode(), shadowOf(recording).getResultIntent());
        Screens.settle();
    }
}
