/*
 * Supplies the rows of the today-list widget and keeps its total label current. One factory is
 * made per adapter intent, holding that intent's widget ID. onCreate loads the reminders on a
 * background thread and onDataSetChanged reloads them, both through loadReminders, which also
 * writes the count into the widget. getCount, getViewAt and getItemId read that shared list. Each
 * row's edit and delete buttons carry the reminder id as fill-in extras, which the provider's row
 * template turns into ACTION_MAIN broadcasts.
 */
package com.bravonor.audioreminderpro.widgets.adapter;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.database.models.Reminder;
import com.bravonor.audioreminderpro.main.ReminderUtils;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReminderListFactory implements RemoteViewsService.RemoteViewsFactory {

    /**
     * Application context from the service, used for resources and widget manager calls.
     */
    private final Context context;
    /**
     * Null until the first load finishes; every reader checks for null except getItemId.
     */
    private ArrayList<Reminder> reminders;
    /**
     * The widget whose count label loadReminders updates, or INVALID_APPWIDGET_ID if the intent
     * had none.
     */
    private final int appWidgetId;

    public ReminderListFactory(Context context, Intent intent) {

        if (DebugConfig.flags.isEnabled()) {
            ReminderLogger.debug("init with intent:" + intent);
        }

        this.context = context;

        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);

    }

    /**
     * Replaces the list with today's active reminders and shows total_colon, a space and their
     * number; a null result shows a formatted zero. Only a missing resource is caught, and the
     * loaded list is kept when that happens.
     */
    void loadReminders() {

        if (DebugConfig.flags.isEnabled()) {
            ReminderLogger.debug("init");
        }

        reminders = (ArrayList<Reminder>) Reminder.getWidgetTodayActive(context, false);

        // update values
        try {

            // Construct the RemoteViews object
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.arwidget_list_today);
            // update count label
            String count = context.getResources().getString(R.string.total_colon) + ' ' + (reminders == null ? ReminderUtils.formatLong(0L) : ReminderUtils.formatLong(reminders.size()));

            if (DebugConfig.flags.isEnabled()) {
                ReminderLogger.debug("count:" + count);
            }

            views.setTextViewText(R.id.widget_tvCount, count);
            // Instruct the widget manager to update the widget
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            if (appWidgetManager != null && views != null) {
                // The partial update sets only the count view and leaves the rest of the layout
                // the provider built in place.
                appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
            }

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    @Override
    public void onCreate() {

        if (DebugConfig.flags.isEnabled()) {
            ReminderLogger.debug("init");
        }

        // The load runs off the calling thread. shutdown lets the single thread finish this task
        // and then end without waiting for it, so getCount may report 0 until the load completes.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {

            @Override
            public void run() {
                loadReminders();
            }

        });
        executor.shutdown();
    }

    @Override
    public void onDestroy() {
        if (DebugConfig.flags.isEnabled()) {
            ReminderLogger.debug("init");
        }
        try {
            // Clearing rather than nulling the list makes later calls see zero rows.
            if (reminders != null) {
                reminders.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    @Override
    public int getCount() {
        int count = 0;
        // Reports 0 while reminders is still null.
        if (reminders != null) {
            try {
                count = reminders.size();
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }
        }
        return count;
    }

    @Override
    public RemoteViews getViewAt(int position) {

        if (DebugConfig.flags.isEnabled()) {
            ReminderLogger.debug("init with position:" + position);
        }

        // The row layout is returned even if filling it fails, for example at an out-of-range
        // position, leaving a row without text or actions.
        RemoteViews layout = new RemoteViews(context.getPackageName(), R.layout.widget_list_today_row);

        try {

            if (DebugConfig.flags.isEnabled()) {
                ReminderLogger.debug("rv created:" + layout);
            }

            if (reminders != null) {

                if (DebugConfig.flags.isEnabled()) {
                    ReminderLogger.debug("mListViewData.get(" + position + "):" + reminders.get(position));
                }

                layout.setTextViewText(R.id.tvRowText, reminders.get(position).name);
                // This text is replaced by the countdown built below.
                layout.setTextViewText(R.id.tvRowTime, reminders.get(position).time.toString());

                // Seconds until the reminder, truncated toward zero; each unit is then taken
                // modulo the next larger one.
                final long rowSeconds = (reminders.get(position).time.getTime() - System.currentTimeMillis()) / 1000;
                long rowMinutes = (rowSeconds / 60);
                long rowsHours = (rowSeconds / 60 / 60);
                long rowsDay = (rowSeconds / 60 / 60 / 24);
                long mSeconds = (rowSeconds) % 60;
                long mMinutes = (rowMinutes) % 60;
                long mHours = (rowsHours) % 24;
                // Days wrap at 7, so a reminder 8 days ahead shows as 1 day.
                long mDays = (rowsDay) % 7;

                StringBuilder newRowTime = new StringBuilder(64);

                // For 7530 seconds the parts are mHours 2, mMinutes 5 and mSeconds 30, giving "2
                // hours 5 minutes". Minutes are left out once there is a day, and a past time
                // yields negative parts and an empty text.
                if (mDays > 0) {
                    newRowTime.append(ReminderUtils.formatLong(mDays));
                    newRowTime.append(' ').append(
                            context.getResources().getQuantityString(R.plurals.time_days, (int) mDays)
                    ).append(' ');
                }
                if (mHours > 0) {
                    newRowTime.append(ReminderUtils.formatLong(mHours));
                    newRowTime.append(' ').append(
                            context.getResources().getQuantityString(R.plurals.time_hours, (int) mHours)
                    ).append(' ');
                }
                if (mDays < 1 && mMinutes > 0) {
                    newRowTime.append(ReminderUtils.formatLong(mMinutes));
                    newRowTime.append(' ').append(
                            context.getResources().getQuantityString(R.plurals.time_minutes, (int) mMinutes)
                    ).append(' ');
                }

                // Seconds appear only within the last hour. Under a minute gives the soon text.
                // One or two minutes add seconds, so 150 gives "2 minutes 30 seconds". A whole
                // minute with 0 seconds, or 3 minutes or more, adds nothing.
                if (mDays < 1 && mHours < 1 && mMinutes < 1 && mSeconds > 0) {
                    newRowTime.append(context.getResources().getString(R.string.soon));
                } else if (mDays < 1 && mHours < 1 && mMinutes < 3 && mSeconds > 0) {
                    newRowTime.append(ReminderUtils.formatLong(mSeconds));
                    newRowTime.append(' ').append(
                            context.getResources().getQuantityString(R.plurals.time_seconds, (int) mSeconds)
                    );
                }

                layout.setTextViewText(R.id.tvRowTime, newRowTime.toString());

                final Bundle bundle_edit = new Bundle();
                // getItemId gives the reminder's id; the provider cancels or opens the reminder
                // only when this extra is above 0.
                bundle_edit.putLong("com.bravonor.audioreminderpro.widget.EXTRA_ITEM_EDIT", getItemId(position));

                // make the Edit button do something
                final Intent fillInIntent_edit = new Intent();
                fillInIntent_edit.putExtras(bundle_edit);
                // These extras merge into the provider's template, which supplies the action and
                // the widget ID.
                layout.setOnClickFillInIntent(R.id.ibWidgetBtnEdit, fillInIntent_edit);

                final Bundle bundle_delete = new Bundle();
                bundle_delete.putLong("com.bravonor.audioreminderpro.widget.EXTRA_ITEM_DELETE", getItemId(position));

                // make the Delete button do something
                final Intent fillInIntent_delete = new Intent();
                fillInIntent_delete.putExtras(bundle_delete);
                layout.setOnClickFillInIntent(R.id.ibWidgetBtnDelete, fillInIntent_delete);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }

        return (layout);
    }

    @Override
    public RemoteViews getLoadingView() {
        if (DebugConfig.flags.isEnabled()) {
            ReminderLogger.debug("init");
        }

        // Returning null lets the widget host show its default loading row.
        return (null);

    }

    @Override
    public int getViewTypeCount() {
        // Every row uses the single widget_list_today_row layout.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        if (DebugConfig.flags.isEnabled()) {
            ReminderLogger.debug("init getItemId for position:" + position);
        }
        // Throws if reminders is null or the position is out of range; getViewAt calls this inside
        // its try block.
        return reminders.get(position).getId();
    }

    @Override
    public boolean hasStableIds() {
        // With ids not declared stable, the host does not match rows across reloads by id.
        return (false);
    }

    @Override
    public void onDataSetChanged() {
        if (DebugConfig.flags.isEnabled()) {
            ReminderLogger.debug("init");
        }
        // Unlike onCreate, this loads on the calling thread, so the new list is in place when this
        // method returns.
        loadReminders();
    }

}
