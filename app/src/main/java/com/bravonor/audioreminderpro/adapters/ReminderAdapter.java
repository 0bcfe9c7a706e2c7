/*
 * Feeds a RecyclerView laid out by a StaggeredGridLayoutManager from a flat rows list that
 * buildRows rebuilds; subclasses override buildRows to add header rows. Each reminder becomes an
 * ItemListHolder drawn in a card by RowHolder. Headers and the empty state become full-width text
 * views, and an empty rows list shows a single empty-state row. RowHolder starts a live countdown
 * for each active future time reminder and records itself in boundRows, so onCancel can stop every
 * running countdown at once.
 */
package com.bravonor.audioreminderpro.adapters;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.database.models.Reminder;
import com.bravonor.audioreminderpro.holders.CountdownDisplay;
import com.bravonor.audioreminderpro.holders.HeaderHolder;
import com.bravonor.audioreminderpro.holders.ItemListHolder;
import com.bravonor.audioreminderpro.holders.ReminderRowHolder;
import com.bravonor.audioreminderpro.holders.ReminderViewHolder;
import com.bravonor.audioreminderpro.listeners.ReminderListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The reminders list: a card for each reminder (name, date or place, time left), or one empty-state
 * row when there are none (bit filter 99). The list fragment feeds it through ReminderListener:
 * the reminders, the bit filter (onItemRemoved), the header setting (onItemSelected) and the search.
 */
public class ReminderAdapter extends RecyclerView.Adapter<ReminderViewHolder> implements ReminderListener {
    /**
     * View types returned by getItemViewType and branched on in onCreateViewHolder.
     */
    static final int TYPE_REMINDER = 0;
    static final int TYPE_HEADER = 1;
    static final int TYPE_EMPTY = 2;
    /**
     * Bit filter value for which buildRows leaves rows empty, so the empty-state row shows.
     */
    static final int NO_REMINDERS = 99;

    protected final Activity activity;
    protected final ReminderViewHolder.ReminderActionListener actionListener;
    protected final StaggeredGridLayoutManager layoutManager;
    protected ArrayList<Reminder> reminders;
    protected int bitFilter;
    protected int headerDisplay;
    protected String search;
    /** What the list shows, in order: an ItemListHolder per reminder, or a HeaderHolder. */
    protected final List<Object> rows = new ArrayList<>();
    /**
     * Row holders that have started a countdown, kept so onCancel can stop them. A holder appears
     * here once, however often it is rebound.
     */
    private final List<RowHolder> boundRows = new ArrayList<>();

    public ReminderAdapter(Activity activity, ArrayList<Reminder> reminders,
                           ReminderViewHolder.ReminderActionListener actionListener, int bitFilter, int headerDisplay,
                           String search, StaggeredGridLayoutManager layoutManager) {
        // All fields are set before onRemindersLoaded because that call runs buildRows. buildRows
        // can be overridden and reads bitFilter, reads search through item, and in
        // HeaderReminderAdapter also reads activity.
        this.activity = activity;
        this.actionListener = actionListener;
        this.bitFilter = bitFilter;
        this.headerDisplay = headerDisplay;
        this.search = search;
        this.layoutManager = layoutManager;
        onRemindersLoaded(reminders);
    }

    /** Fills rows from the reminders. */
    protected void buildRows() {
        rows.clear();
        if (reminders == null || bitFilter == NO_REMINDERS) {
            return;
        }
        for (Reminder reminder : reminders) {
            rows.add(item(reminder));
        }
    }

    protected ItemListHolder item(Reminder reminder) {
        ItemListHolder item = new ItemListHolder();
        item.reminder = reminder;
        item.type = reminder.type;
        item.isActive = reminder.active;
        // Marks the row as a search result whenever the search text is non-empty. search changes
        // only through the constructor and showMessage, and rows built earlier keep their old
        // flag.
        item.isSearch = search != null && !search.isEmpty();
        return item;
    }

    @Override
    public int getItemCount() {
        // An empty rows list still reports one item, the empty-state row. With three rows the
        // count is three.
        return rows.isEmpty() ? 1 : rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (rows.isEmpty()) {
            return TYPE_EMPTY;
        }
        // Any row that is not a HeaderHolder is taken to be an ItemListHolder, and
        // onBindViewHolder casts it to that type.
        return rows.get(position) instanceof HeaderHolder ? TYPE_HEADER : TYPE_REMINDER;
    }

