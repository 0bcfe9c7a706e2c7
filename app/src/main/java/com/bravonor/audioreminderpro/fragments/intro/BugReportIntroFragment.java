/*
 * Builds an intro page with a coloured background, a title, HTML-formatted body text and an icon,
 * all read from public fields that can be set before the view is created. A non-empty title or
 * text string overrides the matching string resource; otherwise titleRes and textRes are used.
 * Failures while setting either text are printed and reported to Crashlytics, so the rest of the
 * page is still styled and returned.
 */
package com.bravonor.audioreminderpro.fragments.intro;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.g.DebugConfig.DebugFlags;
import com.crashlytics.android.Crashlytics;

import static com.bravonor.audioreminderpro.utils.ReminderLogger.debug;

public class BugReportIntroFragment extends Fragment {
    /**
     * Optional overrides. Null or an empty string means the titleRes or textRes resource is shown
     * instead.
     */
    public String title, text;
    /**
     * Defaults give white text on a dark grey page.
     */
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
        View view = inflater.inflate(R.layout.fragment_intro_five, container, false);

        // background
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.main);
        layout.setBackgroundColor(backgroundColor);

        // title text
        TextView tvTitle = (TextView) view.findViewById(R.id.tvIntroTitle);
        // If this block throws, the title stays as the layout set it, but the colour below is
        // still applied.
        try {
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

        // main text
        TextView tvText = (TextView) view.findViewById(R.id.tvIntroText);

        try {
            if (this.text != null && !this.text.equals("")) {
                // Both branches go through Html.fromHtml, so either source may carry markup such
                // as line breaks or bold tags.
                tvText.setText(Html.fromHtml(this.text));
            }
            else {
                tvText.setText(Html.fromHtml(super.getString(textRes)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
        tvText.setTextColor(textColor);

        // icon
        ImageView imgIcon = (ImageView) view.findViewById(R.id.ivIntro);
        // iconRes must be a drawable resource id.
        imgIcon.setImageResource(iconRes);

        if (DebugFlags.isLoggingEnabled()) debug("done with onCreateView");
        return view;
    }
}
