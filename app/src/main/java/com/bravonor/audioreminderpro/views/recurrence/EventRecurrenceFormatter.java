/*
 * Builds a readable sentence for an EventRecurrence from plural and string resources. It gives a
 * frequency phrase sized by the interval, the week days or month day where they apply, and, if
 * asked, the end as a count or a formatted UNTIL date. It only reads the recurrence's fields.
 */
package com.bravonor.audioreminderpro.views.recurrence;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;

import com.bravonor.audioreminderpro.R;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/** A recurrence in words: "Every 2 weeks on Mon, Wed; 5 times". */
public final class EventRecurrenceFormatter {
    private EventRecurrenceFormatter() {
    }

    public static String getRepeatString(Context context, Resources r, EventRecurrence recurrence, boolean includeEnd) {
        StringBuilder text = new StringBuilder();
        // An interval of 0 or less is shown as 1, so the quantity strings never receive 0.
        int interval = Math.max(1, recurrence.interval);
        switch (recurrence.freq) {
            case EventRecurrence.DAILY:
                text.append(r.getQuantityString(R.plurals.recurrence_daily, interval, interval));
                break;
            case EventRecurrence.WEEKLY:
                text.append(r.getQuantityString(R.plurals.recurrence_weekly, interval, interval));
                if (!recurrence.byDay.isEmpty()) {
                    String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
                    StringBuilder days = new StringBuilder();
                    for (int day : recurrence.byDay) {
                        // getShortWeekdays is indexed from 1 (Calendar.SUNDAY), so DAYS index 0
                        // (SU) maps to names[1].
                        days.append(days.length() > 0 ? ", " : "").append(names[day + 1]);
                    }
                    text.append(' ').append(r.getString(R.string.recurrence_on_days, days));
                }
                break;
            case EventRecurrence.MONTHLY:
                text.append(r.getQuantityString(R.plurals.recurrence_monthly, interval, interval));
                if (recurrence.byMonthDay != 0) {
                    text.append(' ').append(r.getString(R.string.recurrence_on_month_day, recurrence.byMonthDay));
                }
                break;
            // Any freq other than the three above, YEARLY included, is worded as yearly.
            default:
                text.append(r.getQuantityString(R.plurals.recurrence_yearly, interval, interval));
                break;
        }
        if (includeEnd) {
            // As in EventRecurrence.toString, a positive count wins over until.
            if (recurrence.count > 0) {
                text.append("; ").append(r.getQuantityString(R.plurals.recurrence_count, recurrence.count,
                        recurrence.count));
            } else if (recurrence.until != null) {
                text.append("; ").append(r.getString(R.string.recurrence_until, untilText(context, recurrence.until)));
            }
        }
        return text.toString();
    }

    private static String untilText(Context context, String until) {
        try {
            // A value longer than the 8 digits of yyyyMMdd is read as a date with a time part. A
            // trailing Z is removed and the value is parsed in UTC, so the Z form is read as UTC.
            SimpleDateFormat format = new SimpleDateFormat(until.length() > 8 ? "yyyyMMdd'T'HHmmss" : "yyyyMMdd", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            long millis = format.parse(until.replace("Z", "")).getTime();
            return DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        } catch (ParseException e) {
            // A value that neither pattern accepts is shown as it stands.
            return until;
        }
    }
}
