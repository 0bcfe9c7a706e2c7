/*
 * Stores the repeat settings of one Reminder as a row of reminder_repeats and turns them into RFC
 * 2445 RRULE text and next dates. buildRecurrenceRule assembles FREQ, INTERVAL, WKST and BYDAY
 * from frequency, interval and the recurrence day bit mask. It only returns the text, so rrule has
 * to be assigned before the iterator methods read it. setNextOccurance runs rrule through the
 * com.google.ical iterator starting today, takes the second date, joins it with the reminder's
 * time of day, and can reschedule the reminder. Static finders query the table with ActiveAndroid
 * Select, and findOrCreate returns the saved row for a reminder or a new unsaved one linked to it.
 */
package com.bravonor.audioreminderpro.database.models;

import android.content.Context;
import android.content.res.Resources;

import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.annotation.Table;
import com.activeandroid.sebbia.query.Select;
import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.crashlytics.android.Crashlytics;
import com.google.ical.compat.jodatime.LocalDateIteratorFactory;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.joda.time.LocalDate;

@Table(name = "reminder_repeats", id = "_id")
public class ReminderRepeats extends ModelParent {
	/**
	 * The rrule column holds the rule text without the "RRULE:" prefix, because both iterator
	 * methods prepend that prefix themselves.
	 */
	public static final String RRULE = "rrule";

	// columns
	public static final String FREQUENCY = "frequency";
	public static final String CURRENT_COUNT = "currentCount";
	public static final String RECURRENCE_EXTRA = "recurrence_extra";
	public static final String REMINDER = "reminder_id";
	public static final String RECURRENCE_EXTRA_STRING = "recurrence_extra_string";
	public static final String MONTHLY_BY_MONTH_DAY = "monthlyByMonthDay";
	public static final String RECURRENCE = "recurrence";
	public static final String FREQ = "freq";
	public static final String END_DATE = "endDate";
	public static final String MONTHLY_BY_DAY_OF_WEEK = "monthlyByDayOfWeek";
	public static final String END = "end";
	public static final String START_DATE = "startDate";
	public static final String MONTHLY_REPEAT = "monthlyRepeat";
	public static final String WEEKLY_BY_DAY_OF_WEEK = "weeklyByDayOfWeek";
	public static final String END_COUNT = "endCount";
	public static final String MONTHLY_BY_NTH_DAY_OF_WEEK = "monthlyByNthDayOfWeek";
	public static final String INTERVAL = "interval";

	@Column(name = RRULE)
	public String rrule;

	@Column(name = CURRENT_COUNT)
	public int currentCount = 0;

	@Column(name = RECURRENCE_EXTRA)
	public int recurrenceExtra;

