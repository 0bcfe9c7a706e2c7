/*
 * Builds the widget intro page: background colour, a title, a two-item HTML body and a preview
 * image. The title uses the title field when it is non-empty, otherwise titleRes. The body is
 * built at view creation from two string resources, each preceded by bullet, with a line break
 * between them. Errors while setting text are printed and reported to Crashlytics, so the colours
 * and image are still applied.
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

public class WidgetIntroFragment extends Fragment {
    /**
     * When title is non-empty it replaces titleRes for the heading.
     */
    public String title;
    public
    @ColorInt
    int backgroundColor = Color.DKGRAY, textColor = Color.WHITE;
    public
    @StringRes
    int titleRes = R.string.widget;
    /**
     * An HTML bullet entity and a space, placed before each body line.
     */
    public String bullet = "&#8226; ";
    public
    @StringRes
    int textRes = -1;
    public
    @DrawableRes
    int iconRes = R.drawable.widget_preview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DebugFlags.isLoggingEnabled()) debug("init");
        View view = inflater.inflate(R.layout.fragment_intro_four, container, false);

        // background
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.main);
        layout.setBackgroundColor(backgroundColor);

        // title text
        TextView tvTitle = (TextView) view.findViewById(R.id.tvIntroTitle);
        try {
            // An empty string counts as unset and falls back to titleRes.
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
        // The 5 is only the initial capacity in characters and matches the five appended pieces.
        // The builder grows as needed.
        StringBuilder text = new StringBuilder(5);

        try {
            // Result: bullet, first line, <br />, bullet, second line. This renders as two
            // bulleted lines.
            text.append(bullet)
                    .append(getString(R.string.the_widget_lists_reminders_scheduled_to_go_off_today))
                    .append("<br />")
                    .append(bullet)
                    .append(getString(R.string.edit_or_cancel_these_reminders_or_create_new_reminders));
            tvText.setText(Html.fromHtml(text.toString()));
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
        tvText.setTextColor(textColor);

        // icon
        ImageView imgIcon = (ImageView) view.findViewById(R.id.ivIntro);
        // iconRes defaults to a widget preview drawable and can be changed before the view is
        // created.
        imgIcon.setImageResource(iconRes);

        if (DebugFlags.isLoggingEnabled()) debug("done with onCreateView");
        return view;
    }
}
