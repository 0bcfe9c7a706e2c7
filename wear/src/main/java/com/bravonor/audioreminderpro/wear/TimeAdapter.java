/*
 * Shows one schedule choice text per row. The list of choices is fixed at construction. Each row's
 * tag is its position as an Integer, so the click handler maps a tapped row back to a choice index
 * without matching text.
 */
package com.bravonor.audioreminderpro.wear;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravonor.audioreminderpro.R;

import java.util.List;

/** Rows of the schedule choices; each row's tag is its position. */
public class TimeAdapter extends WearableListView.Adapter {

    private final Context context;
    private final List<String> choices;

    TimeAdapter(Context context, List<String> choices) {
        this.context = context;
        this.choices = choices;
    }

    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The root of time_row must be a TextView, because binding casts itemView to one directly.
        return new WearableListView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.time_row, parent, false));
    }

    @Override
    public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(choices.get(position));
        // setTag boxes the int to an Integer, so the reader must cast the tag to Integer.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return choices.size();
    }
}
