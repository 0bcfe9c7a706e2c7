/*
 * Settings screen backed by the shared preference file AudioReminderPrefs. onPostCreate points the
 * preference manager at that file, then loads the general preference XML and binds summaries. One
 * static listener renders each preference's value as its summary, both when the user changes it
 * and once at bind time, when bindPreferenceSummary reads the stored value and feeds it in by
 * hand. Because shouldUseSinglePane returns true, headers and multi-pane mode stay off and the
 * general screen is shown directly. GeneralPreferenceFragment is the one fragment that
 * isValidFragment accepts.
 */
package com.bravonor.audioreminderpro.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.provider.Settings;
import android.text.TextUtils;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.g.DebugConfig.DebugFlags;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.bravonor.audioreminderpro.views.preferences.NumberPickerPreference;
import com.bravonor.audioreminderpro.views.preferences.TwinNumberPickerPreference;
import com.crashlytics.android.Crashlytics;

import java.util.List;

public class SettingsActivity extends PreferenceActivity {
    /**
     * Shared by every bound preference. It only writes the summary and returns true, so Android
     * also stores the new value. Values arrive as Object and are turned into text with toString,
     * so an Integer 5 becomes "5".
     */
    private static final Preference.OnPreferenceChangeListener summaryChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object o) {
            //log
            if (DebugFlags.isDebugEnabled()) {
                ReminderLogger.debug("init with preference:" + preference + " and value:" + o.toString());
            }

            //set variables
            String string = o.toString();

            if (preference instanceof ListPreference) {
                //log
                if (DebugFlags.isDebugEnabled()) {
                    ReminderLogger.debug("is type listpreference");
                }

                //set variables
                ListPreference listPreference = (ListPreference) preference;
                // findIndexOfValue gives -1 when the value is not among the entry values, which
                // leaves the summary empty rather than indexing out of range; a match at index 2
                // shows the third entry label.
                int index = listPreference.findIndexOfValue(string);
                preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
            } else if (preference instanceof RingtonePreference) {
                //log
                if (DebugFlags.isDebugEnabled()) {
                    ReminderLogger.debug("is type ringtonepreference");
                }

                //set variables
                if (TextUtils.isEmpty(string)) {
                    preference.setSummary(R.string.silent);
                } else {
                    // getRingtone can return null for a URI it cannot resolve; that case is
                    // handled below by clearing the summary.
                    Ringtone ringtone = RingtoneManager.getRingtone(preference.getContext(), Uri.parse(string));
                    //null check
                    if (ringtone == null) {
                        preference.setSummary(null);
                    } else {
                        String name = ringtone.getTitle(preference.getContext());
                        preference.setSummary(name);
                    }
                }
            } else {
                //is other type of preference
                //log
                if (DebugFlags.isDebugEnabled()) {
                    ReminderLogger.debug("is not list or ringtone preference");
                }

                //set summary to value
                preference.setSummary(string);
            }
            // Returning true accepts the change; false would keep the old value stored and shown.
            return true;
        }
    };

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The file name and mode must both be set before any preference XML is inflated, or the
        // preferences would read and write the default shared preference file instead. A failure
        // is logged and may leave the screen partly built.
        try {
            //init
            getPreferenceManager().setSharedPreferencesName("AudioReminderPrefs");
            getPreferenceManager().setSharedPreferencesMode(MODE_PRIVATE);

            //set up simple general preferences
            loadGeneralPreferences();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    private void loadGeneralPreferences() {
        // shouldUseSinglePane returns true, so this branch runs every time and the general XML is
        // added straight to the activity.
        if (shouldUseSinglePane(this)) {
            addPreferencesFromResource(R.xml.pref_general);
            // The false flag tells Android not to re-apply defaults once they have been set, so
            // user choices are kept on later launches.
            PreferenceManager.setDefaultValues(this, R.xml.pref_general, false);

            //bind preferences
            bindPreferenceSummary(findPreference("settings_ping"));
            bindPreferenceSummary(findPreference("settings_record_length"));
            bindPreferenceSummary(findPreference("settings_popup_repeat"));
            bindPreferenceSummary(findPreference("settings_location_trigger"));
            bindPreferenceSummary(findPreference("settings_popup_timeout"));
            bindPreferenceSummary(findPreference("settings_widget_refresh_rate"));

            //lauch permissions activity
            try {
                // The permissions entry opens this app's page in the system settings, where the
                // user can grant runtime permissions; the outer try covers a missing preference.
                findPreference("settings_permissions_button").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        try {
                            //open the app details screen of the system settings
                            final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.getInstance().core.logException(e);
                        }
                        // Returning false reports the click as not handled by this listener.
                        return false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }
        }
    }

    @Override
    public boolean onIsMultiPane() {
        // Multi-pane needs an extra-large screen and headers enabled; with shouldUseSinglePane
        // returning true, this is always false.
        return isLargeScreen(this) && !shouldUseSinglePane(this);
    }

    private static boolean isLargeScreen(Context context) {
        // The mask keeps only the size bits of screenLayout. The size constants rise from small to
        // xlarge, so only xlarge screens pass, not large ones.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    private static boolean shouldUseSinglePane(Context context) {
        //always show the single pane layout
        return true;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onBuildHeaders(List<Header> target) {
        // Headers load only in multi-pane mode. Here the list is left empty, so the activity shows
        // the general preferences added in loadGeneralPreferences.
        if (!shouldUseSinglePane(this)) {
            loadHeadersFromResource(R.xml.pref_headers, target);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected boolean isValidFragment(String fragmentName) {
        if (DebugFlags.isDebugEnabled()) {
            ReminderLogger.debug("fragmentName:"+fragmentName);
        }

        // From KitKat on, PreferenceActivity refuses any fragment not approved here. Only
        // GeneralPreferenceFragment passes, so an intent naming any other fragment class is
        // rejected.
        return GeneralPreferenceFragment.class.getName().equals(fragmentName);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class GeneralPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            //init
            getPreferenceManager().setSharedPreferencesName("AudioReminderPrefs");
            getPreferenceManager().setSharedPreferencesMode(MODE_PRIVATE);
            addPreferencesFromResource(R.xml.pref_general);
        }

    }

    /**
     * Attaches the shared listener and then calls it directly with the value already stored, so
     * summaries are right on first display rather than only after an edit. Values are read from
     * AudioReminderPrefs with MODE_MULTI_PROCESS; a missing key gives 0 or an empty string.
     */
    private static void bindPreferenceSummary(Preference preference) {
        preference.setOnPreferenceChangeListener(summaryChangeListener);
        String s = preference.getKey();

        //log
        if (DebugFlags.isDebugEnabled()) {
            ReminderLogger.debug("pre bind preference string s:" + s);
        }

        try {
            // Twin pickers are tested first, so they get the two-step summary below instead of the
            // single int path.
            if (preference instanceof TwinNumberPickerPreference) {
                //log
                if (DebugFlags.isDebugEnabled()) {
                    ReminderLogger.debug("is number picker preference");
                }

                //set variables
                TwinNumberPickerPreference twinNumberPickerPreference = (TwinNumberPickerPreference) preference;
                String s2 = twinNumberPickerPreference.getTwinKey();

                //log
                if (DebugFlags.isDebugEnabled()) {
                    ReminderLogger.debug("s2:" + s2);
                }

                //init
                summaryChangeListener.onPreferenceChange(preference, preference.getContext().getSharedPreferences("AudioReminderPrefs", Context.MODE_MULTI_PROCESS).getInt(s, 0));

                //log
                if (DebugFlags.isDebugEnabled()) {
                    ReminderLogger.debug("setting preference 2");
                }

                //init twin: the pair as the twin picker shows it
                summaryChangeListener.onPreferenceChange(preference, twinNumberPickerPreference.getSummary());
            } else if (preference instanceof NumberPickerPreference) {
                //log
                if (DebugFlags.isDebugEnabled()) {
                    ReminderLogger.debug("is numberpicker so getInt instead of string");
                }

                //init
                summaryChangeListener.onPreferenceChange(preference, preference.getContext().getSharedPreferences("AudioReminderPrefs", Context.MODE_MULTI_PROCESS).getInt(s, 0));
            } else {
                // Every other preference is read as a string. An absent key gives an empty string,
                // which a ringtone preference shows as silent.
                summaryChangeListener.onPreferenceChange(preference, preference.getContext().getSharedPreferences("AudioReminderPrefs", Context.MODE_MULTI_PROCESS).getString(s, ""));
            }
        } catch (Exception e) {
            //log
            if (DebugFlags.isDebugEnabled()) {
                ReminderLogger.error("error e:" + e.getLocalizedMessage());
            }

            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
    }
}
