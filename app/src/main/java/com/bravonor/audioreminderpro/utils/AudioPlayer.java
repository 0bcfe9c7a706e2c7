/*
 * Plays one audio Uri at a time on the alarm stream, through one shared instance that is created
 * on first use. play() builds a new MediaPlayer, prepares it synchronously and starts it. The
 * player field is cleared again by onCompletion, stopPlayback or release. Failures in these steps
 * are caught and sent to the crash log rather than thrown.
 */
package com.bravonor.audioreminderpro.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;

import com.bravonor.audioreminderpro.g.DebugConfig.DebugFlags;
import com.crashlytics.android.Crashlytics;

import java.io.IOException;

/*Utility class that plays a uri media object through a shared instance*/
public class AudioPlayer implements MediaPlayer.OnCompletionListener {
    private MediaPlayer player;
    private Uri uri;
    private final Context context;

    @SuppressWarnings("FieldCanBeLocal")
    MediaPlayer.OnCompletionListener completionListener = null;

    /**
     * Set on the first getInstance call and never cleared here, so the context from that first
     * call is the one kept for later playback.
     */
    private static AudioPlayer instance;

    public AudioPlayer(Context context, Uri au) {
        this.uri = au;
        this.context = context;
    }

    /**
     * Example: getInstance(c, a) and then getInstance(c2, b) return the same object, which now
     * holds b but still uses c as its context.
     */
    public static AudioPlayer getInstance(Context context, Uri au)  {
        if (instance == null) instance = new AudioPlayer(context,au);

        //a different uri may be requested for the shared instance, so we just update the uri
        if(!instance.uri.equals(au))instance.uri = au;

        return instance;
    }

    public void release() {
        stopPlayback();
        // A paused or finished player is released here too.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Acts only while the player is playing. isPlaying() throws IllegalStateException on a player
     * that is released or not set up; that exception is caught and logged instead.
     */
    public void stopPlayback() {
        try{
            if (player != null && player.isPlaying() ) {
                player.stop();
                player.release();
                player = null;
            }
        }catch (IllegalStateException e){
            if(DebugFlags.isDebugEnabled()) ReminderLogger.info("mediaPlayer already released");
            Crashlytics.getInstance().core.logException(e);
        }catch (NullPointerException e){
            if(DebugFlags.isDebugEnabled()) ReminderLogger.info("mediaPlayer npe");
            Crashlytics.getInstance().core.logException(e);
        }
    }

    public void play(Uri audioFile,MediaPlayer.OnCompletionListener completeListener) {
        if(DebugFlags.isDebugEnabled()) ReminderLogger.info("init");

        // A new player is made on every call and the field points at it, so stopPlayback and
        // release act on the latest one.
        player = new MediaPlayer();

        // Keeps the CPU awake while audio plays, which needs the WAKE_LOCK permission.
        player.setWakeMode(this.context, PowerManager.PARTIAL_WAKE_LOCK);
        player.setAudioStreamType(AudioManager.STREAM_ALARM);
        // The caller's listener is the one registered, so this class's own onCompletion runs only
        // where a caller passes this instance.
        player.setOnCompletionListener(completeListener);

        try {
            if(DebugFlags.isDebugEnabled())ReminderLogger.info("trying to stream");
            player.setDataSource(this.context, audioFile);
            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            if(DebugFlags.isDebugEnabled())ReminderLogger.info("preparing media");
            // Synchronous prepare blocks the calling thread until the source is ready. The stream
            // type set above takes effect only because it is set before this call.
            player.prepare();
            if(DebugFlags.isDebugEnabled())ReminderLogger.info("starting media");
            player.start();
        } catch (IllegalArgumentException e) {
            if(DebugFlags.isDebugEnabled())ReminderLogger.info("illegalArg e:" + e.getLocalizedMessage());
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        } catch (IllegalStateException e) {
            if(DebugFlags.isDebugEnabled())ReminderLogger.info("illegalStateExc e:" + e.getMessage());
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        } catch (IOException e) {
            if(DebugFlags.isDebugEnabled())ReminderLogger.info("audioFile : " + audioFile);
            if(DebugFlags.isDebugEnabled())ReminderLogger.warn("IOException e:" + e.getMessage());
            Crashlytics.getInstance().core.logException(e);
        }catch(NullPointerException e){
            if(DebugFlags.isDebugEnabled())ReminderLogger.info("audioFile : " + audioFile);
            if(DebugFlags.isDebugEnabled())ReminderLogger.warn("NPE e:" + e.getMessage());
            Crashlytics.getInstance().core.logException(e);
        }
        if(DebugFlags.isDebugEnabled())ReminderLogger.info("done with media");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if(DebugFlags.isDebugEnabled())ReminderLogger.info("init");
        // reset returns the player to its idle state before it is released. Clearing the field
        // lets stopPlayback and release skip it afterwards.
        player.reset();
        player.release();
        player = null;
    }
}
