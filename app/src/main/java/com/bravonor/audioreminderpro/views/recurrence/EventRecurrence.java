/*
 * Holds one recurrence rule as public fields and converts between those fields and RRULE text.
 * parse resets every field, then fills them from the NAME=VALUE parts split on ';'. toString
 * writes them back in a fixed order, leaving out defaults and any part parse skips. Week days are
 * kept as indices into DAYS, the same indices the formatter and the picker dialog use.
 */
package com.bravonor.audioreminderpro.views.recurrence;

import android.text.format.Time;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An RFC 2445 recurrence rule (RRULE body such as "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;COUNT=5"):
 * its frequency, interval, week days, month day, count or end date, and the start it repeats from.
 */
public class EventRecurrence {
    /**
     * Frequency codes; a freq of 0 means none has been parsed, and parse refuses to end in that
     * state.
     */
    public static final int DAILY = 4;
    public static final int WEEKLY = 5;
    public static final int MONTHLY = 6;
    public static final int YEARLY = 7;

    /** The week days of BYDAY, in the order of Calendar (SU = 0 ... SA = 6). */
    public static final String[] DAYS = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

    public Time startDate;
    public int freq;
    public int interval = 1;
    /**
     * count and until both end the rule; toString writes COUNT when count > 0 and UNTIL only
     * otherwise.
     */
    public int count;
    public String until;
    public final List<Integer> byDay = new ArrayList<>();
    public int byMonthDay;

    public void setStartDate(Time startDate) {
        this.startDate = startDate;
    }

    /** Reads a rule; an unknown frequency or a malformed part throws IllegalArgumentException. */
    public void parse(String rule) {
        // Every field is reset first, so a reused instance keeps nothing from an earlier rule.
        freq = 0;
        interval = 1;
        count = 0;
        until = null;
        byDay.clear();
        byMonthDay = 0;
        String body = rule.startsWith("RRULE:") ? rule.substring(6) : rule;
        for (String part : body.split(";")) {
            // The limit of 2 keeps any '=' inside the value; a part with no '=' throws, including
            // an empty one such as between ';;'.
            String[] pair = part.split("=", 2);
            if (pair.length != 2) {
                throw new IllegalArgumentException("bad part " + part);
            }
            // Names and values are upper-cased in Locale.US, so "freq=weekly" parses too.
            String value = pair[1].toUpperCase(Locale.US);
            switch (pair[0].toUpperCase(Locale.US)) {
                case "FREQ":
                    freq = frequency(value);
                    break;
                case "INTERVAL":
                    // A non-numeric INTERVAL, COUNT or BYMONTHDAY makes parseInt throw
                    // NumberFormatException, which is itself an IllegalArgumentException.
                    interval = Integer.parseInt(value);
                    break;
                case "COUNT":
                    count = Integer.parseInt(value);
                    break;
                case "UNTIL":
                    until = value;
                    break;
                case "BYDAY":
                    for (String day : value.split(",")) {
                        // A leading sign and ordinal are stripped before the lookup, so "-1FR" and
                        // "2MO" become 5 and 1, and the ordinal itself is lost.
                        int index = java.util.Arrays.asList(DAYS).indexOf(day.replaceAll("^[-+0-9]+", ""));
                        if (index < 0) {
                            throw new IllegalArgumentException("bad day " + day);
                        }
                        byDay.add(index);
                    }
                    break;
                case "BYMONTHDAY":
                    byMonthDay = Integer.parseInt(value);
                    break;
                // Other parts, such as WKST or BYMONTH, are skipped, so toString does not write
                // them back.
                default:
                    break;
            }
        }
        if (freq == 0) {
            throw new IllegalArgumentException("no FREQ in " + rule);
        }
    }

    private static int frequency(String value) {
        switch (value) {
            case "DAILY":
                return DAILY;
            case "WEEKLY":
                return WEEKLY;
            case "MONTHLY":
                return MONTHLY;
            case "YEARLY":
                return YEARLY;
            default:
                throw new IllegalArgumentException("unsupported FREQ " + value);
        }
    }

    /** The rule back as an RRULE body. */
    @Override
    public String toString() {
        StringBuilder rule = new StringBuilder("FREQ=").append(
                freq == DAILY ? "DAILY" : freq == WEEKLY ? "WEEKLY" : freq == MONTHLY ? "MONTHLY" : "YEARLY");
        // Interval 1 is the default and is left out; parsing the output gives 1 again.
        if (interval > 1) {
            rule.append(";INTERVAL=").append(interval);
        }
        if (!byDay.isEmpty()) {
            rule.append(";BYDAY=");
            for (int i = 0; i < byDay.size(); i++) {
                // Days come out in stored order, so [1, 3] writes BYDAY=MO,WE.
                rule.append(i > 0 ? "," : "").append(DAYS[byDay.get(i)]);
            }
        }
        if (byMonthDay != 0) {
            rule.append(";BYMONTHDAY=").append(byMonthDay);
        }
        if (count > 0) {
            rule.append(";COUNT=").append(count);
        } else if (until != null) {
            rule.append(";UNTIL=").append(until);
        }
        return rule.toString();
    }
}
