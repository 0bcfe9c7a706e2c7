package com.bravonor.audioreminderpro.fragments.intro;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.g.TypefaceCache;
import com.bravonor.audioreminderpro.g.DebugConfig.DebugFlags;
import com.bravonor.audioreminderpro.main.ReminderUtils;
import com.crashlytics.android.Crashlytics;

import static com.bravonor.audioreminderpro.utils.ReminderLogger.debug;

/**
 * Shows a feedback intro page whose wording comes from the fragment_intro_six layout. onCreateView
 * only sets the background colour and the body text's font and size. In English the body gets a
 * custom typeface at 30sp, stretched 1.2 times wide. If the font fails to load, or the locale is
 * not English, it uses 28sp in the default typeface.
 */
public class FeedbackIntroFragment extends Fragment {
    public
    @ColorInt
    int backgroundColor = Color.DKGRAY, textColor = Color.WHITE;
    public
    @StringRes
    int titleRes = R.string.bugs_and_feedback, textRes = R.string.feedback_is_always_welcome_and_you_can_send_any_bugs_you_find_directly_to_me;
    public
    @DrawableRes
    int iconRes = R.drawable.intro_bug_report;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DebugFlags.isLoggingEnabled()) debug("init");
        View view = inflater.inflate(R.layout.fragment_intro_six, container, false);

        // background
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.main);
        // Only backgroundColor is applied here. Title, text and icon come from the layout as
        // inflated.
        layout.setBackgroundColor(backgroundColor);

        // main text
        TextView tvText = (TextView) view.findViewById(R.id.tvIntroText);

        // The language check runs on every view creation, so a locale change shows up the next
        // time the page is built.
        if (ReminderUtils.isEnglish(super.getActivity())) {
            try {
                tvText.setTypeface(TypefaceCache.loadTypeface(super.getActivity(), "fonts/timetogetawatch.ttf"));
                tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f);
                tvText.setTextScaleX(1.2f);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
                tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28f);
            }
        }
        else {
            tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28f);
        }

        if (DebugFlags.isLoggingEnabled()) debug("done with onCreateView");
        return view;
    }
}
