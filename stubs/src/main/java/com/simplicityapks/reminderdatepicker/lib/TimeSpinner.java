package com.simplicityapks.reminderdatepicker.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

import java.util.Calendar;

/** Stand-in for ReminderDatePicker's time spinner (not served): Android's TimePicker. */
public class TimeSpinner extends TimePicker {
    public TimeSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Today at the chosen hour and minute. */
    public Calendar getSelectedTime() {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, getHour());
        time.set(Calendar.MINUTE, getMinute());
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time;
    }

    public void setSelectedTime(int hour, int minute) {
        setHour(hour);
        setMinute(minute);
    }
}
