/*
 * Callbacks for item selection and removal, cancelling, loaded reminders, refresh requests,
 * clearing the selection and showing messages.
 */
package com.bravonor.audioreminderpro.listeners;

import com.bravonor.audioreminderpro.database.models.Reminder;

import java.util.ArrayList;

public interface ReminderListener {
	void onItemSelected(int position);
	void onItemRemoved(int position);
	void onCancel();

	void onRemindersLoaded(ArrayList<Reminder> reminders);
	void onRefresh();
	void clearSelection();
	void showMessage(String message);
}
