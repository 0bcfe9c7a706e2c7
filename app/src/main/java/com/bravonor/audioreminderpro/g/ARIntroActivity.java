/*
 * Shows the intro pages once and records in shared preferences that they were seen, so the
 * launcher can skip them afterwards. wasShown reads the same file and key that onDone writes.
 * Skipping goes through onDone, so it counts as seen too.
 */
package com.bravonor.audioreminderpro.g;

import android.content.Context;
import android.os.Bundle;

import com.bravonor.audioreminderpro.fragments.intro.BugReportIntroFragment;
import com.bravonor.audioreminderpro.fragments.intro.FeedbackIntroFragment;
import com.bravonor.audioreminderpro.fragments.intro.InteractiveDemoIntroFragment;
import com.bravonor.audioreminderpro.fragments.intro.RecordIntroFragment;
import com.bravonor.audioreminderpro.fragments.intro.ReminderTypesIntroFragment;
import com.bravonor.audioreminderpro.fragments.intro.WelcomeIntroFragment;
import com.bravonor.audioreminderpro.fragments.intro.WidgetIntroFragment;

/**
 * The intro shown on the app's first start: its pages in order; skipping or finishing them marks
 * the intro as seen ("intro_shown" in "AudioReminderPrefs").
 */
public class ARIntroActivity extends IntroActivity {
    public static final String PREF_SHOWN = "intro_shown";

    /** Whether the intro has been seen. */
    public static boolean wasShown(Context context) {
        // Returns false until onDone has run once, so a fresh install shows the intro.
        return context.getSharedPreferences("AudioReminderPrefs", Context.MODE_MULTI_PROCESS).getBoolean(PREF_SHOWN, false);
    }

    @Override
    public void onPagesReady(Bundle savedInstanceState) {
        // Pages are added in the order they are shown.
        addPage(new WelcomeIntroFragment(), this);
        addPage(new ReminderTypesIntroFragment(), this);
        addPage(new RecordIntroFragment(), this);
        addPage(new WidgetIntroFragment(), this);
        addPage(new InteractiveDemoIntroFragment(), this);
        addPage(new FeedbackIntroFragment(), this);
        addPage(new BugReportIntroFragment(), this);
    }

    @Override
    public void onSkip() {
        // Skipping sets the same flag as finishing, so the intro isn't offered again.
        onDone();
    }

    @Override
    public void onDone() {
        // apply() writes in the background, so finish() doesn't wait for the disk.
        getSharedPreferences("AudioReminderPrefs", Context.MODE_MULTI_PROCESS).edit().putBoolean(PREF_SHOWN, true).apply();
        finish();
    }
}
