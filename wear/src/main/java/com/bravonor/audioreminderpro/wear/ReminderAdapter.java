/*
 * Binds each synced DataMap to a row showing its name and its time formatted as a date and time.
 * It also tags the row view with a ReminderTag holding the id, the name and that formatted text,
 * so a click handler can read the reminder from the view alone. setItems only swaps the list; rows
 * change once the adapter is notified, as RefreshRunnable does.
 */
package com.bravonor.audioreminderpro.wear;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravonor.audioreminderpro.R;
import com.google.android.gms.wearable.DataMap;

import java.util.List;

/** Rows of the reminders the phone synced: each a DataMap of id, name and time. */
public class ReminderAdapter extends WearableListView.Adapter {

    private final Context context;
    private List<DataMap> items;

    ReminderAdapter(Context context, List<DataMap> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Holds the new list without redrawing anything; the caller must call notifyDataSetChanged
     * afterwards.
     */
    public void setItems(List<DataMap> items) {
        this.items = items;
    }

    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WearableListView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.reminder_row, parent, false));
    }

    @Override
    public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
        DataMap reminder = items.get(position);
        String date = DateUtils.formatDateTime(context, reminder.getLong("time"),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
        ((TextView) holder.itemView.findViewById(R.id.name)).setText(reminder.getString("name"));
        ((TextView) holder.itemView.findViewById(R.id.time)).setText(date);
        // The tag carries the formatted text rather than the raw millis, so later screens show
        // exactly what the row showed.
        holder.itemView.setTag(new ReminderTag(reminder.getLong("id"), reminder.getString("name"), date));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
