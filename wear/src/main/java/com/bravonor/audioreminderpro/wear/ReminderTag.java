/*
 * ReminderAdapter sets this holder on each row view; date is already formatted text, not
 * milliseconds.
 */
package com.bravonor.audioreminderpro.wear;

/** What a row of the reminder list stands for: the phone's reminder id, its name and its time as shown. */
class ReminderTag {
    final long id;
    final String name;
    final String date;

    ReminderTag(long id, String name, String date) {
        this.id = id;
        this.name = name;
        this.date = date;
    }
}
