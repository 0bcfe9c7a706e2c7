/*
 * Inflates one intro page from the fragment_intro_two layout and styles it from public fields. A
 * caller assigns those fields after construction and before the view is created, because they are
 * read only in onCreateView and later changes do not reach a view that already exists.
 */
package com.bravonor.audioreminderpro.fragments.intro;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.g.DebugConfig.DebugFlags;
import com.crashlytics.android.Crashlytics;

import static com.bravonor.audioreminderpro.utils.ReminderLogger.debug;

/**
 * A non-empty title overrides titleRes. Only the background and the title are set here.
 */
public class RecordIntroFragment extends Fragment {
    /**
     * Null and empty both fall back to titleRes. A title made only of spaces counts as non-empty
     * and is shown as it is.
     */
    public String title;
    /**
     * The defaults are a dark gray background and white title text.
     */
    public
    @ColorInt
    int backgroundColor = Color.DKGRAY, textColor = Color.WHITE;
    public
    @StringRes
    int titleRes = R.string.recording_a_reminder, textRes = R.string.to_start_recording_your_first_reminder_hit_the_record_button;
    public
    @DrawableRes
    int iconRes = R.drawable.ic_action_record;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DebugFlags.isLoggingEnabled()) debug("init");
        View view = inflater.inflate(R.layout.fragment_intro_two, container, false);

        // background
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.main);
        layout.setBackgroundColor(backgroundColor);

        // title text
        TextView tvTitle = (TextView) view.findViewById(R.id.tvIntroTitle);

        // If setting the title fails, the layout text stays and the error goes to Crashlytics. The
        // color below is applied either way.
        try {
            // The null check runs first, so equals is never called on a null title.
            if (this.title != null && !this.title.equals("")) {
                tvTitle.setText(this.title);
            }
            else {
                // This resolves the resource id. An id that does not resolve throws, and the catch
                // below handles it.
                tvTitle.setText(titleRes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
        tvTitle.setTextColor(textColor);

        if (DebugFlags.isLoggingEnabled()) debug("done with onCreateView");
        return view;
    }
}
