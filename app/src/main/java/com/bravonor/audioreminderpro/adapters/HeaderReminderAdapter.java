/*
 * Builds the same reminder rows as ReminderAdapter but inserts a HeaderHolder row whenever the
 * label ReminderUtils computes for a reminder differs from the previous reminder's label, so a run
 * of reminders with equal labels shares one header.
 */
package com.bravonor.audioreminderpro.adapters;

import android.app.Activity;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.bravonor.audioreminderpro.database.models.Reminder;
import com.bravonor.audioreminderpro.holders.HeaderHolder;
import com.bravonor.audioreminderpro.holders.ReminderViewHolder;
import com.bravonor.audioreminderpro.main.ReminderUtils;

import java.util.ArrayList;

/**
 * The reminders list with a full-width header above each group: the time label (or place) that
 * ReminderUtils gives a reminder, repeated only when it changes.
 */
public class HeaderReminderAdapter extends ReminderAdapter {

    public HeaderReminderAdapter(Activity activity, ArrayList<Reminder> reminders,
                                 ReminderViewHolder.ReminderActionListener actionListener, int bitFilter,
                                 int headerDisplay, String search, StaggeredGridLayoutManager layoutManager) {
        super(activity, reminders, actionListener, bitFilter, headerDisplay, search, layoutManager);
    }

    @Override
    protected void buildRows() {
        rows.clear();
        if (reminders == null || bitFilter == NO_REMINDERS) {
            return;
        }
        // Starts as null so the first reminder always gets a header. Example: labels Today, Today,
        // Tomorrow give the rows header Today, reminder, reminder, header Tomorrow, reminder. Only
        // neighbours are compared, so a label that returns after a different one gets a second
        // header.
        String lastHeader = null;
        for (Reminder reminder : reminders) {
            HeaderHolder header = ReminderUtils.getReminderTimeLabel(activity, reminder, null, true, true);
            if (!header.header.equals(lastHeader)) {
                rows.add(header);
                lastHeader = header.header;
            }
            rows.add(item(reminder));
        }
    }
}
