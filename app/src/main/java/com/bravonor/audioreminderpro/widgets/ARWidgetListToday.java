/*
 * Builds and refreshes a home-screen widget that lists today's reminders, and turns taps on it
 * into actions. Every path ends in updateWidget. It fills the layout with a next-refresh label,
 * schedules the next refresh and binds the list to ARWidgetListTodayService. It also wires the
 * logo, the refresh and new buttons and a row template to broadcasts aimed back at this provider.
 * onReceive sorts those broadcasts by action: refresh and update actions redraw widgets, row taps
 * delete or open a reminder and then redraw, and the other actions start MainDrawerActivity.
 */
package com.bravonor.audioreminderpro.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RemoteViews;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.database.models.Reminder;
import com.bravonor.audioreminderpro.main.MainDrawerActivity;
import com.bravonor.audioreminderpro.main.ReminderUtils;
import com.bravonor.audioreminderpro.utils.ReminderLogger;

import java.util.Random;

public class ARWidgetListToday extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        if (DebugConfig.flags.isEnabled()) {
            ReminderLogger.debug("init with appWidgetIds:" + appWidgetIds);
        }

        for (final int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    /**
     * Rebuilds the whole widget for one ID and pushes it with updateAppWidget, which replaces
     * every view; the list rows come later from the factory behind the remote adapter.
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        if (DebugConfig.flags.isEnabled()) {
            ReminderLogger.debug("init with appWidgetId:" + appWidgetId);
        }

        RemoteViews widget = new RemoteViews(
                context.getPackageName(),
                R.layout.arwidget_list_today
        );

        // Build the widget update for today
        String ref = context
                .getResources()
                .getString(R.string.next_refresh_colon)
                + " ";

        if (DebugConfig.flags.isEnabled()) {
            ReminderLogger.debug("ref:" + ref);
        }

        final SharedPreferences arW_p =
                context.getSharedPreferences(
                        "AudioReminderPrefs",
                        Context.MODE_MULTI_PROCESS
                );

        // load refresh rate preferences
        int widgetRefreshRateValue = arW_p.getInt("settings_widget_refresh_rate", 2);

        // The stored setting is an index into widget_refresh_rate_raw, defaulting to 2, and must
        // lie inside that array.
        int[] refreshRateArray = context.getResources().getIntArray(R.array.widget_refresh_rate_raw);
        // The result equals the array value and is treated as seconds: it is split into units for
        // the label and multiplied by 1000 for scheduling.
        long refreshRate = (refreshRateArray[widgetRefreshRateValue] * 1000) / 1000L;

        StringBuilder refreshRateText = new StringBuilder(64);
        // Only one unit is shown, hours if there is at least one, else minutes, and seconds are
        // never printed. For 5400 mHours is 1 and the text is "1 hour", so the 30 minutes are
        // dropped; 90 gives "1 minute". Below 60 the text stays empty, and so does a whole day,
        // because 86400 wraps to 0 hours.
        long mSeconds = (refreshRate) % 60;
        long mMinutes = (refreshRate / 60) % 60;
        long mHours = (refreshRate / 60 / 60) % 24;

        if (mHours > 0) {
            refreshRateText.append(ReminderUtils.formatLong(mHours));
            refreshRateText.append(' ').append(
                    context.getResources().getQuantityString(R.plurals.time_hours, (int) mHours)
            ).append(' ');
        } else if (mMinutes > 0) {
            refreshRateText.append(ReminderUtils.formatLong(mMinutes));
            refreshRateText.append(' ').append(
                    context.getResources().getQuantityString(R.plurals.time_minutes, (int) mMinutes)
            ).append(' ');
        }

        widget.setTextViewText(R.id.widget_tvRefresh, ref + refreshRateText);
        // The next refresh comes at the rate the line shows.
        ReminderUtils.scheduleWidgetUpdates(context, refreshRate * 1000);

        // Set up the collection
        Intent intent = new Intent(context, ARWidgetListTodayService.class);
        // PendingIntent matching and service binding ignore extras, so each intent here is turned
        // into a URI and set as its own data; this keeps one widget's intents from replacing
        // another's.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // A new random number on each update makes the data URI differ every time, so the adapter
        // intent never equals the one from the previous update.
        intent.putExtra("random", new Random().nextInt());
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        widget.setRemoteAdapter(R.id.lvWidgetToday, intent);
        Intent main_activity_intent = new Intent(
                context,
                ARWidgetListToday.class
        );
        main_activity_intent.setAction("com.bravonor.audioreminderpro.widget.ACTION_MAIN");
        main_activity_intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        main_activity_intent.setData(Uri.parse(main_activity_intent.toUri(Intent.URI_INTENT_SCHEME)));

        // All four PendingIntents use request code 0 and stay apart only through their actions and
        // data; FLAG_UPDATE_CURRENT overwrites the extras of an existing match.
        PendingIntent main_pending_intent = PendingIntent.getBroadcast(
                context,
                0,
                main_activity_intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        // Row taps fill in this template with EXTRA_ITEM_EDIT or EXTRA_ITEM_DELETE, and the merged
        // intent comes back to onReceive as ACTION_MAIN with this widget's ID.
        widget.setPendingIntentTemplate(R.id.lvWidgetToday, main_pending_intent);

        Intent open_ar_intent = new Intent(
                context,
                ARWidgetListToday.class
        );
        open_ar_intent.setAction("com.bravonor.audioreminderpro.widget.ACTION_OPEN_AR");
        // No widget ID is added, so every widget shares one PendingIntent for the logo.
        open_ar_intent.setData(Uri.parse(open_ar_intent.toUri(Intent.URI_INTENT_SCHEME)));

        PendingIntent open_pending_intent = PendingIntent.getBroadcast(
                context,
                0,
                open_ar_intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        widget.setOnClickPendingIntent(R.id.arWidgetLogo, open_pending_intent);

        Intent refresh_intent = new Intent(
                context,
                ARWidgetListToday.class
        );

        refresh_intent.setAction("com.bravonor.audioreminderpro.widget.ACTION_REFRESH");
        // The refresh broadcast carries a single ID, not an ID array, so onReceive handles it in
        // its single-ID branch.
        refresh_intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        refresh_intent.setData(Uri.parse(refresh_intent.toUri(Intent.URI_INTENT_SCHEME)));

        PendingIntent refresh_pending_intent = PendingIntent.getBroadcast(
                context,
                0,
                refresh_intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        widget.setOnClickPendingIntent(R.id.widgetBtnRefresh, refresh_pending_intent);

        Intent add_new_intent = new Intent(
                context,
                ARWidgetListToday.class
        );
        add_new_intent.setAction("com.bravonor.audioreminderpro.widget.ACTION_ADD_NEW");
        add_new_intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        add_new_intent.setData(Uri.parse(add_new_intent.toUri(Intent.URI_INTENT_SCHEME)));

        PendingIntent add_new_pending_intent = PendingIntent.getBroadcast(
                context,
                0,
                add_new_intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        widget.setOnClickPendingIntent(R.id.widgetBtnNew, add_new_pending_intent);
        appWidgetManager.updateAppWidget(appWidgetId, widget);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget broadcasts to onUpdate, onEnabled and
        // onDisabled; the checks below test the action again, including the custom actions the
        // base class ignores.
        super.onReceive(context, intent);

        if (intent != null && DebugConfig.flags.isEnabled()) {
            ReminderLogger.debug("intent action:" + intent.getAction());
        }

        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())
                || "com.bravonor.audioreminderpro.widget.ACTION_REFRESH".equals(intent.getAction())
                || "com.bravonor.audioreminderpro.widget.ACTION_UPDATE".equals(intent.getAction())
                ) {

            // Broadcasts with an ID array redraw every listed widget; a null array falls through
            // to the single ID that the refresh button sends.
            int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            if (appWidgetIds != null) {

                for (int currAppWidgetId : appWidgetIds) {
                    updateWidget(context, appWidgetManager, currAppWidgetId);
                }

            } else {

                if (DebugConfig.flags.isEnabled()) {
                    ReminderLogger.error("appWidgetIds is null:" + appWidgetIds);
                }

                int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

                if (DebugConfig.flags.isEnabled()) {
                    ReminderLogger.debug("appWidgetId:" + appWidgetId);
                }

                // With neither an array nor a single ID, nothing is redrawn and only an error is
                // logged.
                if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    updateWidget(context, appWidgetManager, appWidgetId);
                } else {
                    if (DebugConfig.flags.isEnabled()) {
                        ReminderLogger.error("no valid single appWidgetId either");
                    }
                }
            }
        }


        if ("com.bravonor.audioreminderpro.widget.ACTION_MAIN".equals(intent.getAction())) {

            if (DebugConfig.flags.isEnabled()) {
                ReminderLogger.debug("is toast_action");
            }

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            // The template supplies the widget ID and the tapped row's fill-in supplies one item
            // extra. A missing extra reads as -1, which the checks below ignore because they
            // require a value above 0.
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (DebugConfig.flags.isEnabled()) {
                ReminderLogger.debug("appWidgetId:" + appWidgetId);
            }

            long viewExtraItem = intent.getLongExtra("com.bravonor.audioreminderpro.widget.EXTRA_ITEM", -1L);
            long viewEditItem = intent.getLongExtra("com.bravonor.audioreminderpro.widget.EXTRA_ITEM_EDIT", -1L);
            long viewDeleteItem = intent.getLongExtra("com.bravonor.audioreminderpro.widget.EXTRA_ITEM_DELETE", -1L);

            if (DebugConfig.flags.isEnabled()) {
                ReminderLogger.debug("viewExtraItem:" + viewExtraItem + " viewEditItem;" + viewEditItem + " viewDeleteItem:" + viewDeleteItem);
            }

            // Delete is checked before edit; each row button's fill-in sets only one of the two
            // extras.
            if (viewDeleteItem > 0) {
                if (DebugConfig.flags.isEnabled()) {
                    ReminderLogger.debug("cancelling reminder with id:" + viewDeleteItem);
                }
                ReminderUtils.cancelReminder(
                        context,
                        Reminder.getWithID(viewDeleteItem),
                        true
                );
            }

            // open data creation screen
            if (viewEditItem > 0) {
                if (DebugConfig.flags.isEnabled()) {
                    ReminderLogger.debug("edit with id:" + viewEditItem);
                }
                // NEW_TASK is needed to start an activity from a receiver's context; widgetRecord
                // carries the reminder id, which is always positive here.
                context.startActivity(
                        new Intent(context, MainDrawerActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                                .putExtra("widgetRecord", viewEditItem)
                );
            }

            if (DebugConfig.flags.isEnabled()) {
                ReminderLogger.debug("updating app widget");
            }

            // Redrawing resets the remote adapter with a fresh intent, so the list and count
            // reflect the delete or edit.
            ARWidgetListToday.updateWidget(context, appWidgetManager, appWidgetId);
        }

        if ("com.bravonor.audioreminderpro.widget.ACTION_ADD_NEW".equals(intent.getAction())) {

            if (DebugConfig.flags.isEnabled()) {
                ReminderLogger.debug("is action_add_new");
            }

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (DebugConfig.flags.isEnabled()) {
                ReminderLogger.debug("appWidgetId:" + appWidgetId);
            }
            // The ID read above is only logged; widgetRecord 0 is passed rather than a reminder
            // id, which the edit path always sends as a positive value.
            if (DebugConfig.flags.isEnabled()) {
                ReminderLogger.debug("should create new reminder now");
            }

            // open data creation screen
            context.startActivity(
                    new Intent(context, MainDrawerActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("widgetRecord", 0L)
            );

        }

        if ("com.bravonor.audioreminderpro.widget.ACTION_OPEN_AR".equals(intent.getAction())) {

            if (DebugConfig.flags.isEnabled()) {
                ReminderLogger.debug("is action_open_ar");
            }

            // Opens the main screen with no extras; the logo intent carries none.
            context.startActivity(
                    new Intent(context, MainDrawerActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
            );

        }
    }
}
