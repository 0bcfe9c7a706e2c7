package com.simplicityapks.reminderdatepicker.lib;

import java.util.Calendar;

/** Stand-in for ReminderDatePicker (not served): told when a date is picked. */
public interface OnDateSelectedListener {
    void onDateSelected(Calendar date);
}
