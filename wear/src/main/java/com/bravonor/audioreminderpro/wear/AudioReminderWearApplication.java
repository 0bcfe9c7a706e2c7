/*
 * Holds state shared by the watch app's screens: the connection object, the current reminder list
 * and the crash handler installed at startup.
 */
package com.bravonor.audioreminderpro.wear;

import android.app.Application;
import android.content.Intent;

import com.bravonor.audioreminderpro.wear.util.AppLogger;

import java.util.ArrayList;

public class AudioReminderWearApplication extends Application {

	public WearConnection wearConnection;
	Thread.UncaughtExceptionHandler defaultHandler;
	private ArrayList reminders = new ArrayList();
	private Thread.UncaughtExceptionHandler crashHandler = new CrashHandler(this);

	@Override
	public void onCreate() {
		super.onCreate();
		
		// The previous default handler is saved before the crash handler replaces it, so it stays
		// reachable through defaultHandler.
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		
		//link the default exceptionhandler for crashes
		Thread.setDefaultUncaughtExceptionHandler(this.crashHandler);
		
		// register the logger
        com.a.a.a.a(new AppLogger());

		// initialize the connection to the wear
		wearConnection = new WearConnection(this);

	}

	/**
	 * Stores the given list itself, not a copy, then broadcasts the local update action
	 * ARWearListActivity listens for.
	 */
	public synchronized void setReminders(ArrayList reminderList) {
		this.reminders = reminderList;
		Intent i = new Intent("com.bravonor.audioreminderpro.wear.update");
		android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}

	public ArrayList getReminders() {
		return this.reminders;
	}

}
