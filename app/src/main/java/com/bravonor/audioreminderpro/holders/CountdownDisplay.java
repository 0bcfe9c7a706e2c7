/*
 * Renders a live countdown into a TextView, rewriting it every second as plural-aware years,
 * weeks, days, hours, minutes and seconds taken from resources. Each start cancels any earlier
 * timer before creating a new CountDownTimer, and an optional lower bound makes ticks below it
 * post a fragment refresh event. On finish the view shows the soon string; stopCountdown cancels
 * the timer and drops the view reference.
 */
package com.bravonor.audioreminderpro.holders;

import android.content.res.Resources;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.main.ReminderUtils;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.crashlytics.android.Crashlytics;

/**
 *
 * CountDown timer class that allows for re-usable display-watching views of upcoming
 * reminders.
 *
 */
public class CountdownDisplay {
	private boolean running = false;
	private CountDownTimer countDownTimer;
	TextView textView;
	final Resources resources;
	private long timeLower;

	public CountdownDisplay(TextView tView, Resources resources) {
		if (DebugConfig.DebugFlags.isLoggingEnabled()) {
			ReminderLogger.logDebug("init");
		}
		textView = tView;
		this.resources = resources;
	}

	public void startCountdown(final long timeUpperMs) {
		// A lower bound of -100 can never exceed a remaining time that passed the non-negative
		// check, so plain starts never post refresh events.
		startCountdownWithLowerBound(timeUpperMs, -100);
	}

	public void startCountdownWithLowerBound(final long timeUpperMs, final long timeLowerMs) {
		if (DebugConfig.DebugFlags.isLoggingEnabled()) {
			ReminderLogger.logDebug("init");
		}
		timeLower = timeLowerMs;
		try {
			// Cancelling the old timer keeps two timers from writing into the same view.
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.getInstance().core.logException(e);
		}
		setRunning(true);
		countDownTimer = new CountDownTimer(timeUpperMs, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (millisUntilFinished >= 0) {
					// This fires on every tick whose remaining time is under the bound, not just
					// once.
					if (millisUntilFinished < timeLowerMs) {
						if (DebugConfig.DebugFlags.isLoggingEnabled()) {
							ReminderLogger.logInfo("millisUntilFinished:" + millisUntilFinished + " is < timeLower:" +
									timeLowerMs);
						}
						ReminderUtils.postFragmentRefreshEvent();
					}
					// Example: 90061000 ms gives 90061 s, 1501 min, 25 h and 1 day; after the
					// remainders below, days, hours, minutes and seconds are each 1. A year here
					// is 52 weeks, which is 364 days.
					long seconds = millisUntilFinished / 1000;
					long minutes = seconds / 60;
					long hours = minutes / 60;
					long days = hours / 24;
					long weeks = days / 7;
					long years = weeks / 52;

					seconds = seconds % 60;
					minutes = minutes % 60;
					hours = hours % 24;
					days = days % 7;
					weeks = weeks % 52;
					StringBuilder sb = new StringBuilder(16);
					if (years > 0) {
						sb.append(ReminderUtils.formatLong(years)).append(' ').append(resources.getQuantityString(R.plurals.time_years, (int) years))
								.append(' ');
					}
					if (weeks > 0) {
						sb.append(ReminderUtils.formatLong(weeks)).append(' ').append(resources.getQuantityString(R.plurals.time_weeks, (int) weeks))
								.append(' ');
					}
					if (days > 0) {
						sb.append(ReminderUtils.formatLong(days)).append(' ').append(resources.getQuantityString(R.plurals.time_days, (int) days))
								.append(' ');
					}
					// Coarser units hide finer ones: hours are left out once years exist, minutes
					// once weeks or years exist, and seconds once days, hours or years exist, so
					// the example reads 1 day 1 hour 1 minute.
					if (years < 1 && hours > 0) {
						sb.append(ReminderUtils.formatLong(hours)).append(' ').append(resources.getQuantityString(R.plurals.time_hours, (int) hours))
								.append(' ');
					}
					if (years < 1 && weeks < 1 && minutes > 0) {
						sb.append(ReminderUtils.formatLong(minutes)).append(' ').append(resources.getQuantityString(R.plurals.time_minutes, (int) minutes))
								.append(' ');
					}
					if (years < 1 && days < 1 && hours < 1 && seconds > 0) {
						sb.append(ReminderUtils.formatLong(seconds)).append(' ').append(resources.getQuantityString(R.plurals.time_seconds, (int) seconds))
								.append(' ');
					}
					// Under one second every unit is zero, so the view is set to an empty string.
					textView.setText(sb.toString());
				}
			}

			@Override
			public void onFinish() {
				setRunning(false);
				textView.setText(R.string.soon);
			}
		}.start();

	}

	public void stopCountdown() {
		if (DebugConfig.DebugFlags.isLoggingEnabled()) {
			ReminderLogger.logDebug("init");
		}
		try {
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			textView = null;
			countDownTimer = null;
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.getInstance().core.logException(e);
		}
		setRunning(false);
	}

	void setRunning(boolean newRun) {
		running = newRun;
	}
}