	// the reminder linked to these repeats
	@Column(name = REMINDER, index = true, onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
	public Reminder reminder;

	@Column(name = RECURRENCE_EXTRA_STRING)
	public String recurrenceExtraStr;

	@Column(name = MONTHLY_BY_NTH_DAY_OF_WEEK)
	public String monthlyByNthDayOfWeek;

	@Column(name = MONTHLY_BY_MONTH_DAY)
	public String monthlyByMonthDay;

	@Column(name = RECURRENCE)
	public int recurrence; // bit mask of the week days..S M T W T F S.

	/**
	 * buildRecurrenceRule takes FREQ from the int frequency, not from this string; both defaults
	 * select weekly.
	 */
	@Column(name = FREQ)
	public String freq = "WEEKLY";

	@Column(name = END_DATE)
	public Date endDate;

	@Column(name = MONTHLY_BY_DAY_OF_WEEK)
	public String monthlyByDayOfWeek;

	@Column(name = END)
	public int end;

	@Column(name = START_DATE)
	public Date startDate;

	@Column(name = MONTHLY_REPEAT)
	public String monthlyRepeat;

	@Column(name = WEEKLY_BY_DAY_OF_WEEK)
	public String weeklyByDayOfWeek;

	@Column(name = END_COUNT)
	public int endCount;

	/**
	 * 0 gives DAILY, 1 WEEKLY, 2 MONTHLY and 3 YEARLY in buildRecurrenceRule; any other value
	 * leaves "FREQ=" empty.
	 */
	@Column(name = FREQUENCY)
	public int frequency = 1;

	/**
	 * Written as INTERVAL= in the rule, so 1 repeats every period and 2 every second period.
	 */
	@Column(name = INTERVAL)
	public int interval = 1;

	public ReminderRepeats() {
		super();
	}

	public ReminderRepeats(Reminder reminder) {
		super();
		this.reminder = reminder;
	}

	public ReminderRepeats(Reminder reminder, String rrule) {
		super();
		this.reminder = reminder;
		this.rrule = rrule;
	}

	/**
	 * The string is kept as rrule unchanged, so it must not already carry the "RRULE:" prefix.
	 */
	public ReminderRepeats(String srt) {
		super();
		if (DebugConfig.instance.isLoggingEnabled()) {
			ReminderLogger.log("init with srt:" + srt);
		}
		this.rrule = srt;
	}

	/**
	 * Nothing is saved here. A reminder with an id of 0 or more is looked up first, and if no row
	 * exists a new row linked to it is returned. A null or unsaved reminder gives a blank row
	 * whose reminder is null.
	 */
	public static ReminderRepeats findOrCreate(Reminder reminder) {
		ReminderRepeats repeats;
		if (reminder != null && reminder.getId() != null && reminder.getId() >= 0L) {
			repeats = getWithReminder(reminder);
			if (repeats == null) {
				repeats = new ReminderRepeats();
				repeats.reminder = reminder;
			}
		} else {
			repeats = new ReminderRepeats();
		}
		return repeats;
	}

	/**
	 * Logs the first five dates of the rule from today and stores nothing. Any exception from
	 * parsing or iterating is logged to Crashlytics.
	 */
	public void nextOccurance() {
		if (DebugConfig.instance.isLoggingEnabled()) {
			ReminderLogger.log("init current rrule:" + rrule);
		}
		// The start is today's date in the device's default time zone.
		LocalDate start = new LocalDate(System.currentTimeMillis());

		try {
			int i = 0;
			// The last argument requests strict parsing of the rule text.
			for (Iterator<LocalDate> iterator = LocalDateIteratorFactory.createLocalDateIterable(
					"RRULE:" + rrule, start, true).iterator(); iterator
					.hasNext();) {
				LocalDate localDate = iterator.next();
				if (DebugConfig.instance.isLoggingEnabled()) {
					ReminderLogger.log(localDate.toString() + " for i:" + i);
				}
				i++;
				if (i >= 5) {
					break;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.getInstance().core.logException(e);
		}
	}

	/**
	 * Index 0 is skipped and index 1 is taken. For example, FREQ=DAILY;INTERVAL=2 yields today
	 * (the 10th), then the 12th, so the 12th is used. With a reminder time of 08:30 the result is
	 * the 12th at 08:30. null is returned if parsing fails or fewer than two dates exist.
	 */
	public Date setNextOccurance(Context context, boolean schedule) {
		if (DebugConfig.instance.isLoggingEnabled()) {
			ReminderLogger.log("init current rrule:" + rrule);
		}
		LocalDate start = new LocalDate(System.currentTimeMillis());
		Calendar nextOccuranceCalendar = null;
		try {
			int i = 0;
			for (Iterator<LocalDate> iterator = LocalDateIteratorFactory.createLocalDateIterable(
					"RRULE:" + rrule, start, true).iterator(); iterator
					.hasNext();) {
				LocalDate localDate = iterator.next();
				if (DebugConfig.instance.isLoggingEnabled()) {
					ReminderLogger.log(localDate.toString() + " for i:" + i);
				}
				if (i == 1) {
					if (DebugConfig.instance.isLoggingEnabled()) {
						ReminderLogger.log("i is 1 settings calendar");
					}
					try {
					// 1.) get cal from the reminder time,
					nextOccuranceCalendar = Calendar.getInstance();
					// The time of day comes from the reminder, so reminder and reminder.time must
					// be set. A failure here is caught and the result becomes null.
					nextOccuranceCalendar.setTime(this.reminder.time);
					// 2.) gets calendar for the occurrence date
					Calendar cal;
						// Only year, month and day are taken from this calendar; the current time
						// of day it carries is discarded.
						cal = localDate.toDateTimeAtCurrentTime()
								.toCalendar(
										Resources.getSystem()
												.getConfiguration().locale);
					
					// 3.) set date portion of 2 on 1
					nextOccuranceCalendar.set(Calendar.YEAR,
							cal.get(Calendar.YEAR));
					nextOccuranceCalendar.set(Calendar.MONTH,
							cal.get(Calendar.MONTH));
					nextOccuranceCalendar.set(Calendar.DAY_OF_MONTH,
							cal.get(Calendar.DAY_OF_MONTH));
					}catch(Exception e){
						e.printStackTrace();
						Crashlytics.getInstance().core.logException(e);
						nextOccuranceCalendar = null;
					}

				}
				i++;
				// Stopping after two dates keeps unbounded rules from being iterated any further.
				if (i >= 2) {
					break;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.getInstance().core.logException(e);
		}
		if(DebugConfig.instance.isLoggingEnabled() && nextOccuranceCalendar != null){
			ReminderLogger.log("next occurance:"+nextOccuranceCalendar.getTime());
		}
		// The reminder is rescheduled only when asked to and only when a date was found.
		if (schedule && nextOccuranceCalendar != null) {
			reminder.setTimeAndSchedule(context, nextOccuranceCalendar.getTime(), false);
		}
		if (nextOccuranceCalendar != null) {
			return nextOccuranceCalendar.getTime();
		} else {
			return null;
		}
	}

	private int createBitRecurrence(int[] recurrences) {
		return 0;
	}

	/**
	 * Only rows whose active column is true match, and executeSingle gives null when none do.
	 */
	public static ReminderRepeats getWithID(long id) {
		return new Select().from(ReminderRepeats.class)
				.where("_id = ?", id)
				.where("active = ?", true).executeSingle();
	}

	public static ReminderRepeats getWithAlarmID(long id) {
		return new Select().from(ReminderRepeats.class)
				.where(REMINDER + " = ?", id)
				.where("active = ?", true).executeSingle();
	}

	/**
	 * Unlike the other finders, this one ignores active, so it can return an inactive row. The
	 * reminder must be non-null.
	 */
	public static ReminderRepeats getWithReminder(Reminder reminder) {
		return new Select().from(ReminderRepeats.class)
				.where(REMINDER + " = ?", reminder.getId()).executeSingle();
	}
	/**
	 * Bits 1 through 0x40 map to Sunday through Saturday. For example, recurrence 0x2A (2+8+0x20)
	 * gives "MO,WE,FR,", and the trailing comma is then removed. A value of 0 gives "".
	 */
	private String listOfDaysShort() {
		StringBuilder builder = new StringBuilder();

		if ((recurrence & 1) != 0)
			builder.append("SU,");

		if ((recurrence & 2) != 0)
			builder.append("MO,");

		if ((recurrence & 4) != 0)
			builder.append("TU,");
		if ((recurrence & 8) != 0)
			builder.append("WE,");
		if ((recurrence & 0x10) != 0)
			builder.append("TH,");
		if ((recurrence & 0x20) != 0)
			builder.append("FR,");
		if ((recurrence & 0x40) != 0)
			builder.append("SA,");
		String out = builder.toString();
		if (DebugConfig.instance.isLoggingEnabled()) {
			ReminderLogger.log("checking for comma in out:" + out);
		}
		if (out.endsWith(",")) {
			if (DebugConfig.instance.isLoggingEnabled()) {
				ReminderLogger.log("out has comma removing");
			}
			out = out.substring(0, out.length() - 1);
		}
		if (DebugConfig.instance.isLoggingEnabled()) {
			ReminderLogger.log("returning out:" + out);
		}

		return out;
	}
	/**
	 * Example: frequency 1, interval 2 and recurrence 0x2A build
	 * "FREQ=WEEKLY;INTERVAL=2;WKST=SU;BYDAY=MO,WE,FR;". With no day bits set, BYDAY stays empty.
	 */
	public String buildRecurrenceRule() {
		StringBuilder sb = new StringBuilder();
		sb.append("FREQ=");
		if (frequency == 0) {
			sb.append("DAILY");
		} else if (frequency == 1) {
			sb.append("WEEKLY");
		} else if (frequency == 2) {
			sb.append("MONTHLY");
		} else if (frequency == 3) {
			sb.append("YEARLY");
		}
		sb.append(';');

		sb.append("INTERVAL=");
		sb.append(this.interval);
		sb.append(';');

		// Week starts on a Sunday
		sb.append("WKST=SU;");

		sb.append("BYDAY=");
		sb.append(listOfDaysShort());
		sb.append(';');
		if (DebugConfig.instance.isLoggingEnabled()) {
			ReminderLogger.log("returning sb:" + sb.toString());
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		// The reminder part uses the Reminder's own toString, or "null" when no reminder is set.
		return "reminder:"+reminder+"\n rrule:"+rrule;
	}

}
