/*
 * Holds the app's content URI, the recording file extensions, and millisecond tables that the
 * settings index by position.
 */
package com.bravonor.audioreminderpro.main;

import android.net.Uri;

/**
 * App-wide constants: the content URI of the app's tables, the recording formats looked for, and
 * the delay tables (milliseconds) that the settings pick from by position.
 */
public class AudioConstants {
    public static final Uri CONTENT_URI = Uri.parse("content://com.bravonor.audioreminderpro");

    /**
     * Extensions are given without the leading dot.
     */
    public static final String[] audioExtensions = {"m4a", "3gp", "mp3", "wav"};

    /**
     * The delay tables below are built from these units, so 2 * MINUTE is 120000 and the longest
     * alarm delay, 60 * MINUTE, is 3600000; a stored position must stay within its table's length.
     */
    private static final int SECOND = 1000;
    private static final int MINUTE = 60 * SECOND;

    /** settings_popup_repeat: how often the popup pings again (position 0 is never). */
    public static final int[] snoozeDelays = {0, 5 * SECOND, 10 * SECOND, 15 * SECOND, 30 * SECOND, MINUTE,
            2 * MINUTE, 5 * MINUTE, 10 * MINUTE};

    /** settings_popup_timeout: how long the popup stays. */
    public static final int[] alarmDelays = {MINUTE, 2 * MINUTE, 5 * MINUTE, 10 * MINUTE, 15 * MINUTE,
            30 * MINUTE, 60 * MINUTE};

    /** settings_geofence_wait: how long one stays in a place before its reminder plays (position 0 is at once). */
    public static final int[] shortDelays = {0, 30 * SECOND, MINUTE, 2 * MINUTE, 5 * MINUTE, 10 * MINUTE};
}
