/*
 * Shows the user's reminders in a two-column staggered grid and turns taps on them into playback,
 * deletion, cancellation, sharing, saving or editing. A background AsyncTask reloads the reminders
 * using the list, date and bit filters and the search text, then pushes the result into the static
 * listAdapter. Views and ads are set up in onCreateView, the first query runs in
 * onActivityCreated, and onResume reloads preferences, registers the receiver and queries again.
 * Floating buttons open record screens, and onActivityResult handles what they return.
 * currentReminder is set by the item action listener and read by the delete, disable and play
 * methods.
 */
package com.bravonor.audioreminderpro.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.activities.RecordActivity;
import com.bravonor.audioreminderpro.activities.RecordIntervalActivity;
import com.bravonor.audioreminderpro.activities.RecordScheduleActivity;
import com.bravonor.audioreminderpro.activities.RecordingActivity;
import com.bravonor.audioreminderpro.activities.SettingsActivity;
import com.bravonor.audioreminderpro.adapters.HeaderReminderAdapter;
import com.bravonor.audioreminderpro.adapters.ReminderAdapter;
import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.g.InvitePromo;
import com.bravonor.audioreminderpro.g.RatePrompt;
import com.bravonor.audioreminderpro.database.models.Appended;
import com.bravonor.audioreminderpro.database.models.Geofences;
import com.bravonor.audioreminderpro.database.models.Locations;
import com.bravonor.audioreminderpro.database.models.Reminder;
import com.bravonor.audioreminderpro.database.models.ReminderFile;
import com.bravonor.audioreminderpro.database.models.ReminderOptions;
import com.bravonor.audioreminderpro.database.models.ReminderRepeats;
import com.bravonor.audioreminderpro.editions.AdBannerController;
import com.bravonor.audioreminderpro.events.ARFragmentEvent;
import com.bravonor.audioreminderpro.events.MessageEvent;
import com.bravonor.audioreminderpro.holders.RecordedReminder;
import com.bravonor.audioreminderpro.holders.ReminderViewHolder;
import com.bravonor.audioreminderpro.listeners.ReminderListener;
import com.bravonor.audioreminderpro.main.AudioReminderApplication;
import com.bravonor.audioreminderpro.main.MainDrawerActivity;
import com.bravonor.audioreminderpro.main.ReminderUtils;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.canelmas.let.AskPermission;
import com.canelmas.let.DeniedPermission;
import com.canelmas.let.Let;
import com.canelmas.let.RuntimePermissionListener;
import com.canelmas.let.RuntimePermissionRequest;
import com.crashlytics.android.Crashlytics;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.tuesda.walker.circlerefresh.CircleRefreshLayout;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class AudioReminderFragment extends Fragment implements View.OnClickListener, RuntimePermissionListener {

    /**
     * Record types for showRecordActivity. Interval and schedule each open their own activity.
     * Advanced and quick both open RecordActivity, and quick also sets a quick action on the
     * intent. A null type is treated as 0, which is advanced.
     */
    private static final Integer TYPE_ADVANCED = 0;
    private static final Integer TYPE_INTERVAL = 1;
    private static final Integer TYPE_SCHEDULE = 2;
    private static final Integer TYPE_QUICK = 3;
    /**
     * Created on the first playAudio call and then reused for every later file. It is also the
     * player that the completion listener hands to playAppends, so appended recordings play on the
     * same instance.
     */
    MediaPlayer mediaPlayer = null;
    /**
     * Looked up in the activity's toolbar, not in rootLayout. The requery task shows it in
     * onPreExecute and hides it when results arrive or the task is cancelled.
     */
    ProgressBar progressBar;
    /**
     * Anchor for every Snackbar this fragment shows: undo after cancel, permission messages,
     * location warnings and quick-recording errors.
     */
    CoordinatorLayout coordinatorLayout;
    /**
     * URI of the file started by the last playAudio call, or null when nothing started by it is
     * playing. playAudio compares the next file against it to decide between stopping and
     * starting.
     */
    Uri playUri;
    /**
     * The reminders of the last load.
     */
    ArrayList<Reminder> reminders;
    /**
     * Null while no banner is attached. enableAds creates it once and later only resumes it.
     * disableAds releases it and sets it back to null, so the next enableAds builds a fresh one.
     */
    private AdBannerController adViewHandler;
    /**
     * Set in onAttach, which throws if the activity does not implement the interface, and cleared
     * in onDetach. The interface declares no methods.
     */
    private OnRecordFragmentInteractionListener interactionListener;
    private FloatingActionMenu menuFab;
    private FloatingActionButton advancedFab;
    private FloatingActionButton intervalFab;
    private FloatingActionButton scheduleFab;
    private FloatingActionButton quickFab;
    /**
     * Keys used in the fragment arguments written by newInstance. onActivityCreated also reads
     * them from the activity intent extras and from the saved state.
     */
    private static final String ARG_POSITION = "position";
    private static final String ARG_CALLER = "caller";
    /**
     * Filled from the arguments in onCreate, and filled again in onActivityCreated when the
     * fragment is being recreated. getInt gives 0 when the key is absent.
     */
    private Integer mPosition;
    private String mCaller;
    private ViewGroup container;
    /**
     * Its bottom margin is moved by enableAds, to the ad height, and by disableAds, to 3 dp.
     */
    private Button recordButton;
    /**
     * Read from the "dateFilter" preference. 0 means no date filtering; any other value is passed
     * on to Reminder.getDateFilteredAlarms.
     */
    int dateFilter;
    /**
     * Replaced in each onCreateOptionsMenu call. It stays null when the menu has no search item,
     * and closeSearchView and handleBackPressed check for that.
     */
    private SearchView searchView;
    /**
     * Null when the search box is empty, so the query picks its unfiltered variant. It is passed
     * to every requery and to the adapters as the text they show or highlight.
     */
    String searchQuery = null;
    boolean refreshPending = false;
    String theAudio = null;

    public MediaRecorder mMediaRecorder = null;

    /**
     * list filter to determine what kind of alarms to load.
     */
    int listFilter = 1;

    /**
     * These start at the same defaults that loadPreferences uses, so they hold those values until
     * the first preference load overwrites them.
     */
    long repeatInterval = 0;
    int popupRepeat = 15000;
    int popupTimeout = 600000;
    int recordLength = 30000;

    /**
     * Vertical grid with two spans. It is shared with every adapter that updateAdapter builds.
     */
    private StaggeredGridLayoutManager layoutManager;

    /**
     * Distinct, collator-sorted reminder names built on the background thread after each query. In
     * this code they are only logged.
     */
    String[] alarmNames;
    int dialogDelay;
    boolean showAds;
    /**
     * Set from the "skipDialogs" extra when the activity intent asks for autoRecord. When true,
     * onResume skips the rate and promotion prompts.
     */
    private boolean skipDialogs;
    private long skipDialogTime;
    boolean recordingAutoplay;
    final int autoRecordDelay;
    final long startTime;
    /**
     * True only between the pull-to-refresh callback and stopRefreshAnimation. It decides whether
     * the circle animation has to be finished after a load.
     */
    boolean isRefreshing;
    /**
     * Set to true in the constructor and not changed anywhere else here. It gates the adapter
     * rebuild in onResume and the emptying of the list in onPause.
     */
    private boolean refreshOnResume = true;
    /**
     * Set to one hour in onActivityCreated.
     */
    public long refreshInterval;
    /**
     * onCreateView forces this to false, so the handleLargeLayout calls guarded by it do not run.
     */
    boolean largeLayout;
    boolean largeLayoutDisabled;
    /**
     * 1 when the "settings_reminder_list_headers" preference is true, otherwise 0. A value above 0
     * makes updateAdapter build a HeaderReminderAdapter. lastHeaderDisplay holds the value the
     * current adapter was built with, and a new adapter is built only when the two differ or no
     * adapter exists.
     */
    int headerDisplay;
    /**
     * Requeries the list for any broadcast it receives, whatever the action. onResume registers it
     * with the activity for two actions, and onPause unregisters it.
     */
    private final BroadcastReceiver messageReceiver;
    RecyclerView recyclerView;
    RelativeLayout rootLayout;
    /**
     * Wrapper for the reminder being acted on. It is set by the item action listener and by
     * createQuickReminder. promptDelete, the delete methods, disableCurrentReminder,
     * playAudioHandler and playAppends all read it, so they must only run after it has been set.
     */
    RecordedReminder currentReminder;
    /**
     * The last requery started. Each new requery and each onPause cancels it first, so at most one
     * task result is meant to reach the list.
     */
    private AsyncTask<String, Void, Void> requeryTask;
    int lastHeaderDisplay;
    /**
     * Read from "listBitFilter" with a default of 8. Any value above 0 overrides listFilter and
     * dateFilter in the query. The adapters receive it as their header value, or 99 when the
     * loaded list is empty.
     */
    int bitFilter;
    /**
     * The reminder cancelled most recently from the list. The Snackbar's undo action in onClick
     * makes it active again.
     */
    RecordedReminder previousReminder;
    /**
     * Built in the constructor and given to every adapter, so item taps come back to this
     * fragment.
     */
    final ReminderViewHolder.ReminderActionListener reminderActionListener;
    View searchBar;
    /**
     * Null until onCreateOptionsMenu stores it. showMenuGroup checks for that, because onResume
     * can call it before any menu exists.
     */
    private Menu optionsMenu;
    CircleRefreshLayout refreshLayout;

    /**
     * Cleared by a permission-denied event and set again by a permission-granted event. While it
     * is false, record clicks show the permission Snackbar instead of opening a record screen.
     */
    private boolean buttonsEnabled;
    /**
     * Static and volatile, and overwritten with the application context on every onCreateView.
     */
    public static volatile Context appContext;
    /**
     * Static, so it is shared by every instance of this fragment. It is null until updateAdapter
     * builds it and is reset to null in onDestroyView. Both adapter classes are cast to
     * ReminderListener wherever data is pushed.
     */
    static RecyclerView.Adapter<ReminderViewHolder> listAdapter;

    /**
     * The Let library requests the storage permissions before the body runs. A denial ends in
     * onPermissionDenied, and a rationale request ends in onShowPermissionRationale.
     */
    @AskPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void shareReminder(Reminder reminder) {
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("shareReminder:" + reminder);
        }
        ReminderUtils.shareReminder(AudioReminderFragment.this.getActivity(), reminder);
    }

    @AskPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void saveReminder(Reminder reminder) {
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("saveReminder:" + reminder);
        }
        ReminderUtils.saveRecordingToFolder(getActivity().getApplicationContext(), reminder, coordinatorLayout);
    }

    @AskPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void editReminder(Reminder reminder) {
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("editReminder:" + reminder);
        }
        // This is an edit so jump to the new record activity
        Intent editIntent = new Intent(AudioReminderFragment.this.getActivity(), RecordActivity.class);
        // Request code 6 is also used by editReminder and the other record screens.
        // onActivityResult only reacts to it when the result is OK and carries an "aid" extra.
        editIntent.putExtra("rid", reminder.getId().longValue());
        startActivityForResult(editIntent, 6);
    }

    /**
     * Only writes a header line to the log when logging is on; no table contents are written.
     */
    private static void printTables() {
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("Tables:");
        }
    }

    /**
     * All defaults and both listeners are set up here, so they exist before onAttach or any view
     * callback can use them.
     */
    public AudioReminderFragment() {
        autoRecordDelay = 20000;
        dialogDelay = 0;
        skipDialogs = false;
        startTime = 0;
        skipDialogTime = 0;
        showAds = true;
        recordingAutoplay = true;
        largeLayout = false;
        largeLayoutDisabled = false;
        messageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("broadcast mMessageReceiver onReceive init");
                }
                // Requeries using the current searchQuery, so a broadcast keeps any search that is
                // active.
                refreshList();
            }
        };
        requeryTask = null;
        lastHeaderDisplay = 1;
        bitFilter = 0;
        previousReminder = null;
        // Handles the action picked on a reminder item of the list.
        reminderActionListener = new ReminderViewHolder.ReminderActionListener() {
            /**
             * @param reminder a Reminder sent as the clicked object.
             * @param which    an Integer to define the action to perform.
             */
            @Override
            public void onReminderAction(Reminder reminder, Integer which) {
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("init with reminder:" + reminder + " and which:" + which);
                }
                // The wrapper replaces currentReminder before the check below. An action that is
                // then aborted still leaves currentReminder pointing at this reminder.
                currentReminder = new RecordedReminder(reminder);

                // Unboxing reminder.active throws a NullPointerException when the reminder or its
                // active flag is null. That exception is logged and ends the action, so the cases
                // below can dereference the reminder.
                try {
                    reminder.active.booleanValue();
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.log("died with missing reminder on click which:" + which);
                    Crashlytics.getInstance().core.logException(e);
                    return;
                }
                // Action codes handled: 0 play, 1 save, 2 share, 4 rename (opens the editor), 7
                // cancel and 8 delete. Any other code is only logged.
                switch (which) {
                    case 8:
                        if (DebugConfig.DebugFlags.isLogging()) {
                            ReminderLogger.log("which is delete:");
                        }
                        promptDelete();
                        break;
                    case 2:
                        if (DebugConfig.DebugFlags.isLogging()) {
                            ReminderLogger.log("which is share:");
                        }
                        // In a debug build, share writes the reminder and its related rows to the
                        // log and opens drawer section 1 instead of sharing.
                        if (DebugConfig.BuildFlags.isDebugBuild()) {

                            // The location and geofence parts are read only when alarmLocation is
                            // set; otherwise the text "null" is written in their place.
                            String itemsdump = "Reminder:" + reminder + '\n' + "ReminderFile:" + ReminderFile.get(reminder) + '\n' + "ReminderOptions:" + ReminderOptions.get(reminder) + '\n' + "ReminderRepeats:" + ReminderRepeats.getWithReminder(reminder) + '\n' + "AlarmLocations:" + reminder.alarmLocation + '\n' + "Location:" + ((reminder.alarmLocation != null) ? reminder.alarmLocation.location.toString() + "\n" : "null") + "Geofence:" + ((reminder.alarmLocation != null) ? Geofences.getWithAlarmLocations(reminder.alarmLocation).toString() + "\n" : "null");
                            ReminderLogger.logDump(itemsdump);
                            ((MainDrawerActivity) AudioReminderFragment.this.getActivity()).openSection(1);
                        } else {
                            shareReminder(reminder);
                        }
                        break;
                    case 4:
                        if (DebugConfig.DebugFlags.isLogging()) {
                            ReminderLogger.log("which is rename:");
                        }
                        if (reminder != null) {
                            editReminder(reminder);
                        }
                        break;
                    case 1:
                        if (DebugConfig.DebugFlags.isLogging()) {
                            ReminderLogger.log("which is save:");
                        }
                        // In a debug build, save writes the same dump and sends a refresh request
                        // through MainDrawerActivity instead of saving to a folder.
                        if (DebugConfig.BuildFlags.isDebugBuild()) {

                            String itemsdump = "Reminder:" + reminder + '\n' + "ReminderFile:" + ReminderFile.get(reminder) + '\n' + "ReminderOptions:" + ReminderOptions.get(reminder) + '\n' + "ReminderRepeats:" + ReminderRepeats.getWithReminder(reminder) + '\n' + "AlarmLocations:" + reminder.alarmLocation + '\n' + "Location:" + ((reminder.alarmLocation != null) ? reminder.alarmLocation.location.toString() + "\n" : "null") + "Geofence:" + ((reminder.alarmLocation != null) ? Geofences.getWithAlarmLocations(reminder.alarmLocation).toString() + "\n" : "null");
                            ReminderLogger.logDump(itemsdump);
                            ((MainDrawerActivity) AudioReminderFragment.this.getActivity()).sendMessage("/message/request/refresh", "request.refresh");
                        } else {
                            saveReminder(reminder);
                        }
                        break;
                    case 7:
                        if (DebugConfig.DebugFlags.isLogging()) {
                            ReminderLogger.log("which is cancel:");
                        }
                        // An active reminder is cancelled, the widgets are updated and the list is
                        // requeried. It is then kept in previousReminder for undo. The Snackbar's
                        // action button has the id snackbar_action, which this fragment's onClick
                        // handles as the undo.
                        if (reminder.active) {
                            ReminderUtils.cancelReminder(getActivity().getApplicationContext(), currentReminder.getReminder(), true);
                            ReminderUtils.sendWidgetUpdateBroadcast(getActivity());
                            refreshList();
                            previousReminder = currentReminder;
                            Snackbar
                                    .make(coordinatorLayout, R.string.reminder_cancelled, Snackbar.LENGTH_LONG)
                                    .setAction(R.string.undo, AudioReminderFragment.this)
                                    .setActionTextColor(getResources().getColor(R.color.user_icon_1))
                                    .show(); // Don’t forget to show!
                        } else {
                            // Cancelling a reminder that is already inactive offers deletion
                            // instead.
                            promptDelete();
                        }
                        break;
                    case 0:
                        if (DebugConfig.DebugFlags.isLogging()) {
                            ReminderLogger.log("which is play:");
                        }
                        playAudioHandler();
                        break;
                    default:
                        if (DebugConfig.DebugFlags.isLogging()) {
                            ReminderLogger.log("woops default hit");
                        }
                }


            }

        };
        refreshOnResume = true;
        isRefreshing = false;
        buttonsEnabled = true;
    }

    /**
     * promptDelete Raises a Confirmation dialog
     */
    @AskPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void promptDelete() {
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("init with currentReminder.getReminder():" + currentReminder.getReminder());
        }
        new MaterialDialog.Builder(AudioReminderFragment.this.getActivity())
                .title(R.string.delete)
                .content(R.string.delete_the_reminder)
                .cancelable(true)
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        if (DebugConfig.DebugFlags.isLogging()) {
                            ReminderLogger.log("no pressed");
                        }
                        super.onNegative(dialog);
                        dialog.dismiss();

                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        if (DebugConfig.DebugFlags.isLogging()) {
                            ReminderLogger.log("yes pressed");
                        }
                        super.onPositive(dialog);
                        // The file goes first, while its ReminderFile row still gives its path.
                        deleteAudioFile();
                        // deleteAudioFile's result is not checked. The reminder rows are deleted
                        // even when the file could not be removed.
                        int result = deleteCurrentReminder();

                        if (result == 1) {
                            if (DebugConfig.DebugFlags.isLogging()) {
                                ReminderLogger.log("result is 1 refreshing view");
                            }
                        } else {
                            if (DebugConfig.DebugFlags.isLogging()) {
                                ReminderLogger.logError("there was a problem deleting in parent");
                            }
                        }
                        dialog.dismiss();

                    }

                })
                .show();

    }

    /**
     * showMissingFileDialog asks whether a reminder whose audio file is missing should be disabled.
     */
    public void showMissingFileDialog() {
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("init with currentReminder.getReminder():" + currentReminder.getReminder());
        }
        // The dialog cannot be cancelled, so the user has to choose. Yes calls
        // disableCurrentReminder; No only closes the dialog.
        new MaterialDialog.Builder(AudioReminderFragment.this.getActivity())
                .title(R.string.audio_file_is_missing)
                .content(R.string.delete_the_reminder)
                .cancelable(false)
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        disableCurrentReminder();
                        dialog.dismiss();

                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();

                    }

                })
                .show();
    }

    /**
     * disableCurrentReminder Disables a reminder
     */
    public int disableCurrentReminder() {
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("init with currentReminder.getReminder():" + currentReminder.getReminder());
        }
        // The reminder is disabled using the activity as context and then saved. After that, a
        // widget update broadcast is sent.
        currentReminder.getReminder().disable(getActivity());
        currentReminder.getReminder().save();
        ReminderUtils.sendWidgetUpdateBroadcast(getActivity());
        // Requeries only when a load has already happened. reminders is still null before the
        // first query returns.
        if (reminders != null) {
            refreshList();
        }
        return 1;
    }

    /**
     * deleteCurrentReminder delete the current reminder from the data.
     *
     * @return int always 1.
     */
    public int deleteCurrentReminder() {
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("init with currentReminder.getReminder():" + currentReminder.getReminder());
        }
        // Removes the reminder and its dependent rows through the model, using the activity as
        // context.
        currentReminder.getReminder().deleteAndCascade(AudioReminderFragment.this.getActivity());
        ReminderUtils.sendWidgetUpdateBroadcast(getActivity());

        if (reminders != null) {
            refreshList();
        }
        return 1;
    }

    @AskPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public boolean deleteAudioFile() {
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("init with currentReminder.getReminder():" + currentReminder.getReminder());
        }
        // Starts from the default path derived from the id with an "m4a" extension, and uses the
        // stored ReminderFile location instead when one exists. File.delete returns false when the
        // file is missing or cannot be removed.
        String file = ReminderUtils.getRecordingPathWithExtension(currentReminder.getReminder().getId().longValue(), "m4a");
        ReminderFile theFile = ReminderFile.get(currentReminder.getReminder());
        if (theFile != null && theFile.fileLocation != null) {
            file = theFile.fileLocation;
        }
        File roughfile = new File(file);
        boolean deleted = roughfile.delete();
        if (deleted) {
            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("file deleted");
            }
        } else {
            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("file failed to delete id:" + currentReminder.getReminder() + " full:" + roughfile);
            }
        }
        return deleted;
    }

    /**
     * playAudioHandler.
     *
     * @return int 1 if play started and -1 if the file is missing
     */
    @AskPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    public int playAudioHandler() {
        // The list of appended recordings is cast to ArrayList because playAppends removes entries
        // from it as it plays them.
        String theSQL = ReminderUtils.getReminderPath(currentReminder.getReminder());
        int result = playAudio(theSQL, (ArrayList<Appended>) Appended.getWithReminder(currentReminder.getReminder()));
        // -1 comes back when the main file does not exist or when reading it threw an IOException.
        // Either case offers to disable the reminder.
        if (result == -1) {
            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("file missing prompt delete of id:" + currentReminder.getReminder() + " for sql: " + theSQL);
            }
            showMissingFileDialog();
        }
        return result;
    }

    /**
     * playAudio plays the given file; calling it again with the file that is playing stops it.
     *
     * @param theAudio String path of the file
     * @param ids      appended recordings played after the file
     * @return int 1 if the file exists and -1 if it is missing or could not be read
     */
    @AskPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    public int playAudio(String theAudio, final ArrayList<Appended> ids) {
        // Stays -1 unless the file exists.
        int result = -1;
        if (ReminderUtils.fileExists(theAudio)) {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            Uri testPlayUri = Uri.parse(theAudio);
            // A player that is playing is stopped and reset so it can take a new data source. Each
            // call has its own try block, so reset still runs when stop throws.
            if (mediaPlayer.isPlaying()) {
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("mediaPlayer is playing so stopping");
                }
                try {
                    mediaPlayer.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }
                try {
                    mediaPlayer.reset();
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }
            } else {
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("mediaPlayer is not playing");
                }
                // A take that finished on its own is started again, not stopped.
                playUri = null;
            }
            // the same file again only stops the playback
            boolean sameAudio;
            // Example: tapping A starts A and playUri becomes A. Tapping A again while it plays
            // stops it, playUri becomes null and nothing starts. Tapping B while A plays stops A,
            // sets playUri to B and starts B. After A has finished on its own, isPlaying is false,
            // playUri was cleared above, and tapping A starts it again.
            if (testPlayUri.equals(playUri)) {
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("testPlayUri:" + testPlayUri + " is equal to playUri:" + playUri);
                }
                playUri = null;
                sameAudio = true;
            } else {
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("testPlayUri:" + testPlayUri + " is not equal to playUri:" + playUri);
                }
                playUri = testPlayUri;
                sameAudio = false;
            }
            if (!sameAudio) {
                try {
                    if (DebugConfig.DebugFlags.isLogging()) {
                        ReminderLogger.log("trying to stream");
                    }
                    // setDataSource needs an idle player. It gets one here because the player is
                    // new, was reset above, or was reset by the completion listener.
                    mediaPlayer.setDataSource(getActivity().getApplicationContext(), playUri);
                    // Playback uses the alarm stream, so it follows the alarm volume rather than
                    // the media volume.
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                    // On completion the player is reset to idle and handed to playAppends.
                    // playAppends removes the first entry of ids before playing it, so each
                    // completion moves the chain one recording further.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.reset();
                            playAppends(mp, ids);
                        }
                    });
                    if (DebugConfig.DebugFlags.isLogging()) {
                        ReminderLogger.log("preparing media");
                    }
                    // prepare is synchronous, so the file is read on the calling thread before
                    // start.
                    mediaPlayer.prepare();
                    if (DebugConfig.DebugFlags.isLogging()) {
                        ReminderLogger.log("starting media");
                    }
                    mediaPlayer.start();
                } catch (IllegalArgumentException e) {
                    if (DebugConfig.DebugFlags.isLogging()) {
                        ReminderLogger.log("illegalArg e:" + e.getLocalizedMessage());
                    }
                    if (DebugConfig.DebugFlags.isLogging()) {
                        ReminderLogger.log("runtime exception failed");
                    }
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                } catch (IllegalStateException e) {
                    if (DebugConfig.DebugFlags.isLogging()) {
                        ReminderLogger.log("illegalStateExc e:" + e.getMessage());
                    }
                    if (DebugConfig.DebugFlags.isLogging()) {
                        ReminderLogger.log("runtime exception failed");
                    }
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                } catch (SecurityException e) {
                    if (DebugConfig.DebugFlags.isLogging()) {
                        ReminderLogger.log("runtime exception failed");
                    }
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                } catch (RuntimeException e) {
                    if (DebugConfig.DebugFlags.isLogging()) {
                        ReminderLogger.log("runtime exception failed");
                    }
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                } catch (IOException e) {
                    if (DebugConfig.DebugFlags.isLogging()) {
                        ReminderLogger.log("theAudio : " + theAudio);
                    }
                    if (DebugConfig.DebugFlags.isLogging()) {
                        ReminderLogger.log("IOException e:" + e.getMessage());
                    }
                    if (DebugConfig.DebugFlags.isLogging()) {
                        ReminderLogger.log("runtime exception failed");
                    }
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                    return result;
                }
            }
            // Reached both when playback started and when the same file was just stopped.
            result = 1;
        }
        return result;
    }

    /**
     * playAppends plays the first appended recording of the list and removes it from the list.
     */
    @AskPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    public boolean playAppends(MediaPlayer player, ArrayList<Appended> ids) {
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("init with currentReminder.getReminder():" + currentReminder.getReminder());
        }
        if (ids != null && ids.size() > 0) {
            // The entry is taken off the list before its file is checked, so a missing file is
            // skipped rather than retried. For a missing file the method recurses to the next
            // entry. An existing file starts playing and the method returns; the next entry waits
            // for the next completion. A failure while preparing is logged, and nothing more is
            // played in that call.
            long appendId = ids.get(0).getId();
            String appendPath = ReminderUtils.getReminderFilePath(currentReminder.getReminder(), appendId);
            ids.remove(0);
            if (ReminderUtils.fileExists(appendPath)) {
                try {
                    player.setDataSource(getActivity().getApplicationContext(), Uri.parse(appendPath));
                    player.prepare();
                    player.start();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                } catch (SecurityException e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                } catch (IOException e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }
            } else {
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("file does not exist:" + appendPath);
                }
                if (ids.size() > 0) {
                    playAppends(player, ids);
                }
            }
        }
        // Returns true in every case.
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so ARFragmentEvents only reach this
        // fragment while it is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Only logs the message.
     */
    public static void onEvent(MessageEvent event) {
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("MessageEvent fired with event:" + event + " event.message is:" + event.message);
        }
    }

    public void onEvent(ARFragmentEvent event) {
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("ARFragmentEvent fired with event:" + event + " event.message is:" + event.action);
        }
        // A refresh reloads the list, a permission result enables or disables the record
        // buttons, and the two location cases warn about location reminders.
        if (event.action == ARFragmentEvent.ACTION_REFRESH) {
            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("ARFragmentEvent event is refresh");
            }
            refreshList();
        } else if (event.action == ARFragmentEvent.ACTION_PERMISSION_GRANTED) {
            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("ARFragmentEvent event permission granted");
            }
            // enableFabs sets the flag again; both this line and disableFabs below keep the flag
            // and the button colours in step.
            buttonsEnabled = true;
            enableFabs();
        } else if (event.action == ARFragmentEvent.ACTION_PERMISSION_DENIED) {
            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("ARFragmentEvent event permission denied");
            }
            buttonsEnabled = false;
            disableFabs();
        } else if (event.action == ARFragmentEvent.ACTION_LOCATIONS_FOUND_BUT_DISABLED) {
            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("ARFragmentEvent locations found but are disabled");
            }
            // The context is captured here for the Snackbar action, which builds the
            // SettingsActivity intent when tapped.
            final Context context = super.getContext();
            Snackbar
                    .make(coordinatorLayout, R.string.location_based_reminders_found_but_locations_are_disabled, Snackbar.LENGTH_LONG)
                    .setAction(R.string.options, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (DebugConfig.DebugFlags.isLogging()) {
                                ReminderLogger.log("starting options");
                            }
                            Intent intent = new Intent(context, SettingsActivity.class);
                            startActivity(intent);
                        }
                    })
                    .setActionTextColor(getResources().getColor(R.color.user_icon_1))
                    .show(); // Don’t forget to show!
        } else if (event.action == ARFragmentEvent.ACTION_LOCATIONS_FOUND_BUT_NO_PERMISSIONS) {
            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("ARFragmentEvent locations found but missing permissions");
            }

            Snackbar
                    .make(coordinatorLayout, R.string.location_based_reminders_found_but_location_permission_denied, Snackbar.LENGTH_LONG)
                    .setAction(R.string.permissions, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The method's body only logs. The annotation is what asks for fine
                            // location permission.
                            locationPermissionCheck();
                        }
                    })
                    .setActionTextColor(getResources().getColor(R.color.user_icon_1))
                    .show(); // Don’t forget to show!
        }
    }

    @AskPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    void locationPermissionCheck() {
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("approved");
        }
    }

    /**
     * bindViews binds the xml def to the code.
     */
    private void bindViews() {
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("init");
        }

        coordinatorLayout = (CoordinatorLayout) rootLayout.findViewById(R.id.coorinator_cont);
        // Found in the activity layout, not in rootLayout, so the hosting activity must provide
        // this toolbar progress bar.
        progressBar = (ProgressBar) AudioReminderFragment.this.getActivity().findViewById(R.id.indeterminate_horizontal_progress_toolbar);
        recordButton = (Button) rootLayout.findViewById(R.id.btnRecord);
        // The record button and the four floating buttons all use this fragment's onClick, which
        // dispatches on the view id.
        recordButton.setOnClickListener(this);

        menuFab = (FloatingActionMenu) rootLayout.findViewById(R.id.fabRecord);
        advancedFab = (FloatingActionButton) rootLayout.findViewById(R.id.fabRecordAdvanced);
        quickFab = (FloatingActionButton) rootLayout.findViewById(R.id.fabRecordQuick);
        intervalFab = (FloatingActionButton) rootLayout.findViewById(R.id.fabRecordInterval);
        scheduleFab = (FloatingActionButton) rootLayout.findViewById(R.id.fabRecordSchedule);
        // The menu closes when the user touches outside it. Its toggle listener only logs.
        menuFab.setClosedOnTouchOutside(true);
        menuFab.setIconAnimated(true);
        menuFab.setOnMenuToggleListener(new MenuToggleListener());

        quickFab.setOnClickListener(this);
        advancedFab.setOnClickListener(this);
        scheduleFab.setOnClickListener(this);
        intervalFab.setOnClickListener(this);

        // buttonsEnabled can already be false from an earlier denied event when the view is
        // rebuilt, so the new buttons are greyed out to match.
        if (!buttonsEnabled) {
            disableFabs();
        }
    }

    /**
     * Greys out the menu and all four buttons and makes them unclickable. onClick still checks
     * buttonsEnabled in case a click gets through.
     */
    private void disableFabs() {
        if (DebugConfig.DebugFlags.isVerbose()) {
            ReminderLogger.log("init");
        }
        buttonsEnabled = false;
        disableMenu(menuFab);
        disableFab(advancedFab);
        disableFab(scheduleFab);
        disableFab(quickFab);
        disableFab(intervalFab);
    }

    private void enableFabs() {
        if (DebugConfig.DebugFlags.isVerbose()) {
            ReminderLogger.log("init");
        }
        buttonsEnabled = true;
        enableMenu(menuFab);
        enableFab(advancedFab);
        enableFab(scheduleFab);
        enableFab(quickFab);
        enableFab(intervalFab);
    }

    /**
     * The menu button uses the setMenuButton colour setters, while the plain buttons below use
     * setColor. Disabled means grey for normal and pressed, with a white ripple.
     */
    private void disableMenu(FloatingActionMenu button) {
        if (DebugConfig.DebugFlags.isVerbose()) {
            ReminderLogger.log("init");
        }
        button.setEnabled(false);
        button.setClickable(false);
        button.setMenuButtonColorNormalResId(R.color.user_icon_default_gray);
        button.setMenuButtonColorPressedResId(R.color.user_icon_default_gray);
        button.setMenuButtonColorRippleResId(R.color.user_icon_default_white);
    }

    /**
     * Restores the red colours used for enabled buttons.
     */
    private void enableMenu(FloatingActionMenu button) {
        if (DebugConfig.DebugFlags.isVerbose()) {
            ReminderLogger.log("init");
        }
        button.setEnabled(true);
        button.setClickable(true);
        button.setMenuButtonColorPressedResId(R.color.user_icon_red_mid);
        button.setMenuButtonColorNormalResId(R.color.user_icon_red_dark);
        button.setMenuButtonColorRippleResId(R.color.user_icon_red);
    }

    private void disableFab(FloatingActionButton button) {
        if (DebugConfig.DebugFlags.isVerbose()) {
            ReminderLogger.log("init");
        }
        button.setEnabled(false);
        button.setClickable(false);
        button.setColorNormalResId(R.color.user_icon_default_gray);
        button.setColorPressedResId(R.color.user_icon_default_gray);
        button.setColorRippleResId(R.color.user_icon_default_white);
    }

    private void enableFab(FloatingActionButton button) {
        if (DebugConfig.DebugFlags.isVerbose()) {
            ReminderLogger.log("init");
        }
        button.setEnabled(true);
        button.setClickable(true);
        button.setColorNormalResId(R.color.user_icon_red_dark);
        button.setColorPressedResId(R.color.user_icon_red_mid);
        button.setColorRippleResId(R.color.user_icon_red);
    }

    /**
     * refreshList is used whenever the list needs to be requeried. it calls requeryReminders().
     */
    public void refreshList() {
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("init");
        }
        requeryReminders(searchQuery);
    }

    /**
     * requeryReminders reloads the reminders in the background and updates the list.
     *
     * @param search String to search for
     */
    public void requeryReminders(final String search) {
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("requery init with search:" + search);
        }
        // cancel(true) interrupts the running task. The platform then calls onCancelled instead of
        // onPostExecute, and onCancelled redraws from the shared reminders field.
        if (requeryTask != null) {
            try {
                requeryTask.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }
        }
        try {
            // A new task is built each time because an AsyncTask can only be executed once.
            requeryTask = new AsyncTask<String, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    if (DebugConfig.DebugFlags.isLogging()) {
                        ReminderLogger.log("init");
                    }
                    // Display a progress dialog on main screen
                    try {
                        progressBar.setVisibility(View.VISIBLE);
                        super.onPreExecute();
                    } catch (Exception e) {
                        if (DebugConfig.DebugFlags.isLogging()) {
                            ReminderLogger.logError("Error in progress dialog show");
                        }
                        e.printStackTrace();
                        Crashlytics.getInstance().core.logException(e);
                    }
                }

                @Override
                protected Void doInBackground(String... queries) {
                    return searchInBackground(queries);
                }

                public Void searchInBackground(String... args) {
                    if (DebugConfig.DebugFlags.isLogging()) {
                        ReminderLogger.log("init");
                    }
                    try {
                        // When the delay flag is on, the background load waits one second. An
                        // interrupt from cancel lands in the catch.
                        if (DebugConfig.DelayFlags.isEnabled()) {
                            Thread.sleep(1000L);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.getInstance().core.logException(e);
                    }
                    // args[0] is the search text and may be null. The checks below treat null and
                    // "" the same way.
                    String s = args[0];
                    // listFilter 0 loads all reminders, 1 active, 2 inactive and 3 location
                    // reminders, and any other value loads all. A dateFilter of 0 means no date
                    // filter; otherwise getDateFilteredAlarms gets the active flag (1 active, 2
                    // inactive) as its last argument, active for "all".
                    try {
                        if (DebugConfig.DebugFlags.isLogging()) {
                            ReminderLogger.log("init with search string:" + s);
                        }
                        // The bit filter takes precedence. Example: with no stored
                        // "listBitFilter", bitFilter is 8, so getWithBitFilter(8, s) runs whatever
                        // listFilter and dateFilter hold.
                        if (bitFilter > 0) {
                            if (DebugConfig.DebugFlags.isLogging()) {
                                ReminderLogger.log("listBitFilter:" + bitFilter);
                            }
                            reminders = (ArrayList<Reminder>) Reminder.getWithBitFilter(bitFilter, s);
                        } else if (listFilter == 0) {
                            if (dateFilter == 0) {
                                if (DebugConfig.DebugFlags.isLogging()) {
                                    ReminderLogger.log("listfilter is all and datefilter is all");
                                }
                                if (s != null && !s.isEmpty())
                                    reminders = (ArrayList<Reminder>) Reminder.getAllWithSearch(s);
                                else
                                    reminders = (ArrayList<Reminder>) Reminder.getAll(true, true);
                            } else {
                                if (s != null && !s.isEmpty())
                                    reminders = (ArrayList<Reminder>) Reminder.getDateFilteredAlarms(dateFilter, s, 1);
                                else
                                    reminders = (ArrayList<Reminder>) Reminder.getDateFilteredAlarms(dateFilter, 1);
                            }
                        } else if (listFilter == 1) {
                            if (DebugConfig.DebugFlags.isLogging()) {
                                ReminderLogger.log("listfilter is active");
                            }
                            if (dateFilter == 0) {
                                if (DebugConfig.DebugFlags.isLogging()) {
                                    ReminderLogger.log("listfilter is all and datefilter is all");
                                }
                                if (s != null && !s.isEmpty())
                                    reminders = (ArrayList<Reminder>) Reminder.getActive(s);
                                else
                                    reminders = (ArrayList<Reminder>) Reminder.getActive();
                            } else {
                                if (s != null && !s.isEmpty())
                                    reminders = (ArrayList<Reminder>) Reminder.getDateFilteredAlarms(dateFilter, s, 1);
                                else
                                    reminders = (ArrayList<Reminder>) Reminder.getDateFilteredAlarms(dateFilter, 1);
                            }
                        } else if (listFilter == 2) {
                            if (DebugConfig.DebugFlags.isLogging()) {
                                ReminderLogger.log("listfilter is inactive");
                            }
                            if (dateFilter == 0) {

                                if (DebugConfig.DebugFlags.isLogging()) {
                                    ReminderLogger.log("listfilter is all and datefilter is all");
                                }
                                if (s != null && !s.isEmpty())
                                    reminders = (ArrayList<Reminder>) Reminder.getInActive(s);
                                else
                                    reminders = (ArrayList<Reminder>) Reminder.getInActive();
                            } else {
                                if (s != null && !s.isEmpty())
                                    reminders = (ArrayList<Reminder>) Reminder.getDateFilteredAlarms(dateFilter, s, 2);
                                else
                                    reminders = (ArrayList<Reminder>) Reminder.getDateFilteredAlarms(dateFilter, 2);
                            }
                        } else if (listFilter == 3) {
                            if (DebugConfig.DebugFlags.isLogging()) {
                                ReminderLogger.log("listfilter is locations");
                            }
                            // The locations list ignores both the search text and dateFilter.
                            reminders = (ArrayList<Reminder>) Reminder.getLocations();
                        } else {
                            if (DebugConfig.DebugFlags.isLogging()) {
                                ReminderLogger.log("listfilter is none");
                            }
                            if (s != null && !s.isEmpty())
                                reminders = (ArrayList<Reminder>) Reminder.getAllWithSearch(s);
                            else
                                reminders = (ArrayList<Reminder>) Reminder.getAll(true, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.getInstance().core.logException(e);
                    }
                    // Runs on the background thread. getAlarmNames returns null when the fragment
                    // is no longer added or no reminders were loaded.
                    alarmNames = getAlarmNames();
                    try {
                        // Without a RecyclerView the background work ends here, before any
                        // large-layout handling.
                        if (recyclerView == null) {
                            if (DebugConfig.DebugFlags.isLogging()) {
                                ReminderLogger.log("lv is null:" + recyclerView);
                            }
                            return null;
                        }
                        if (reminders.size() < 1) {
                            if (DebugConfig.DebugFlags.isLogging()) {
                                ReminderLogger.log("less than 1");
                            }

                        } else {
                            if (DebugConfig.DebugFlags.isLogging()) {
                                ReminderLogger.log("isLargeLayout check for listview header text:" + largeLayout);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.getInstance().core.logException(e);
                    }
                    if (largeLayout) {
                        handleLargeLayout();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Runs on the UI thread after doInBackground has finished.
                    showResults(result);
                    super.onPostExecute(result);
                }

                public void showResults(Void result) {
                    if (DebugConfig.DebugFlags.isLogging()) {
                        ReminderLogger.log("init");
                    }
                    try {
                        // The fragment may have been detached while the query ran; then nothing is
                        // touched.
                        if (!isAdded()) {
                            return;
                        }
                        // When the activity is finishing, notifications are still refreshed and
                        // the sync still runs, but the list and the progress bar are left alone.
                        if (isActivityFinishing()) {
                            Crashlytics.getInstance().core.log("isFinishing is true should be dead");

                            updateNotifications();
                            sendRefreshEvent();
                            return;
                        }


                        // Posted to the view's queue, so the adapter swap and the data push run
                        // after the current callback returns. updateAdapter may first replace the
                        // adapter if the header setting changed. The loaded list, header value,
                        // header mode and search text are then pushed into it, and onRefresh is
                        // called.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {

                                updateAdapter();
                                ((ReminderListener) listAdapter).onRemindersLoaded(reminders);
                                ((ReminderListener) listAdapter).onItemRemoved((reminders != null && reminders.size() >= 1) ? bitFilter : 99); // 99 happens when no upcoming reminders
                                ((ReminderListener) listAdapter).onItemSelected(headerDisplay);
                                ((ReminderListener) listAdapter).showMessage(search);
                                notifyAdapterDataChanged();
                            }
                        });

                        if (alarmNames != null) {
                            if (DebugConfig.DebugFlags.isLogging()) {
                                ReminderLogger.log("alarmNames not null");
                            }
                            if (DebugConfig.DebugFlags.isLogging()) {
                                ReminderLogger.log(alarmNames);
                            }
                        }
                        try {
                            // Hidden in its own try block, so a missing progress bar does not stop
                            // the notification update and sync below.
                            progressBar.setVisibility(View.GONE);
                        } catch (Exception e) {
                            if (DebugConfig.DebugFlags.isLogging()) {
                                ReminderLogger.logError("progress dialog dismiss error");
                            }
                            e.printStackTrace();
                            Crashlytics.getInstance().core.logException(e);
                        }
                        // After each load, ReminderUtils is initialized again, reminders are
                        // synced through the edition manager and any pull-to-refresh animation is
                        // ended.
                        updateNotifications();
                        sendRefreshEvent();
                        stopRefreshAnimation();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.getInstance().core.logException(e);
                    }
                }

                @Override
                protected void onCancelled() {
                    if (DebugConfig.DebugFlags.isLogging()) {
                        ReminderLogger.log("init");
                    }
                    try {
                        // Runs only while the fragment is added. It pushes whatever reminders
                        // holds, which is the previous load unless the cancelled task had already
                        // replaced it, so the list and progress bar are restored even without new
                        // data.
                        if (isAdded()) {
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (DebugConfig.DebugFlags.isLogging()) {
                                            ReminderLogger.log("reminders:" + reminders);
                                        }
                                        if (DebugConfig.DebugFlags.isLogging()) {
                                            ReminderLogger.log("clearing reminders due to cancelled:");
                                        }

                                        updateAdapter();
                                        ((ReminderListener) listAdapter).onRemindersLoaded(reminders);
                                        ((ReminderListener) listAdapter).onItemRemoved((reminders != null && reminders.size() >= 1) ? bitFilter : 99);
                                        ((ReminderListener) listAdapter).onItemSelected(headerDisplay);
                                        ((ReminderListener) listAdapter).showMessage(search);
                                        notifyAdapterDataChanged();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Crashlytics.getInstance().core.logException(e);
                                        if (DebugConfig.DebugFlags.isLogging()) {
                                            ReminderLogger.log("error on cancelled:" + ReminderLogger.describe(e));
                                        }
                                    }
                                }
                            });

                            if (alarmNames != null) {
                                if (DebugConfig.DebugFlags.isLogging()) {
                                    ReminderLogger.log("alarmNames not null");
                                }
                                if (DebugConfig.DebugFlags.isLogging()) {
                                    ReminderLogger.log(alarmNames);
                                }
                            }
                            try {
                                progressBar.setVisibility(View.GONE);
                                super.onCancelled();
                            } catch (Exception e) {
                                if (DebugConfig.DebugFlags.isLogging()) {
                                    ReminderLogger.logError("Error in dialog dismiss");
                                }
                                e.printStackTrace();
                                Crashlytics.getInstance().core.logException(e);
                            }

                            stopRefreshAnimation();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.getInstance().core.logException(e);
                    }
                }
            };
            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("executing requery");
            }
            // AsyncTask.execute runs tasks one after another on the shared serial executor. A new
            // requery waits until the cancelled one has returned.
            requeryTask.execute(search);
        } catch (Exception e) {
            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("caught");
            }
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * Called only from showResults after the isAdded check, so getActivity is expected to be
     * non-null here.
     */
    boolean isActivityFinishing() {
        if (DebugConfig.DebugFlags.isVerbose()) {
            ReminderLogger.log("init");
        }
        return AudioReminderFragment.this.getActivity().isFinishing();
    }

    /**
     * The application context must be an AudioReminderApplication for the cast to work. Any
     * failure, including a failing cast, is logged and ignored.
     */
    void sendRefreshEvent() {
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("init");
        }
        try {
            ((AudioReminderApplication) getActivity().getApplicationContext()).getEditionManager().syncReminders(Integer.valueOf(1));
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * Finishes the circle animation only when a pull-to-refresh started this load. The flag is
     * cleared at once, and finishRefreshing runs 1000 ms later on the refresh view's queue.
     */
    void stopRefreshAnimation() {
        if (DebugConfig.DebugFlags.isVerbose()) {
            ReminderLogger.log("init");
        }
        try {
            if (isRefreshing) {
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("isRefreshing is true");
                }
                isRefreshing = false;
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // ends the refresh animation
                        refreshLayout.finishRefreshing();
                    }
                }, 1000);
            } else {
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("isRefreshing is false");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * Does nothing before the first adapter exists. onRefresh is defined by the ReminderListener
     * interface that both adapters implement.
     */
    void notifyAdapterDataChanged() {
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("init");
        }
        try {
            if (listAdapter != null) {
                ((ReminderListener) listAdapter).onRefresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * Collects the distinct reminder names, with a blank name replaced by the untitled string, and
     * sorts them with the default locale's Collator. Example: names Milk, null, call and Milk give
     * three entries. call sorts before Milk under Collator, although plain String ordering would
     * put uppercase first, and the untitled string is placed by the same rule. Any exception gives
     * null.
     */
    String[] getAlarmNames() {
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("init");
        }
        if (!AudioReminderFragment.this.isAdded()) {
            return null;
        }
        if (reminders == null) {
            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("alarms is null");
            }
            return null;
        }

        String[] namesA = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("getAlarmNames:");

            String untitled = getString(R.string.untitled);
            HashSet<String> names = new HashSet<>();
            for (Reminder reminder : reminders) {
                String name = reminder.name;

                if (ReminderUtils.isNullOrEmpty(name)) {
                    name = untitled;
                }
                names.add(name);
                sb.append(name).append(',');
            }

            namesA = new String[names.size()];
            namesA = names.toArray(namesA);
            Arrays.sort(namesA, Collator.getInstance());
            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log(sb.toString());
            }

            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("from namesA:" + namesA);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.logError("error on getAlarmNames:" + e.getMessage());
            }
            namesA = null;
        }
        return namesA;
    }

    /**
     * A configuration change requeries the list and rebuilds the ad banner.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("onConfigurationChanged init");
        }
        super.onConfigurationChanged(newConfig);
        refreshList();
        refreshAds();
    }

    /**
     * disableAds(false) releases the handler and sets it to null, so the following
     * enableAds(false) builds a new banner. Passing false keeps both calls from writing
     * preferences.
     */
    private void refreshAds() {
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("init");
        }
        if (showAds) {
            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("about to enable");
            }
            try {
                disableAds(false);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("destroy ad failure");
                }
            }
            try {
                enableAds(false);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("create ad failure");
                }
            }


            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("enableAds done");
            }
        } else {
            // nothing to do
            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("ads not enabled nothing to do");
            }
        }
    }

    /**
     * onActivityResult handles the results of the record, location, popup and recording screens.
     *
     * @param requestCode int
     * @param resultCode  int
     * @param data        intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("onActivityResult and requestCode:" + requestCode);
            }
            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("resultCode=" + resultCode);
            }
            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("data=" + data);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.logError("Error in onActivityResult" + e.getMessage());
            }
        }
        // A result without an Intent is ignored entirely, including a -4001 failure that sends no
        // data.
        if (data == null) {
            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("data is null returning");
            }
            return;
        }
        try {


            Bundle extras = data.getExtras();
            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("extras=" + extras);
            }
            // A record screen that finished OK with an "aid" extra only triggers a notification
            // refresh. The list itself is requeried by onResume.
            if (extras != null && extras.containsKey("aid") && requestCode == 6 && resultCode == Activity.RESULT_OK) {
                long aid = extras.getLong("aid");
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("is from appends with extras aid:" + aid);
                }
                updateNotifications();

            }

            // A location result is only looked up and logged.
            if (extras != null && extras.containsKey("locationID") && requestCode == 151 && resultCode == Activity.RESULT_OK) {

                long lid = extras.getLong("locationID");
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("is from locations with extras lid:" + lid + " and OK");
                }

                if (lid > 0) {
                    Locations l = Locations.getWithID(lid);

                    if (DebugConfig.DebugFlags.isLogging()) {
                        ReminderLogger.log("l:" + l);
                    }
                    if (l != null) {
                        if (DebugConfig.DebugFlags.isLogging()) {
                            ReminderLogger.log("location exists");
                        }

                    } else {
                        if (DebugConfig.DebugFlags.isLogging()) {
                            ReminderLogger.log("location is null");
                        }
                    }
                }
            }

            // Result code 300 with a positive "rid" opens RecordActivity to edit that reminder,
            // whatever request code produced it.
            if (extras != null && extras.containsKey("rid") && resultCode == 300) {
                long rid = extras.getLong("rid");
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("is from alarm popup with extras rid:" + rid + " and result is edit");
                }
                if (rid > 0) {
                    // This is an edit so jump to the new record activity
                    Intent editIntent = new Intent(super.getActivity().getApplicationContext(), RecordActivity.class);
                    editIntent.putExtra("rid", rid);
                    startActivityForResult(editIntent, 6);
                }
            }

            // Request 153 is the quick recording screen. OK creates and schedules a reminder from
            // the returned file. -4001 shows the returned error text in a Snackbar, and only when
            // there is one.
            if (extras != null && requestCode == 153) {
                if (resultCode == Activity.RESULT_OK) {
                    if (DebugConfig.DebugFlags.isLogging()) {
                        ReminderLogger.log("recording activity result is ok");
                    }
                    long rid = data.getLongExtra("rid", 0);
                    String fileCreated = data.getStringExtra("fileName");
                    // rid defaults to 0 and is only logged by createQuickReminder, which builds a
                    // fresh Reminder.
                    createQuickReminder(rid, fileCreated);

                } else if (resultCode == -4001) {
                    String err = data.getStringExtra("error");
                    if (DebugConfig.DebugFlags.isLogging()) {
                        ReminderLogger.log("recording activity result is failure with reason:" + err);
                    }

                    if (err != null) {
                        Snackbar.make(coordinatorLayout, err, Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * createQuickReminder creates and schedules a reminder for a quick recording, using the
     * quick amount, unit and name from the settings.
     *
     * @param rid      Long the reminderId returned by the recording screen
     * @param theAudio String the file of the new recording
     */
    private void createQuickReminder(long rid, String theAudio) {
        try {


            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("init with rid:" + rid + " theFile:" + theAudio);
            }
            currentReminder = new RecordedReminder(new Reminder());
            // The extension is taken from the file name returned by the recording screen and
            // reused for the moved file and its ReminderFile row.
            currentReminder.fileExt = ReminderUtils.getFileExtension(theAudio);

            SharedPreferences settings = super.getActivity().getSharedPreferences("AudioReminderPrefs", Context.MODE_MULTI_PROCESS);
            // Amount and unit default to integer resources, and the name defaults to the untitled
            // string.
            int time = settings.getInt("settings_quick_amount", getResources().getInteger(R.integer.default_quick_amount));
            int unit = settings.getInt("settings_quick_unit", getResources().getInteger(R.integer.default_quick_unit));
            currentReminder.reminder.name = settings.getString("settings_quick_name", getString(R.string.untitled));
            long theTime = 0;
            // Unit 0 means minutes, 1 hours and 2 days. Any other unit leaves theTime at 0, so the
            // reminder is due immediately.
            if (unit == 0) {
                // if reminder is 30 minutes theTime gets 30 * 60 * 1000
                theTime = DateUtils.MINUTE_IN_MILLIS * time;
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.logInfo(time + " minutes is: " + theTime);
                }
            } else if (unit == 1) {
                // if reminder is 2 hours theTime gets 2 * 60 * 60 * 1000
                theTime = DateUtils.HOUR_IN_MILLIS * time;
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.logInfo(time + " hours is: " + theTime);
                }
            } else if (unit == 2) {
                // if reminder is 10 days theTime gets 10 * 24 * 60 * 60 * 1000
                theTime = DateUtils.DAY_IN_MILLIS * time;
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.logInfo(time + " days is: " + theTime);
                }
            }

            // create reminder
            currentReminder.reminder.time = new Date(System.currentTimeMillis() + theTime);
            currentReminder.reminder.active = true;

            if (DebugConfig.DebugFlags.isDevBuild() && DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("pre reminder save currentReminder:" + currentReminder);
            }
            // Saved before the file work because the new path is built from the id that saving
            // assigns.
            currentReminder.reminder.save();

            // Move the file to a folder named for the reminder
            String newFile = ReminderUtils.getRecordingPathWithExtension(
                    currentReminder.reminder.getId().longValue(), currentReminder.fileExt);
            try {

                // oldFile, the id-0 path with the same extension, is only logged. moveReminderFile
                // works from the reminder and the extension.
                String oldFile = ReminderUtils.getRecordingPathWithExtension(
                        0L, currentReminder.fileExt);
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.logInfo("moving oldFile:" + oldFile + " to newFile:" + newFile);
                }
                ReminderUtils.moveReminderFile(currentReminder.reminder, currentReminder.fileExt);

                // fileName is set only when the move did not throw.
                currentReminder.fileName = newFile;
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }

            try {
                // The ReminderFile row is written in a separate try, so it points at newFile even
                // when the move above failed. An existing row is updated in place, so no second
                // row is created.
                ReminderFile reminderFile = ReminderFile.get(currentReminder.reminder);
                if (reminderFile == null) {
                    reminderFile = new ReminderFile(currentReminder.reminder, newFile, currentReminder.fileExt);
                } else {
                    reminderFile.fileLocation = newFile;
                    reminderFile.fileExt = currentReminder.fileExt;
                }
                reminderFile.save();
                if (DebugConfig.DebugFlags.isDevBuild() && DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("reminderFile saved:" + reminderFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }
            // create options with defaults
            try {
                // findOrCreate returns the existing options or defaults, and saving persists them
                // either way.
                ReminderOptions options = ReminderOptions.findOrCreate(super.getActivity(), currentReminder.reminder);
                options.save();
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }
            // set the alarm
            boolean schedule = currentReminder.reminder.scheduleReminder(super.getActivity());

            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.logInfo("scheduled:" + schedule);
            }

            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("done with quick reminder");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }

    }

    /**
     * onCreateOptionsMenu.
     *
     * @param menu     Menu
     * @param inflater MenuInflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Stored so that showMenuGroup, which onResume also calls, can reach the menu.
        optionsMenu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.main_menu, menu);

        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("init");
        }
        ReminderUtils.trackScreen(super.getActivity(), "AudioReminderFragment");

        showMenuGroup();
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("search menu item");
        }
        MenuItem searchItem = menu.findItem(R.id.menu_search);

        // The search view gets the activity's searchable info. onCreateView reads an ACTION_SEARCH
        // intent, if one launched the activity, as the first query.
        SearchManager searchManager = (SearchManager) super.getActivity().getSystemService(Context.SEARCH_SERVICE);

        searchView = null;

        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("searchItem:" + searchItem);
        }
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("searchView:" + searchView);
            }
        }


        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(super.getActivity().getComponentName()));
            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("searchView:" + searchView);
            }
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String s) {
                    if (DebugConfig.DebugFlags.isLogging()) {
                        ReminderLogger.log("init with s:" + s);
                    }
                    // An empty text becomes null so the queries fall back to their unfiltered
                    // forms. Returning true from submit marks the query as handled, so the
                    // SearchView launches no search intent.
                    if (s.isEmpty()) {
                        searchQuery = null;
                    } else {
                        searchQuery = s;
                    }
                    requeryReminders(searchQuery);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    if (DebugConfig.DebugFlags.isLogging()) {
                        ReminderLogger.log("init with s:" + s);
                    }
                    // Every keystroke starts a new requery, and each one cancels the one before
                    // it.
                    if (s.isEmpty()) {
                        searchQuery = null;
                    } else {
                        searchQuery = s;
                    }
                    requeryReminders(searchQuery);
                    return false;
                }
            });
        }

    }

    /***
     * showMenuGroup makes menu visible.
     */
    private void showMenuGroup() {
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("init");
        }
        if (optionsMenu == null) {
            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("menu is null");
            }
        } else {
            optionsMenu.setGroupVisible(R.id.main_menu_group, true);
        }
    }

    /**
     * onOptionsItemSelected.
     *
     * @param item MenuItem
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("init");
        }

        // Item 205 and the search item both call isSearchOption, which only logs. Other items go
        // to super. The method returns true for every item.
        switch (item.getItemId()) {
            case 205:
            case R.id.menu_search:
                isSearchOption();
                break;
            default:
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("failure of some sort returning super:");
                }

                super.onOptionsItemSelected(item);

                break;
        }
        boolean ret = true;

        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("ret:" + ret);
        }
        return ret;
    }

    public static boolean isSearchOption() {
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("init");
        }
        return true;
    }

    /**
     * handleBackPressed closes an open search or fab menu.
     *
     * @return boolean true when nothing was closed here
     */
    public boolean handleBackPressed() {
        // Closes the open search first, otherwise an open floating menu. It returns true only when
        // neither was open, or when an exception occurred, which tells the caller to handle back
        // itself.
        boolean ret = false;
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("init");
        }
        try {
            if (searchView != null && !searchView.isIconified()) {
                closeSearchView();
            } else if (menuFab.isOpened()) {
                menuFab.close(true);
            } else {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
            ret = true;
        }
        return ret;
    }

    /**
     * newInstance for fragment creation pattern.
     *
     * @param position Integer
     * @param caller   String
     * @return AudioReminderFragment
     */
    public static AudioReminderFragment newInstance(Integer position, String caller) {
        // position is unboxed by putInt, so a null position throws a NullPointerException.
        AudioReminderFragment fragment = new AudioReminderFragment();
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("init with position:" + position + " caller:" + caller);
        }
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putString(ARG_CALLER, caller);
        fragment.setArguments(args);
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("logBundle:" + ReminderUtils.bundleToString(args));
        }
        return fragment;
    }

    /**
     * onCreate reads the position and caller arguments.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // enable menu items
        setHasOptionsMenu(true);
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("init");
        }
        if (getArguments() != null) {
            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("has arguments");
            }
            try {
                // getInt gives 0 when the argument is absent.
                mPosition = getArguments().getInt(ARG_POSITION);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }
            try {
                mCaller = getArguments().getString(ARG_CALLER, null);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }

            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("mPosition:" + mPosition + " mCaller:" + mCaller);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("AudioReminderFragment onCreateView init with container:" + container + " savedInstanceState:" + savedInstanceState);
        }
        appContext = super.getActivity().getApplicationContext();
        // Preferences are loaded before initAds because initAds checks showAds.
        loadPreferences();
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_audioreminder,
                container, false);
        this.container = container;
        bindViews();
        initAds();

        largeLayout = false;
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("isLargeLayout check for refreshHandler:" + largeLayout);
        }

        if (largeLayout) {
            handleLargeLayout();
        }
        try {
            Intent intent = super.getActivity().getIntent();
            if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                String query = intent.getStringExtra(SearchManager.QUERY);
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("query:" + query);
                }
                // A search that launched the activity becomes the query used by the first requery
                // in onActivityCreated.
                searchQuery = query;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
        return rootLayout;
    }

    private void initAds() {
        if (DebugConfig.DebugFlags.isVerbose()) {
            ReminderLogger.log("init");
        }
        if (showAds) {
            try {
                enableAds(false);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("ad failure");
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        setRetainInstance(false);
        // The RecyclerView and adapter are set up before the first requery; otherwise the
        // background load would find no view and stop early.
        setupRecyclerView(true);
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("isLargeLayout check for listview header:" + largeLayout);
        }
        searchBar = rootLayout.findViewById(R.id.search_bar);
        requeryReminders(searchQuery);
        // Used only in the log line below.
        String tempTheAudio = theAudio != null && !theAudio.equals("") ? theAudio : "false";
        refreshInterval = DateUtils.HOUR_IN_MILLIS;
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("onCreate post theAudio init with theAudio:" + tempTheAudio);
        }

        // Non-null saved state means the fragment is being recreated. The activity extras decide
        // first: none shows the prompts, autoRecord sets the dialog skip, and a non-zero position
        // calls handleArguments. The arguments and then the saved caller can call handleArguments
        // again, and each call requeries.
        if (savedState != null) {
            Bundle bundle = super.getActivity().getIntent().getExtras();
            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("logBundle:" + ReminderUtils.bundleToString(bundle));
            }
            if (bundle == null) {
                // Dialog Checks
                showRatePrompt();

            } else {
                // a position other than 0 means the fragment is loaded from a callback
                try {
                    // Only the skip settings are read from the autoRecord extras here; no
                    // recording is started.
                    if (bundle.getBoolean("autoRecord", false)) {
                        if (DebugConfig.DebugFlags.isLogging()) {
                            ReminderLogger.log("autoRecord starting");
                        }
                        skipDialogs = bundle.getBoolean("skipDialogs", false);
                        skipDialogTime = bundle.getLong("skipDialogTime", 0);
                    } else if (bundle.getInt(ARG_POSITION, 0) != 0) {
                        if (DebugConfig.DebugFlags.isLogging()) {
                            ReminderLogger.log("bundle arg_position is not 0:" + bundle.getInt(ARG_POSITION));
                        }
                        handleArguments(bundle.getInt(ARG_POSITION), bundle.getString(ARG_CALLER, null));
                    } else {
                        if (DebugConfig.DebugFlags.isLogging()) {
                            ReminderLogger.log("started");
                        }

                        // Dialog Checks
                        showRatePrompt();

                    }
                } catch (Exception e) {
                    if (DebugConfig.DebugFlags.isLogging()) {
                        ReminderLogger.log("Exception in autoRecord");
                    }
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                    // Dialog Checks
                    showRatePrompt();
                }
            }
            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("checking for arguments");
            }
            if (getArguments() != null) {
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("has arguments");
                }
                mPosition = getArguments().getInt(ARG_POSITION);
                mCaller = getArguments().getString(ARG_CALLER, null);

                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("mPosition:" + mPosition + " mCaller:" + mCaller);
                }
                handleArguments(mPosition, mCaller);
            } else {
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("has no arguments");
                }
            }
            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("checking for savedBundleState");
            }
            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("has arguments");
            }
            // onSaveInstanceState adds nothing to the bundle, so this branch runs only when the
            // saved state carries a caller from elsewhere.
            if (savedState.getString(ARG_CALLER, null) != null) {
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("savedInstanceState ARG_CALLER:" + savedState.getString(ARG_CALLER, null));
                }
                mPosition = savedState.getInt(ARG_POSITION, 0);
                mCaller = savedState.getString(ARG_CALLER, null);

                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("mPosition:" + mPosition + " mCaller:" + mCaller);
                }
                handleArguments(mPosition, mCaller);
            } else {
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("has no arguments");
                }
            }
        } else {
            // Dialog Checks
            showRatePrompt();

            Bundle bundle = super.getActivity().getIntent().getExtras();

            try {
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("bundle:" + bundle);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }

            try {
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("intent:" + super.getActivity().getIntent());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }

            try {
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("action:" + super.getActivity().getIntent().getAction());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }

            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("running checkWidgetRecord with bundle:" + bundle);
            }

            checkWidgetRecord(bundle);
        }
        printTables();
    }

    /**
     * The body only logs. The annotation asks for the four permissions each time onResume calls
     * this.
     */
    @AskPermission({
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    })
    private void checkPermissions() {
        // with permission
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("permissions accepted");
        }
    }

    /**
     * checkWidgetRecord opens the record screen for a widget record or an edit action.
     *
     * @param bundle Bundle
     */
    private void checkWidgetRecord(Bundle bundle) {
        // Starts at -2 so that a null bundle matches neither branch below; -1 is what getLong
        // returns when the extra is missing. Example: widgetRecord 0 opens RecordActivity with rid
        // 0 and isEdit true, and 42 opens it for reminder 42.
        Long widgetRecord = -2L;
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("init with bundle:" + bundle);
        }
        try {
            if (bundle != null) {
                widgetRecord = bundle.getLong("widgetRecord", -1);
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("bundle.getLong(widgetRecord):" + widgetRecord);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            Crashlytics.getInstance().core.logException(e1);
        }
        try {
            // -1 is the default when the extra is missing
            if (widgetRecord >= 0) {
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("widgetRecord exists");
                }
                if (widgetRecord == 0) {
                    if (DebugConfig.DebugFlags.isLogging()) {
                        ReminderLogger.log("widgetRecord is 0");
                    }
                } else {
                    if (DebugConfig.DebugFlags.isLogging()) {
                        ReminderLogger.log("widgetRecord is not 0 so returning reminder with id:" + widgetRecord);
                    }
                }
                Intent editIntent = new Intent(super.getActivity().getApplicationContext(), RecordActivity.class);
                editIntent.putExtra("rid", widgetRecord.longValue());
                editIntent.putExtra("isEdit", true);
                startActivityForResult(editIntent, 6);
                // The request is used up, so a later resume doesn't open the record screen again.
                super.getActivity().getIntent().replaceExtras((Bundle) null);
            } else {
                // Without a widget request, an edit action on the activity intent opens the editor
                // for the "rid" extra. With a null bundle, getLong throws, the exception is
                // logged, and rid stays -2, so nothing opens.
                if ("com.example.audioreminderpro.actions.edit".equals(super.getActivity().getIntent().getAction())) {
                    if (DebugConfig.DebugFlags.isLogging()) {
                        ReminderLogger.log("is edit");
                    }
                    Long rid = -2L;
                    try {
                        rid = bundle.getLong("rid", -1);
                        if (DebugConfig.DebugFlags.isLogging()) {
                            ReminderLogger.log("bundle.getLong(rid):" + rid);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        Crashlytics.getInstance().core.logException(e1);
                    }
                    try {
                        // -1 is the default when the extra is missing
                        if (rid >= 0) {
                            if (DebugConfig.DebugFlags.isLogging()) {
                                ReminderLogger.log("editID exists");
                            }
                            if (rid == 0) {
                                if (DebugConfig.DebugFlags.isLogging()) {
                                    ReminderLogger.log("editID is 0");
                                }
                            } else {
                                // This is an edit so jump to the new record activity
                                if (DebugConfig.DebugFlags.isLogging()) {
                                    ReminderLogger.log("editID is not 0 so returning reminder with id:" + rid);
                                }
                            }
                            Intent editIntent = new Intent(super.getActivity().getApplicationContext(), RecordActivity.class);
                            editIntent.putExtra("rid", rid.longValue());
                            editIntent.putExtra("isEdit", true);
                            startActivityForResult(editIntent, 6);
                            // The request is used up, so a later resume doesn't open the record screen again.
                            super.getActivity().getIntent().replaceExtras((Bundle) null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.getInstance().core.logException(e);
                    }
                } else {
                    if (DebugConfig.DebugFlags.isLogging()) {
                        ReminderLogger.log("not widgetRecord");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    private void setupRecyclerView(boolean showProgress) {


        // Set up the RecyclerView
        recyclerView = (RecyclerView) rootLayout.findViewById(R.id.recyclerview);

        refreshLayout = (CircleRefreshLayout) rootLayout.findViewById(R.id.refresh_layout);
        // Pulling to refresh sets isRefreshing and requeries. stopRefreshAnimation ends the circle
        // after the load, and completeRefresh clears the flag again.
        refreshLayout.setOnRefreshListener(
                new CircleRefreshLayout.OnCircleRefreshListener() {
                    // refresh started
                    @Override
                    public void refreshing() {
                        if (DebugConfig.DebugFlags.isVerbose()) {
                            ReminderLogger.log("refreshing init");
                        }
                        isRefreshing = true;
                        refreshList();
                    }

                    // refresh completed
                    @Override
                    public void completeRefresh() {
                        if (DebugConfig.DebugFlags.isVerbose()) {
                            ReminderLogger.log("completeRefresh init");
                        }
                        isRefreshing = false;
                    }
                });

        recyclerView.setHasFixedSize(false);


        // Two vertical columns. With GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS, the layout manager may
        // move items between columns to close gaps left by items of different heights.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.getLayoutManager().onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // On the first call reminders may still be null. The adapter is then built with no list
        // and the header value 99.
        updateAdapter();

        recyclerView.setBackgroundResource(R.drawable.rounded_gradient);
        // The adapter's onRefresh is called right away; onActivityCreated passes true.
        if (showProgress) {
            notifyAdapterDataChanged();
        }
    }

    void updateAdapter() {
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("checking mHeaderDisplay:" + headerDisplay);
        }
        boolean isNew = listAdapter == null;

        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("isAdapterNull:" + isNew);
        }

        // Example: headerDisplay 1, lastHeaderDisplay 1 and an existing adapter returns at once.
        // headerDisplay 0 with lastHeaderDisplay 1 builds a plain ReminderAdapter and swaps it in.
        if (headerDisplay == lastHeaderDisplay) {
            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("mHeaderDisplay is same lastValue");
            }
            if (listAdapter != null) {
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("la not null. returning");
                }
                return;
            } else {
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("la is null. building anyways");
                }
            }
        } else {
            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("mHeaderDisplay:" + headerDisplay + " not lastValue:" + lastHeaderDisplay);
            }
        }

        // Both adapter types get the same arguments. The header value is bitFilter when reminders
        // are loaded and 99 otherwise.
        if (headerDisplay > 0) {
            listAdapter = new HeaderReminderAdapter(
                    super.getActivity(),
                    reminders,
                    reminderActionListener, (reminders != null && reminders.size() >= 1) ? bitFilter : 99, headerDisplay, searchQuery, layoutManager);
        } else {
            listAdapter = new ReminderAdapter(
                    super.getActivity(),
                    reminders,
                    reminderActionListener, (reminders != null && reminders.size() >= 1) ? bitFilter : 99, headerDisplay, searchQuery, layoutManager);
        }
        lastHeaderDisplay = headerDisplay;
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("created la:" + listAdapter);
        }

        // The first adapter is attached with setAdapter. Later ones use swapAdapter with false,
        // which leaves the existing item views for RecyclerView to reuse or animate instead of
        // recycling them all at once.
        if (isNew) {
            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("setting adapter");
            }
            recyclerView.setAdapter(listAdapter);
        } else {
            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("swapping adapter");
            }
            recyclerView.swapAdapter(listAdapter, false);
        }
    }

    /**
     * handleArguments reloads the bit filter and refreshes the list for an empty or "BIT" caller.
     *
     * @param position int
     * @param caller   String
     */
    public void handleArguments(int position, String caller) {
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("init with pos:" + position + " and caller:" + caller);
        }
        // A null, empty or "BIT" caller reloads the bit filter and requeries. Any other caller
        // changes nothing.
        if (caller == null || caller.isEmpty() || caller.equals("BIT")) {
            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("caller is null returning bit all");
            }
            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("caller is bit");
            }
            loadBitFilter();

            refreshList();

            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("done with bit");
            }

        } else if (caller.equals("BIT")) {
            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("caller is bit");
            }
            loadBitFilter();

            refreshList();

            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("done with bit");
            }

        }
    }

    /**
     * loadBitFilter reads the list bit filter from the SharedPreferences.
     */
    private void loadBitFilter() {

        SharedPreferences settings = super.getActivity().getSharedPreferences("AudioReminderPrefs", Context.MODE_MULTI_PROCESS);

        // The default of 8 matches the one loadPreferences uses.
        bitFilter = settings.getInt("listBitFilter", 8);
    }

    /**
     * Only the superclass state is saved; no position or caller is added.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("init with outState:" + outState);
        }
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("init with activity:" + activity);
        }
        super.onAttach(activity);

        try {
            // The host activity must implement the interface. Otherwise a new ClassCastException
            // with a readable message is thrown, and attaching fails.
            this.interactionListener = (OnRecordFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            Crashlytics.getInstance().core.logException(e);
            throw new ClassCastException(activity
                    + " must implement OnRecordFragmentInteractionListener");
        }

    }

    @Override
    public void onDetach() {
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("init");
        }
        super.onDetach();

        interactionListener = null;
    }

    /**
     * onClick method.
     *
     * @param view View
     */
    @Override
    public void onClick(View view) {
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("init with view:" + view);
        }

        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("checking buttonsEnabled:" + buttonsEnabled);
        }

        // Each floating button closes the menu without animation before acting. A click on the
        // menu button itself does nothing. snackbar_action is the undo button of the cancel
        // Snackbar.
        switch (view.getId()) {
            case R.id.fabRecordAdvanced:
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("fabRecordAdvanced");
                }
                menuFab.close(false);

                if (buttonsEnabled) {
                    showRecordActivity(TYPE_ADVANCED);
                } else {
                    showPermissionSnackbar();
                }
                break;
            case R.id.fabRecordSchedule:
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("fabRecordSchedule");
                }
                menuFab.close(false);
                if (buttonsEnabled) {
                    showRecordActivity(TYPE_SCHEDULE);
                } else {
                    showPermissionSnackbar();
                }
                break;
            case R.id.fabRecordInterval:
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("fabRecordInterval");
                }
                menuFab.close(false);
                if (buttonsEnabled) {
                    showRecordActivity(TYPE_INTERVAL);
                } else {
                    showPermissionSnackbar();
                }
                break;
            case R.id.fabRecordQuick:
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("fabRecordQuick");
                }
                menuFab.close(false);
                if (buttonsEnabled) {
                    showQuickRecord();
                } else {
                    showPermissionSnackbar();
                }
                break;
            case R.id.fabRecord:
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("fabRecord");
                }
                break;
            case R.id.btnRecord:
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("Start Recording");
                }
                if (buttonsEnabled) {
                    showRecordActivity(TYPE_ADVANCED);
                } else {
                    showPermissionSnackbar();
                }
                break;
            case R.id.snackbar_action:
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("is snackbar action");
                }
                try {
                    // Sets the active flag of the reminder cancelled last back to true, saves it
                    // and arms its alarm or geofence again.
                    if (previousReminder != null) {
                        previousReminder.reminder.active = true;
                        previousReminder.reminder.save();
                        // A location reminder gets its geofence saved and armed again; any other
                        // reminder is scheduled again. If no geofence row is found, the exception
                        // is logged and the undo ends there.
                        if (previousReminder.reminder.isLocation()) {
                            Geofences.getWithReminder(previousReminder.reminder).saveAndFence(getActivity());
                        } else {
                            previousReminder.reminder.scheduleReminder(getActivity());
                        }
                        ReminderUtils.sendWidgetUpdateBroadcast(getActivity());
                        refreshList();
                    } else {
                        if (DebugConfig.DebugFlags.isLogging()) {
                            ReminderLogger.logWarning("previousReminder is null");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }
                break;
            default:
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("default");
                }
                break;
        }
    }

    /**
     * showPermissionSnackbar tells that recording needs permissions and links to the app settings.
     */
    private void showPermissionSnackbar() {
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("init");
        }
        // The action opens this app's system settings page, where the permissions can be granted.
        Snackbar
                .make(coordinatorLayout, R.string.permissions_recording_and_storage_are_required_to_create_audio_reminders, Snackbar.LENGTH_LONG)
                .setAction(R.string.settings, new SettingsClickListener(this))
                .show();
    }

    /**
     * closeFabMenu closes the fab menu.
     *
     * @return boolean always false
     */
    public boolean closeFabMenu() {
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("init");
        }
        // Closes the menu with animation.
        menuFab.close(true);
        return false;
    }

    /**
     * showRatePrompt prompts user to rate app.
     */
    private void showRatePrompt() {
        // Runs only when the rate resource is true. The rate check runs unless "dontshowagain" is
        // set. Promotions are checked unless both the invite flag and the share flag are set;
        // example: invite suppressed but share not still calls checkPromotions.
        if (getResources().getBoolean(R.bool.app_provider_rate)) {

            //preferences
            SharedPreferences preferences = super.getActivity().getSharedPreferences("AudioReminderPrefs", Context.MODE_MULTI_PROCESS);

            boolean shouldHide = preferences.getBoolean("dontshowagain", false);
            if (!shouldHide) {
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("app_launched dontshowagain is false");
                }
                RatePrompt.checkRatePrompt(super.getActivity());

            } else {
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("app_launched dontshowagain is true");
                }
            }

            // We check to see if the promotions are disabled and if not active spawn off the check

            shouldHide = preferences.getBoolean("promote_dontshowagain_invite", false);
            boolean dontShowShare = preferences.getBoolean("promote_dontshowagain_share", false);
            if (shouldHide && dontShowShare) {
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("not showing any invites or shares");
                }
            } else {
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("apppromote init");
                }
                InvitePromo.checkPromotions(super.getActivity());

            }
        }
    }

    private void enableAds(boolean enableDb) {

        try {
            // A banner that already exists is only resumed, so calling this on every onResume does
            // not add a second ad view.
            if (adViewHandler != null) {
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("adViewHandler already exists. returning");
                }
                if (adViewHandler.getAdView() != null)
                    adViewHandler.getAdView().resume();
                resumeAdView();
            } else {

                adViewHandler = new AdBannerController(super.getActivity().getApplicationContext(), getString(R.string.admob_banner_reminders_bottom));
                // When the controller reports a height below 1, a fixed 100 is used instead, so
                // the record button is never left under the banner.
                int buttonMarginBottom = adViewHandler.getAdHeight();

                if (buttonMarginBottom < 1) {
                    if (DebugConfig.DebugFlags.isLogging()) {
                        ReminderLogger.logWarning("buttonMarginBottom height is less than 1 changing to 90");
                    }
                    buttonMarginBottom = 100;
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recordButton.getLayoutParams();
                params.bottomMargin = buttonMarginBottom;
                recordButton.requestLayout();
                // The banner is added to rootLayout, and disableAds removes it from there again.
                rootLayout.addView(adViewHandler.getAdView());
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("adViewCont after requestLayout");
                }
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("adView :" + ReminderUtils.describeViewMeasurements(adViewHandler.getAdView()));
                }

                // Every call in this code passes false, so the income preference is not written
                // here.
                if (enableDb) {
                    SharedPreferences settings = super.getActivity().getSharedPreferences("AudioReminderPrefs", Context.MODE_MULTI_PROCESS);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("settings_my_income", true);
                    editor.commit();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * Only logs.
     */
    private void resumeAdView() {
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("init");
        }
    }

    /**
     * disableAds removes the ad view, releases it and resets the record button margin.
     */
    private void disableAds(boolean enableDb) {

        try {
            if (adViewHandler != null) {
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("destroying adViewHandler");
                }
                // The view is removed before release, and the handler is set to null even when it
                // was already null.
                rootLayout.removeView(adViewHandler.getAdView());
                adViewHandler.release();
            } else {
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("adViewHandler is null");
                }
            }
            adViewHandler = null;
            // 3 dp is converted to pixels and truncated to int. Example: density 2.0 gives 6 px,
            // and density 1.5 gives 4.5, which is stored as 4.
            int rpxValue = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 3, getResources()
                            .getDisplayMetrics());

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recordButton.getLayoutParams();
            params.bottomMargin = rpxValue;
            recordButton.requestLayout();

            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("requestLayout on btnRecord");
            }
            // Every call in this code passes false.
            if (enableDb) {
                SharedPreferences settings = super.getActivity().getSharedPreferences("AudioReminderPrefs", Context.MODE_MULTI_PROCESS);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("showAds", false);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * handleLargeLayout is disabled and only logs.
     */
    static void handleLargeLayout() {
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("handleLargeLayout is disabled");
        }
    }

    @Override
    public void onDestroyView() {
        // The static adapter is cleared so the next view builds a fresh one. setAdapter(null)
        // detaches the old adapter from this RecyclerView.
        listAdapter = null;
        recyclerView.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("onDestroy init");
        }
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("onDestroy UNregistering localBroadcastManager mMessageReceiver for intent: AlarmReminder-Receiver");
        }

        // The adapter is told to cancel and the ad is destroyed before the superclass call. Each
        // step runs only when its object exists.
        LocalBroadcastManager.getInstance(super.getActivity()).unregisterReceiver(messageReceiver);
        if (listAdapter != null)
            ((ReminderListener) listAdapter).onCancel();
        try {
            if (adViewHandler != null) adViewHandler.destroy();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
        super.onDestroy();
    }

    /**
     * loadPreferences from sharedprefeferences.
     */
    private void loadPreferences() {

        // Reads the playback, list and ad preferences. listFilter defaults to 0 here (all
        // reminders), while the field's initial value is 1.
        SharedPreferences settings = super.getActivity().getSharedPreferences("AudioReminderPrefs", Context.MODE_MULTI_PROCESS);
        recordLength = settings.getInt("settings_record_length", 30000);
        repeatInterval = settings.getLong("repeatInterval", 0L);
        popupRepeat = settings.getInt("settings_popup_repeat", 15000);
        popupTimeout = settings.getInt("settings_popup_timeout", 600000);

        listFilter = settings.getInt("listFilter", 0);
        bitFilter = settings.getInt("listBitFilter", 8);
        dateFilter = settings.getInt("dateFilter", 0);
        showAds = settings.getBoolean("settings_my_income", true);
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("myincome:" + showAds);
        }
        recordingAutoplay = settings.getBoolean("settings_recording_autoplay", true);

        // Example: a stored false gives headerDisplay 0. lastHeaderDisplay is set to match, so the
        // next updateAdapter rebuilds only when there is no adapter yet.
        headerDisplay = settings.getBoolean("settings_reminder_list_headers", true) ? 1 : 0;
        lastHeaderDisplay = headerDisplay;
    }

    /**
     * onResume reloads the preferences, registers the receiver and requeries the list.
     */
    @Override
    public void onResume() {
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("onResume init");
        }
        super.onResume();
        loadPreferences();

        // enable menu items
        setHasOptionsMenu(true);
        showMenuGroup();

        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("registering localBroadcastManager mMessageReceiver for intent: AlarmReminder-Receiver");
        }

        // Registered on the activity for the popup action and the refresh action, and unregistered
        // again in onPause.
        IntentFilter iFilter = new IntentFilter("com.bravonor.audioreminderpro.activities.AlarmPopup");
        iFilter.addAction("com.bravonor.audioreminderpro.actions.refresh");
        try {
            super.getActivity().registerReceiver(messageReceiver, iFilter);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }

        Bundle bundle;

        try {
            bundle = super.getActivity().getIntent().getExtras();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
            bundle = null;
        }
        if (bundle != null) {
            try {
                // autoRecord extras only set the dialog skip. Otherwise checkWidgetRecord runs,
                // and it clears the extras after opening an editor, so the next resume does not
                // open it again.
                if (bundle.getBoolean("autoRecord", false)) {
                    if (DebugConfig.DebugFlags.isLogging()) {
                        ReminderLogger.log("autoRecord starting");
                    }
                    skipDialogs = bundle.getBoolean("skipDialogs", false);
                    skipDialogTime = bundle.getLong("skipDialogTime", 0);
                } else {
                    if (DebugConfig.DebugFlags.isLogging()) {
                        ReminderLogger.log("running checkWidgetRecord for bundle:" + bundle);
                    }
                    checkWidgetRecord(bundle);
                }
            } catch (Exception e) {
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("Exception in autoRecord");
                }
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }
        }
        if (refreshOnResume) {
            updateAdapter();
        }

        try {
            if (adViewHandler != null)
                adViewHandler.resume(super.getActivity());
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }


        // Dialog Checks
        try {

            // The skip flag set from the autoRecord extras keeps the prompts away for the rest of
            // this instance's life.
            if (!skipDialogs) {
                showRatePrompt();
            }
            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("showAds:" + showAds);
            }

            // The banner is created or resumed, or removed, on each resume, following the
            // preference loaded at the top of onResume.
            if (showAds) {
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("about to enable");
                }
                try {
                    enableAds(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                    if (DebugConfig.DebugFlags.isLogging()) {
                        ReminderLogger.log("enable ad failure");
                    }
                }

                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("enableAds done");
                }
            } else {

                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("about to disableAds");
                }
                try {
                    disableAds(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                    if (DebugConfig.DebugFlags.isLogging()) {
                        ReminderLogger.log("disable ad failure");
                    }
                }
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("disableAds done");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
        try {
            // Clears any item selection the adapter kept from before the pause.
            if (listAdapter != null) {
                ((ReminderListener) listAdapter).clearSelection();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
        try {
            requeryReminders(searchQuery);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
        try {
            updateNotifications();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }

        try {

            checkPermissions();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * Calls ReminderUtils.initialize with the activity. Failures are logged and ignored.
     */
    void updateNotifications() {
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("init");
        }

        try {
            ReminderUtils.initialize(super.getActivity());
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }


    }

    @Override
    public void onPause() {
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("onPause init");
        }

        // Every step shares one try block, so an exception in any step skips the ones after it;
        // super.onPause still runs.
        try {
            setHasOptionsMenu(false);

            closeSearchView();
            super.getActivity().unregisterReceiver(messageReceiver);

            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("onPause UNregistering localBroadcastManager mMessageReceiver for intent: AlarmReminder-Receiver");
            }

            if (requeryTask != null) {
                try {
                    requeryTask.cancel(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }
            }
            try {
                if (adViewHandler != null)
                    adViewHandler.pause();
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }
            // The adapter gets an empty list while paused, and onResume's requery fills it again.
            if (refreshOnResume && listAdapter != null) {
                ((ReminderListener) listAdapter).onRemindersLoaded(new ArrayList<Reminder>());
                notifyAdapterDataChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
        super.onPause();

    }

    /**
     * closeSearchView closes an open search; called from onPause and back handling.
     */
    private void closeSearchView() {
        try {
            // this will iconify the search on return from search
            if (searchView != null) {
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("searchView.isIconified pre set:" + searchView.isIconified());
                }
                // When the box holds text, the first setIconified(true) only clears it, so a
                // second call is made to collapse the view.
                searchView.setIconified(true);
                if (DebugConfig.DebugFlags.isLogging()) {
                    ReminderLogger.log("if text is in search then first iconified will clear text but not iconfify post set:" + searchView.isIconified());
                }
                if (!searchView.isIconified()) {
                    if (DebugConfig.DebugFlags.isLogging()) {
                        ReminderLogger.log("second pass searchView.isIconified pre set:" + searchView.isIconified());
                    }
                    searchView.setIconified(true);
                    if (DebugConfig.DebugFlags.isLogging()) {
                        ReminderLogger.log("second pass searchView.isIconified post set:" + searchView.isIconified());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * showRecordActivity opens the record screen for the given type.
     *
     * @param type TYPE_ADVANCED, TYPE_INTERVAL, TYPE_SCHEDULE or TYPE_QUICK.
     */
    @AskPermission({
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    })
    private void showRecordActivity(Integer type) {
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("init with type:" + type);
        }
        try {
            if (type == null) {
                type = 0;
            }
            Class startClass = RecordActivity.class;
            if (type == TYPE_INTERVAL) {
                startClass = RecordIntervalActivity.class;
            } else if (type == TYPE_SCHEDULE) {
                startClass = RecordScheduleActivity.class;
            } else if (type == TYPE_ADVANCED || type == TYPE_QUICK) {
                startClass = RecordActivity.class;
            }
            Intent startIntent = new Intent(super.getActivity().getApplicationContext(), startClass);
            if (type == TYPE_QUICK) {
                startIntent.setAction("com.example.audioreminderpro.actions.quick");
            }
            // From Lollipop on, the activity itself starts the screen with a scene transition.
            // Request code 6 then arrives in the activity's onActivityResult, and reaches this
            // fragment only if the activity passes it on. Older versions start it from the
            // fragment directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityCompat.startActivityForResult(getActivity(), startIntent, 6,
                        ActivityOptions.makeSceneTransitionAnimation(getActivity()).toBundle());

            } else {
                startActivityForResult(startIntent, 6);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    @AskPermission({
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    })
    private void showQuickRecord() {
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("init");
        }
        // Opens the quick recording screen with request code 153, which onActivityResult turns
        // into a scheduled reminder.
        Intent startIntent = new Intent(super.getActivity().getApplicationContext(), RecordingActivity.class);
        startActivityForResult(startIntent, 153);
    }

    @Override
    public void onShowPermissionRationale(List<String> permissionList, RuntimePermissionRequest permissionRequest) {
        ReminderLogger.log("init with permissionList:" + permissionList + " and permissionRequest:" + permissionRequest);

        // The dialog receives the pending request, so the user's choice can continue or abandon
        // it.
        ReminderUtils.showPermissionRationaleDialog(super.getActivity(), permissionList, permissionRequest, getResources());

    }

    // Required on any fragment that calls @AskPermission
    @Override
    public void onPermissionDenied(List<DeniedPermission> permissionList) {
        if (DebugConfig.DebugFlags.isLogging()) {
            ReminderLogger.log("permission denied for:" + permissionList);
        }
        // Shows a Snackbar on this fragment's coordinator for the permissions that were denied.
        ReminderUtils.showPermanentlyDeniedSnackbar(super.getActivity(), coordinatorLayout, permissionList, getResources());

    }

    // Required for the let library to handle permission results
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Without this forwarding, the permission results never reach Let, and the annotated
        // methods never run after the system dialog.
        Let.handle(this, requestCode, permissions, grantResults);
    }

    /**
     * Static so it holds no reference to the fragment; it only logs each open and close.
     */
    private static class MenuToggleListener implements FloatingActionMenu.OnMenuToggleListener {
        MenuToggleListener() {
        }

        @Override
        public void onMenuToggle(boolean opened) {
            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("opened:" + opened);
            }
        }

    }

    /**
     * Keeps the fragment only in order to start the app-details settings screen for its package.
     * fragment.getActivity() must be non-null when the Snackbar action is tapped.
     */
    private static class SettingsClickListener implements View.OnClickListener {
        private final AudioReminderFragment fragment;

        public SettingsClickListener(AudioReminderFragment audioReminderFragment) {
            fragment = audioReminderFragment;
        }

        @Override
        public void onClick(View v) {
            if (DebugConfig.DebugFlags.isLogging()) {
                ReminderLogger.log("init");
            }
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", fragment.getActivity().getPackageName(), null));
            fragment.startActivity(intent);
        }
    }

    /**
     * This interface must be implemented by activities that contain this fragment.
     */
    public interface OnRecordFragmentInteractionListener {
    }

}
