/*
 * A DatePicker that starts on today and gives each changed date to its listener as a Calendar at
 * midnight, with every other field cleared; the flags are only stored.
 */
package com.simplicityapks.reminderdatepicker.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

import java.util.Calendar;

/** Stand-in for ReminderDatePicker's date spinner (not served): Android's DatePicker, telling its listener. */
public class DateSpinner extends DatePicker {
    private OnDateSelectedListener listener;
    private int flags;

    public DateSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar today = Calendar.getInstance();
        init(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH),
                new OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int day) {
                        if (listener != null) {
                            listener.onDateSelected(getSelectedDate());
                        }
                    }
                });
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public Calendar getSelectedDate() {
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(getYear(), getMonth(), getDayOfMonth());
        return date;
    }

    public void setSelectedDate(Calendar date) {
        updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    }
}
