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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.g.TypefaceCache;
import com.bravonor.audioreminderpro.g.DebugConfig.DebugFlags;
import com.bravonor.audioreminderpro.main.ReminderUtils;
import com.crashlytics.android.Crashlytics;

import static com.bravonor.audioreminderpro.utils.ReminderLogger.debug;

public class WelcomeIntroFragment extends Fragment {
    /**
     * When title is non-empty it replaces titleRes for the heading.
     */
    public String title, welcomeText;
    public
    @ColorInt
    int backgroundColor = Color.DKGRAY, textColor = Color.WHITE;
    public
    @StringRes
    int titleRes = R.string.audio_reminder, textRes = R.string.welcome;
    public
    @DrawableRes
    int iconRes = R.drawable.ar_full_icon;

    public WelcomeIntroFragment() {
        welcomeText = "Welcome";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DebugFlags.isLoggingEnabled()) debug("init");
        View view = inflater.inflate(com.bravonor.audioreminderpro.R.layout.fragment_intros, container, false);

        // background
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.main);
        layout.setBackgroundColor(backgroundColor);

        // title text
        TextView tvTitle = (TextView) view.findViewById(R.id.tvIntroTitle);
        try {
            // An empty string counts as unset, so title = "" still shows the titleRes resource.
            if (this.title != null && !this.title.equals("")) {
                tvTitle.setText(this.title);
            }
            else {
                tvTitle.setText(titleRes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
        tvTitle.setTextColor(textColor);
        // The size set here replaces the layout's size: 40sp with the custom font, 28sp in every
        // other case.
        if (ReminderUtils.isEnglish(super.getActivity())) {
            try {
                tvTitle.setTypeface(TypefaceCache.loadTypeface(super.getActivity(), "fonts/timetogetawatch.ttf"));
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40f);
                tvTitle.setTextScaleX(1.2f);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
                // loadTypeface throws before setTypeface runs, so the default typeface stays and
                // the size drops to the same 28sp as the non-English branch.
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28f);
            }
        }
        else {
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28f);
        }

        // main text
        TextView tvText = (TextView) view.findViewById(R.id.tvIntroText);
        try {
            // setText(int) treats textRes as a string resource id. An invalid id takes the
            // exception path and leaves the layout's text in place.
            tvText.setText(this.textRes);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
        tvText.setTextColor(textColor);
        // Fixed at 20sp for every locale, unlike the title.
        tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);

        // icon
        ImageView imgIcon = (ImageView) view.findViewById(R.id.ivIntro);
        imgIcon.setImageResource(iconRes);

        if (DebugFlags.isLoggingEnabled()) debug("done with onCreateView");
        return view;
    }
}