    @Override
    public ReminderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_REMINDER) {
            // Reminder cards keep their normal span, so they flow into the grid's columns.
            return new RowHolder((CardView) inflater.inflate(R.layout.reminder_row, parent, false));
        }
        TextView text = (TextView) inflater.inflate(
                viewType == TYPE_HEADER ? R.layout.reminder_list_header : R.layout.reminder_list_empty, parent, false);
        // Headers and the empty state span every column of the staggered grid, so each sits as a
        // full-width line between groups of cards.
        StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(text.getLayoutParams());
        params.setFullSpan(true);
        text.setLayoutParams(params);
        return new TextHolder(text);
    }

    @Override
    public void onBindViewHolder(ReminderViewHolder holder, int position) {
        // The empty-state view keeps the text from its layout. Only header rows get text set here,
        // taken from the HeaderHolder at the same position.
        if (holder instanceof RowHolder) {
            ((RowHolder) holder).bind((ItemListHolder) rows.get(position), position);
        } else if (!rows.isEmpty()) {
            ((TextView) holder.itemView).setText(((HeaderHolder) rows.get(position)).header);
        }
    }

    @Override
    public void onItemSelected(int headerDisplay) {
        // The value is only stored; rows are not rebuilt and nothing is redrawn here.
        this.headerDisplay = headerDisplay;
    }

    @Override
    public void onItemRemoved(int bitFilter) {
        // Rows are rebuilt, but notifyDataSetChanged is not called here. The list redraws on a
        // later notify, such as from onRefresh or clearSelection.
        this.bitFilter = bitFilter;
        buildRows();
    }

    @Override
    public void onCancel() {
        // Stops each recorded countdown and forgets the holders. Holders that are bound again
        // later add themselves back.
        for (RowHolder row : boundRows) {
            row.stopCountdown();
        }
        boundRows.clear();
    }

    @Override
    public void onRemindersLoaded(ArrayList<Reminder> reminders) {
        // Keeps the list reference it is given and rebuilds rows from it without redrawing. A null
        // list leaves rows empty, so the empty-state row shows.
        this.reminders = reminders;
        buildRows();
    }

    @Override
    public void onRefresh() {
        // The one update here that both rebuilds rows and redraws the list.
        buildRows();
        notifyDataSetChanged();
    }

    @Override
    public void clearSelection() {
        notifyDataSetChanged();
    }

    @Override
    public void showMessage(String message) {
        // Stored as the search text. Only rows that item builds afterwards pick up the new value.
        search = message;
    }

    private static final class TextHolder extends ReminderViewHolder {
        TextHolder(TextView view) {
            super(view);
        }
    }

    private final class RowHolder extends ReminderRowHolder {
        RowHolder(CardView card) {
            super(card, actionListener, activity.getResources(), activity);
        }

        /**
         * bindItem from ReminderRowHolder runs first. The lines after it then set the name, icon,
         * date, time and alpha for this reminder.
         */
        void bind(ItemListHolder item, int position) {
            bindItem(item, position);
            Reminder reminder = item.reminder;
            boolean isLocation = "l".equals(reminder.type);
            long millis = reminder.getTimeMillis();
            // Zero or negative once the reminder time has passed. Example: a reminder 90000 ms
            // ahead gives left = 90000, so the countdown starts from 90 seconds.
            long left = millis - System.currentTimeMillis();
            nameView.setText(reminder.name);
            rowIcon.setImageResource(isLocation ? R.drawable.ic_location : R.drawable.ic_time);
            dateView.setText(DateUtils.formatDateTime(activity, millis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH));
            // A holder reused for a past, inactive or location reminder must stop any countdown
            // left from its previous reminder, or that countdown would keep writing to this row.
            if (!isLocation && reminder.active && left > 0) {
                timeFormatter.startCountdown(left);
                if (!boundRows.contains(this)) {
                    boundRows.add(this);
                }
            } else {
                stopCountdown();
                // Location reminders show no time, and time reminders show the clock time they are
                // due.
                timeView.setText(isLocation ? "" : DateUtils.formatDateTime(activity, millis, DateUtils.FORMAT_SHOW_TIME));
            }
            // Inactive reminders are drawn at half opacity.
            cardView.setAlpha(reminder.active ? 1f : 0.5f);
        }

        void stopCountdown() {
            timeFormatter.stopCountdown();
            // A stopped display has lost its text view, so the row gets a new one to start again.
            timeFormatter = new CountdownDisplay(timeView, activity.getResources());
        }
    }
}
