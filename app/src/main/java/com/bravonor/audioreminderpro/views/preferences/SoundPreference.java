/*
 * List preference for choosing a reminder sound from fixed choices plus any sound URIs set on it.
 * Selecting "picker" is refused by the change check, which prepares a ringtone-picker intent. A
 * picked result arriving through onActivityResult is stored via setValue. If the URI is not yet
 * listed, setValue first appends an entry titled with the ringtone's name.
 */
package com.bravonor.audioreminderpro.views.preferences;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.bravonor.audioreminderpro.activities.SettingsActivity;
import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.utils.ReminderLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SoundPreference extends ListPreference implements Preference.OnPreferenceChangeListener,
        PreferenceManager.OnActivityResultListener {

    /**
     * Hosting settings screen; the XML constructor casts its context, so a context that is not a
     * SettingsActivity fails there with ClassCastException.
     */
    private final SettingsActivity mAct;

    /**
     * Programmatic constructor; its change listener logs and returns false, so every selection
     * from the list is rejected and the stored value stays unchanged.
     */
    public SoundPreference(SettingsActivity act) {
        super(act);
        if (DebugConfig.Flags.isLoggingEnabled()) ReminderLogger.debug("init");
        mAct = act;

        // Set the initial values
        setEntries(new String[]{"Silent", "Custom", "Picker"});
        setEntryValues(new String[]{"silent", "custom", "picker"});


        // Attach a listener to see when it changes
        setOnPreferenceChangeListener(new DebugChangeListenerAlt());


    }

    public SoundPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (DebugConfig.Flags.isLoggingEnabled()) ReminderLogger.debug("init");

        mAct = (SettingsActivity) context;

        // Set the initial values
        setEntries(new String[]{"Silent", "Custom", "Picker"});
        setEntryValues(new String[]{"silent", "custom", "picker"});


        // Attach a listener to see when it changes
        setOnPreferenceChangeListener(this);

    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (DebugConfig.Flags.isLoggingEnabled())
            ReminderLogger.debug("init with requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data);

        if (data != null) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

            if (DebugConfig.Flags.isLoggingEnabled()) ReminderLogger.debug("uri:" + uri);

            if (uri != null) {



                // setValue lists the picked sound, stores it and refreshes the shown preference.
                setValue(uri.toString());

                return true;
            }
        }

        return false;
    }

    @Override
    public void setValue(String value) {
        if (DebugConfig.Flags.isLoggingEnabled()) ReminderLogger.debug("init with value:" + value);

        // Copies into mutable lists because the arrays are fixed size. The contains check stops a
        // second pick of the same URI from adding a duplicate, so the first pick grows three
        // entries to four and a repeat leaves four.
        List<String> newValues = new ArrayList(Arrays.asList(getEntryValues()));
        if (!newValues.contains(value)) {
            List<String> newEntries = new ArrayList(Arrays.asList(getEntries()));
            // A sound that no longer resolves is listed by its URI.
            Ringtone ringtone = RingtoneManager.getRingtone(getContext(), Uri.parse(value));
            String title = ringtone == null ? value : ringtone.getTitle(getContext());
            newValues.add(value);
            newEntries.add(title);

            setEntries(newEntries.toArray(new CharSequence[newEntries.size()]));
            setEntryValues(newValues.toArray(new CharSequence[newValues.size()]));
        }

        // Runs after the append, so the new value already has a matching entry when the parent
        // stores it.
        super.setValue(value);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (DebugConfig.Flags.isLoggingEnabled()) ReminderLogger.debug("preference change newValue:" + newValue);
        // Returning false keeps the stored value unchanged, so "picker" itself is never saved; the
        // intent is set to hide the default and silent rows.
        if ("picker".equals(newValue)) {
            if (DebugConfig.Flags.isLoggingEnabled()) ReminderLogger.debug("is picker");
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);

            if (DebugConfig.Flags.isLoggingEnabled()) ReminderLogger.debug("getting ready to start activity:" + intent);

            return false;
        }

        return true;
    }


    // Define a simple change listener
    private static class DebugChangeListener implements Preference.OnPreferenceChangeListener {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (DebugConfig.Flags.isLoggingEnabled()) ReminderLogger.debug("init with preference:" + preference + " newValue:" + newValue);
            return false;
        }
    }

    private static class DebugChangeListenerAlt implements Preference.OnPreferenceChangeListener {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (DebugConfig.Flags.isLoggingEnabled()) ReminderLogger.debug("init with preference:" + preference + " newValue:" + newValue);
            return false;
        }
    }
}
