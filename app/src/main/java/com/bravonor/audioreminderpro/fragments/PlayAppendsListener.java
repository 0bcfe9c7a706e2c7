/*
 * Completion listener that chains playback: when the fragment's MediaPlayer finishes, it stops and
 * resets that player, clears playUri and calls playAppends with the same player and list.
 */
package com.bravonor.audioreminderpro.fragments;

import android.media.MediaPlayer;

import java.util.ArrayList;

class PlayAppendsListener implements MediaPlayer.OnCompletionListener {
    final AudioReminderFragment fragment;
    final ArrayList list;

    PlayAppendsListener(AudioReminderFragment fragment,ArrayList list)
    {
        this.fragment = fragment;
        this.list=list;
    }
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        fragment.mediaPlayer.stop();
        // reset returns the player to its idle state, so playAppends can give it a new data
        // source.
        fragment.mediaPlayer.reset();

        fragment.playUri=null;
        fragment.playAppends(fragment.mediaPlayer,list);

    }
}
