/*
 * Keeps one shared MediaPlayer and mirrors its state on whichever views are bound to it.
 * setDataSource must succeed before play does anything, since play returns early without a player.
 * Each bind and each successful open calls showProgress, so views can be bound before or after the
 * audio is opened. While playing, a self-reposting runnable on the main-thread handler refreshes
 * the seek bar and times. release undoes both the player and the bindings, so the singleton holds
 * no views or activity afterwards.
 */
package com.bravonor.audioreminderpro.views;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One player for the record screen's recording, bound to its views: the play and pause buttons
 * (one shows at a time), a seek bar that follows and moves the playback, and the run and total
 * times (m:ss).
 */
public class AudioPlayer {
    /**
     * 200 ms between refreshes, so the seek bar and run time update about five times a second
     * during playback.
     */
    private static final long PROGRESS_MILLIS = 200;
    private static AudioPlayer instance;

    /** Updates waiting to run on the main thread. */
    public final List<Runnable> pendingActions = new ArrayList<>();
    /** The views that show the playback's state now. */
    public final List<View> activeViews = new ArrayList<>();
    /** Every view bound to the player. */
    public final List<View> boundViews = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private View playButton;
    private View pauseButton;
    private SeekBar seekBar;
    private TextView runTime;
    private TextView totalTime;
    private MediaPlayer.OnCompletionListener completionListener;
    private View.OnClickListener clickListener;
    private Activity activity;

    /**
     * Keeps reposting itself only while the player is playing; after a pause or the end, its next
     * run refreshes once and the chain stops.
     */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            showProgress();
            if (player != null && player.isPlaying()) {
                handler.postDelayed(this, PROGRESS_MILLIS);
            }
        }
    };

    /**
     * Synchronized so that two threads calling at once still share one instance; the handler uses
     * the main looper whichever thread creates it.
     */
    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    /** Opens the audio; null when it cannot be played. */
    public AudioPlayer setDataSource(Context context, Uri uri) {
        // The old player goes first, so a failed open leaves no player and play is a no-op until a
        // later open succeeds.
        releasePlayer();
        MediaPlayer newPlayer = new MediaPlayer();
        try {
            newPlayer.setDataSource(context, uri);
            newPlayer.prepare();
        } catch (IOException | RuntimeException e) {
            // Callers must check for null, because a failed open returns null instead of this
            // instance.
            newPlayer.release();
            return null;
        }
        newPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Rewinding to 0 makes the next play start from the beginning; the caller's
                // listener runs after the views are updated.
                mp.seekTo(0);
                showPlaying(false);
                showProgress();
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            }
        });
        player = newPlayer;
        // A 65000 ms recording, for example, shows a total of 1:05 and a run time of 0:00.
        showProgress();
        return this;
    }

    private void bind(View view) {
        // The contains checks keep a view in each list once, even when it is bound again.
        if (!boundViews.contains(view)) {
            boundViews.add(view);
        }
        if (!activeViews.contains(view)) {
            activeViews.add(view);
        }
    }

    public void bindPlayButton(View button) {
        playButton = button;
        bind(button);
        // Replaces any click listener already on the button; the shared clickListener runs after
        // play.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        // Each bind shows play and hides pause, whatever the playback state is.
        showPlaying(false);
    }

    public void bindPauseButton(View button) {
        pauseButton = button;
        bind(button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        showPlaying(false);
    }

    public void bindSeekBar(SeekBar bar) {
        seekBar = bar;
        bind(bar);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
                // showProgress also moves the bar, with fromUser false, so only a drag seeks; this
                // keeps the seek and the refresh from feeding each other.
                if (fromUser && player != null) {
                    player.seekTo(position);
                    showProgress();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        showProgress();
    }

    public void bindRunTime(TextView view) {
        runTime = view;
        bind(view);
        showProgress();
    }

    public void bindTotalTime(TextView view) {
        totalTime = view;
        bind(view);
        showProgress();
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void attachActivity(Activity activity) {
        this.activity = activity;
    }

    public void play() {
        if (player == null) {
            return;
        }
        player.start();
        showPlaying(true);
        // Starts the refresh chain that the progress runnable keeps alive while playing.
        handler.post(progress);
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        // The buttons switch to play even when nothing was playing.
        showPlaying(false);
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    private void showPlaying(boolean playing) {
        if (playButton != null) {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    private void showProgress() {
        if (player == null) {
            return;
        }
        // Both values are in milliseconds and serve as the seek bar's range and position directly.
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        if (seekBar != null) {
            seekBar.setMax(duration);
            seekBar.setProgress(position);
        }
        if (runTime != null) {
            runTime.setText(time(position));
        }
        if (totalTime != null) {
            totalTime.setText(time(duration));
        }
    }

    private static String time(int millis) {
        // Negative input counts as 0; for example 125400 ms is 125 s and shows "2:05". Minutes are
        // not capped, so 3700 s shows "61:40".
        int seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.getDefault(), "%d:%02d", seconds / 60, seconds % 60);
    }

    private void releasePlayer() {
        // Removing the callback ends the refresh chain that belongs to the old player.
        handler.removeCallbacks(progress);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** Stops and frees the player and forgets the bound views. */
    public void release() {
        releasePlayer();
        // Each queued action is taken off the handler before the list is emptied.
        for (Runnable action : pendingActions) {
            handler.removeCallbacks(action);
        }
        pendingActions.clear();
        activeViews.clear();
        boundViews.clear();
        // With these nulled, later showPlaying or showProgress calls touch none of the old views.
        playButton = null;
        pauseButton = null;
        seekBar = null;
        runTime = null;
        totalTime = null;
        activity = null;
        completionListener = null;
        clickListener = null;
    }
}
