/*
 * Base holder for one reminder row in a RecyclerView. A tap on the row opens the reminder's detail
 * screen, and a tap on the card toolbar menu sends a numbered action to a ReminderActionListener.
 * Only the four-argument constructor wires everything: it stores the listener, context and
 * resources, loads the distance unit labels, registers the row click and calls init, which
 * inflates the card menu into the row's toolbar. The lighter constructors leave context, listener
 * and distanceUnits unset, so rows built with them cannot open a reminder or report menu actions.
 * bindItem records the adapter position.
 */
package com.bravonor.audioreminderpro.holders;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.activities.ViewReminderActivity;
import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.database.models.Reminder;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.crashlytics.android.Crashlytics;

abstract public class ReminderViewHolder extends RecyclerView.ViewHolder implements Toolbar.OnMenuItemClickListener, View.OnClickListener {
    public final String[] distanceUnits;
    public Resources resources;

    public String subtitle = "";
    public String detailLine = "";
    public String sourceLine = "";
    public String timeLine = "";
    public String statusLine = "";
    public String extraLine = "";

    /**
     * Stays -1 until bindItem stores the adapter position.
     */
    public Integer position = -1;
    public Boolean selected = false;
    public ReminderActionListener listener;
    ItemListHolder item;
    Boolean enabled = true;
    private Context context;
    private View rowView;
    private Toolbar toolbar;

    /**
     * Sets no click listener, so rows built with this constructor ignore taps.
     */
    public ReminderViewHolder(TextView v) {
        super(v);
        if (DebugConfig.DebugFlags.isLoggingEnabled())
            ReminderLogger.debug("init with v:" + v);
        distanceUnits = null;
    }

    /**
     * Taps reach onClick, but context stays null here, so openReminder skips starting the
     * activity.
     */
    public ReminderViewHolder(View view) {
        super(view);
        if (DebugConfig.DebugFlags.isLoggingEnabled())
            ReminderLogger.debug("init with v:" + view);
        view.setOnClickListener(this);
        distanceUnits = null;
    }

    public ReminderViewHolder(View view, ReminderActionListener listener, Context context, Resources resources) {
        super(view);
        if (DebugConfig.DebugFlags.isLoggingEnabled())
            ReminderLogger.debug("init with v:" + view);
        this.listener = listener;
        this.context = context;
        this.resources = resources;

        // Labels from the non-plural distance unit array, loaded once per holder; null in the
        // other constructors.
        distanceUnits = resources.getStringArray(R.array.distance_units_choices_non_plural);

        try {
            rowView = view;
            view.setOnClickListener(this);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
        init();
    }

    /**
     * Depends on rowView, which only the four-argument constructor assigns before calling this.
     */
    public void init() {
        setUpToolbar();
    }

    private void setUpToolbar() {
        if (DebugConfig.DebugFlags.isLoggingEnabled())
            ReminderLogger.debug("init");
        // Layouts without a rowToolbar view are allowed: the menu is skipped and menu actions
        // never fire for that row.
        toolbar = (Toolbar) rowView.findViewById(R.id.rowToolbar);
        if (toolbar != null) {
            if (DebugConfig.DebugFlags.isLoggingEnabled())
                ReminderLogger.info("building toolbar");
            toolbar.inflateMenu(R.menu.menu_card_actions);
            toolbar.setOnMenuItemClickListener(this);
        } else if (DebugConfig.DebugFlags.isLoggingEnabled())
            ReminderLogger.error("toolbar is null");
    }

    /**
     * Returns true only for the five handled ids, so the toolbar treats any other item as
     * unhandled; item and listener must already be set, since neither is checked for null here.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        boolean result = false;
        if (DebugConfig.DebugFlags.isVerboseLoggingEnabled())
            ReminderLogger.info("init with menuItem:" + menuItem);
        // The listener receives an action code: 0 play, 1 save, 2 share, 4 edit, 7 cancel
        switch (menuItem.getItemId()) {
            case R.id.menu_action_play:
                result = true;
                if (DebugConfig.DebugFlags.isLoggingEnabled())
                    ReminderLogger.info("is play");
                listener.onReminderAction(item.reminder, 0);
                break;
            case R.id.menu_action_save:
                result = true;
                if (DebugConfig.DebugFlags.isLoggingEnabled())
                    ReminderLogger.info("is save");
                listener.onReminderAction(item.reminder, 1);
                break;
            case R.id.menu_action_share:
                result = true;
                if (DebugConfig.DebugFlags.isLoggingEnabled())
                    ReminderLogger.info("is share");
                listener.onReminderAction(item.reminder, 2);
                break;
            case R.id.menu_action_edit:
                result = true;
                if (DebugConfig.DebugFlags.isLoggingEnabled())
                    ReminderLogger.info("is edit");
                listener.onReminderAction(item.reminder, 4);
                break;
            case R.id.menu_action_cancel:
                result = true;
                if (DebugConfig.DebugFlags.isLoggingEnabled())
                    ReminderLogger.info("is cancel");
                listener.onReminderAction(item.reminder, 7);
                break;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        if (DebugConfig.DebugFlags.isLoggingEnabled())
            ReminderLogger.debug("init with v:" + v);
        openReminder();
    }

    /**
     * Puts the reminder's id, not the object, under the extra key "reminder" for
     * ViewReminderActivity. Any exception, including a missing item, is logged to Crashlytics
     * instead of crashing the list.
     */
    private void openReminder() {
        if (DebugConfig.DebugFlags.isLoggingEnabled())
            ReminderLogger.info("init");
        try {
            if (context != null) {
                Intent intent = new Intent(context, ViewReminderActivity.class);
                intent.putExtra("reminder", item.reminder.getId());
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    public void bindItem(ItemListHolder item, int position) {
        if (DebugConfig.DebugFlags.isLoggingEnabled())
            ReminderLogger.info("init");
        this.position = position;
    }

    public interface ReminderActionListener {
        /**
         * Receives the bound Reminder object itself, despite the parameter name, together with the
         * action code chosen in onMenuItemClick.
         */
        void onReminderAction(Reminder reminderId, Integer flag);
    }
}
