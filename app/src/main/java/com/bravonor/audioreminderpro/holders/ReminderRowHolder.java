/*
 * List-row view holder for a reminder card. The constructor finds the date, time, name, icon and
 * overlay views inside the card and builds a CountdownDisplay around the time view. Clicks and
 * binding go through the shared reminder view holder logic, and bindItem also keeps the bound item
 * on this holder.
 */
package com.bravonor.audioreminderpro.holders;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.IconTextView;
import android.widget.ImageView;

import com.bravonor.audioreminderpro.R;

public abstract class ReminderRowHolder extends ReminderViewHolder {
    public final CardView cardView;

    public final IconTextView dateView;
    public final IconTextView timeView;
    public final IconTextView nameView;
    public final ImageView rowIcon;
    public final IconTextView iconOverlay;

    public long itemId;
    public CountdownDisplay timeFormatter;
    public int position2 = 0;
    public Boolean isChecked = false;
    public boolean isSelected = false;

    public ReminderRowHolder(CardView v, ReminderViewHolder.ReminderActionListener listener, Resources resources, Context context) {
        super(v, listener, context, resources);
        cardView = v;
        rowIcon = (ImageView) cardView.findViewById(R.id.rowIcon);
        iconOverlay = (IconTextView) cardView.findViewById(R.id.icon_overlay);

        dateView = (IconTextView) cardView.findViewById(R.id.rowDate);
        timeView = (IconTextView) cardView.findViewById(R.id.rowTime);
        nameView = (IconTextView) cardView.findViewById(R.id.rowName);
        // The formatter is built with this row's own time view and the resources passed in.
        timeFormatter = new CountdownDisplay(timeView, resources);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void bindItem(ItemListHolder item, int position) {
        super.bindItem(item, position);
        // The item is stored after the superclass call, so the field holds this item whatever that
        // call assigned.
        this.item = item;
    }
}
