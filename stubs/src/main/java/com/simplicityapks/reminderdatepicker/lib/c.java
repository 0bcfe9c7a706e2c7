package com.simplicityapks.reminderdatepicker.lib;

import java.util.Calendar;

/**
 * Stand-in for an interface of ReminderDatePicker whose real name cannot be told (so it keeps the
 * name the code uses): something that supplies a date.
 */
public interface c {
    Calendar e();
}
