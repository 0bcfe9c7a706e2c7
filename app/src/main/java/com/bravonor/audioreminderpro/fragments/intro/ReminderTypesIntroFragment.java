/*
 * Builds the reminder-types intro page: a coloured background, a title from titleRes and an HTML
 * body composed when the view is created. The body is a bold heading followed by three items, each
 * preceded by separator, which starts a new line with a bullet. Errors while building the body are
 * printed and reported to Crashlytics, and the body text view then keeps its layout text.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.g.DebugConfig.DebugFlags;
import com.crashlytics.android.Crashlytics;

import static com.bravonor.audioreminderpro.utils.ReminderLogger.debug;

public class ReminderTypesIntroFragment extends Fragment {
    public
    @ColorInt
    int backgroundColor = Color.DKGRAY, textColor = Color.WHITE;
    public
    @StringRes
    int titleRes = R.string.reminder_types;
    /**
     * An HTML line break, then a bullet entity and a space. Each of the three items after the
     * heading starts with this, so changing it restyles all of them.
     */
    public String separator = "<br />&#8226; ";
    public
    @StringRes
    int textRes = R.string.audio_reminder;
    public
    @DrawableRes
    int iconRes = R.drawable.ar_full_icon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DebugFlags.isLoggingEnabled()) debug("init");
        View view = inflater.inflate(R.layout.fragment_intro_three, container, false);

        // background
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.main);
        layout.setBackgroundColor(backgroundColor);

        // title text
        TextView tvTitle = (TextView) view.findViewById(R.id.tvIntroTitle);
        tvTitle.setText(this.titleRes);
        tvTitle.setTextColor(textColor);

        // main text
        TextView tvText = (TextView) view.findViewById(R.id.tvIntroText);
        // The 9 is only the initial capacity in characters and matches the nine appended pieces.
        // The builder grows as the strings need.
        StringBuilder text = new StringBuilder(9);

        try {
            // Example result: <strong>heading</strong><br />&#8226; interval<br />&#8226;
            // schedule<br />&#8226; location, which renders as one bold line and three bulleted
            // lines.
            text.append("<strong>")
                    .append(getActivity().getString(R.string.reminders_can_be_set_to_go_off))
                    .append("</strong>")
                    .append(separator)
                    .append(getActivity().getString(R.string.after_an_interval))
                    .append(separator)
                    .append(getActivity().getString(R.string.on_a_scheduled_day_or_time))
                    .append(separator)
                    .append(getActivity().getString(R.string.arriving_or_leaving_a_location));
            tvText.setText(Html.fromHtml(text.toString()));
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
        tvText.setTextColor(textColor);

        if (DebugFlags.isLoggingEnabled()) debug("done with onCreateView");
        return view;
    }
}
