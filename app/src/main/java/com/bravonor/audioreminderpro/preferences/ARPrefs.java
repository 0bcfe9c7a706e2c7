/*
 * Provides a preferences screen on top of the platform PreferenceActivity. It registers itself as
 * a listener on the default shared preferences, but only when the options menu is built, not in
 * onCreate. Its destroy step writes debug log lines before and after the base class teardown.
 */
package com.bravonor.audioreminderpro.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Menu;

import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.utils.ReminderLogger;

public class ARPrefs extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Registration waits until the system builds the options menu, so preference changes made
        // before that point reach no listener in this class.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        // Logging on both sides of super.onDestroy() shows in debug output whether the base
        // teardown finished.
        if(DebugConfig.DebugFlags.isDebugEnabled())ReminderLogger.debug("pre super");
        super.onDestroy();
        if(DebugConfig.DebugFlags.isDebugEnabled())ReminderLogger.debug("post super");
    }
}
