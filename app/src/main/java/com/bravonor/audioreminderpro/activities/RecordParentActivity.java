/*
 * Drives the screen that records one audio reminder. initialize reads the launching intent (an
 * existing reminder id, a viewed file, or a set-alarm, set-timer or quick action) and may start
 * RecordingActivity for a result. handleActivityResult and onRecordingDone then merge appended
 * audio, rebind playback and, for alarm, timer and quick launches, can save at once. The reminder
 * being built sits in the static currentReminder, so it outlives recreation; finish clears it
 * unless the configuration is changing. superSave and saveReminderData persist the reminder,
 * repeat rule, file record and options, then reschedule it, while subclasses supply validation,
 * input saving, restore and click handling through abstract hooks.
 */
package com.bravonor.audioreminderpro.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.provider.AlarmClock;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.afollestad.materialdialogs.MaterialDialog;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.g.TypefaceCache;
import com.bravonor.audioreminderpro.g.DebugConfig.BuildFlags;
import com.bravonor.audioreminderpro.g.DebugConfig.DebugFlags;
import com.bravonor.audioreminderpro.holders.RecordedReminder;
import com.bravonor.audioreminderpro.database.models.Reminder;
import com.bravonor.audioreminderpro.database.models.ReminderFile;
import com.bravonor.audioreminderpro.database.models.ReminderOptions;
import com.bravonor.audioreminderpro.database.models.ReminderRepeats;
import com.bravonor.audioreminderpro.events.RecordActivityEvent;
import com.bravonor.audioreminderpro.main.ReminderUtils;
import com.bravonor.audioreminderpro.session.SessionTracker;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.bravonor.audioreminderpro.views.AudioPlayer;
import com.bravonor.audioreminderpro.views.CircleButton;
import com.bravonor.audioreminderpro.views.SpinnerWithRepeatedItemSelect;
import com.bravonor.audioreminderpro.views.recurrence.EventRecurrence;
import com.bravonor.audioreminderpro.views.recurrence.EventRecurrenceFormatter;
import com.bravonor.audioreminderpro.views.recurrence.RecurrencePickerDialog;
import com.canelmas.let.AskPermission;
import com.canelmas.let.DeniedPermission;
import com.canelmas.let.Let;
import com.canelmas.let.RuntimePermissionListener;
import com.canelmas.let.RuntimePermissionRequest;
import com.coremedia.iso.boxes.Container;
import com.crashlytics.android.Crashlytics;
import com.devpaul.filepickerlibrary.FilePickerActivity;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.simplicityapks.reminderdatepicker.lib.OnDateSelectedListener;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Abstract base for the record screens. It owns the reminder state, intent parsing, the recording
 * round-trip, playback and persistence, while each subclass builds the form and implements the
 * hooks declared at the end. This activity is itself the listener for dialogs, the media player,
 * the toolbar menu, clicks, the repeat spinner, number formatting, the recurrence picker, runtime
 * permissions and the date picker, so one instance answers all of those callbacks.
 */
public abstract class RecordParentActivity extends AppCompatActivity implements DialogInterface.OnCancelListener,
        DialogInterface.OnDismissListener, DialogInterface.OnShowListener, MediaPlayer.OnCompletionListener,
    Toolbar.OnMenuItemClickListener, View.OnClickListener, AdapterView.OnItemSelectedListener, NumberPicker.Formatter,
    MaterialDialog.ListCallback, RecurrencePickerDialog.OnRecurrenceSetListener, RuntimePermissionListener,
    OnDateSelectedListener, com.simplicityapks.reminderdatepicker.lib.c {

    /**
     * Held statically and handed out by getLogger, which the posted setup task and setupViews call
     * only in instrumented builds.
     */
    static final com.b.a.a_2 logger = com.b.a.a_2.f();

    // spinner tags deciding whether a selection of the last item opens the recurrence picker
    static final Boolean useSpinnerListenerTag = Boolean.TRUE;
    /**
     * onItemSelected compares the spinner tag to this constant with ==, so code that wants to
     * suppress one picker opening must set the tag to this exact object; Boolean.FALSE is the
     * shared cached instance, so Boolean.valueOf(false) yields the same object and also matches.
     */
    static final Boolean noSpinnerListenerTag = Boolean.FALSE;
    // Indexed by spinner position, so the repeat spinner must list exactly these seven
    // entries in this order. 2629743830 is about 30.44 days. The last entry, -2, marks a
    // custom rule, which matches the last-item check in onItemSelected.
    static final List<Long> repeatValues = Arrays.asList(0L, AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY * 7, 2629743830L, -1L, -2L);
    /**
     * Static so that a recreated activity, for example after rotation, finds the reminder it was
     * building; initialize treats a held value whose id is null or equals the intent's rid as that
     * case. getCurrentReminder recreates it on demand, and finish nulls it unless
     * isChangingConfigurations is true.
     */
    static RecordedReminder currentReminder = null;
    /**
     * Read by saveReminderData: when false, or when the screen was launched by a set-alarm intent,
     * the recording is moved to the reminder's id-based path after the first save. It is set true
     * for a stored rid and for set-alarm launches, and false for new, viewed-file, quick and timer
     * launches.
     */
    static boolean hasExistingReminder = false;
    /**
     * Static so the static showRecurrenceOptions and hideRecurrenceOptions can reach them.
     * setupViews reassigns both on every setup; until then they are null, which both helpers and
     * clearRecurrenceText check for.
     */
    static View recurrenceContainer;
    static TextView recurrenceTextView;
    /**
     * doSave clears this list before calling saveInputs and then shows only the first entry
     * through getFirstError.
     */
    final ArrayList<ValidationError> errors = new ArrayList<ValidationError>();
    TextView totalTimeView;
    CircleButton rerecordButton;
    CircleButton appendButton;
    EditText nameEditText;
    SpinnerWithRepeatedItemSelect repeatSpinner;
    /**
     * Mirrors the reminder's rrule. It is set from an alarm or timer intent's days and by
     * onRecurrenceSet, and setCustomSummary and showRecurrencePicker reload it from
     * getCurrentReminder().rrule before using it.
     */
    String recurrenceRule;
    Toolbar toolbar;
    SwitchCompat popupSwitch;
    SwitchCompat notificationSwitch;
    SwitchCompat autoplaySwitch;
    RelativeLayout outerContainer;
    CircleButton fileButton;
    RelativeLayout optionsSection;
    ImageView optionsIndicator;
    GridLayout optionsGrid;
    /**
     * These three durations are set to 150, 150 and 100 ms only when initialize loads a stored
     * reminder by id; every other launch leaves them at 0.
     */
    long primaryAnimMillis;
    long secondaryAnimMillis;
    long tertiaryAnimMillis;
    View playButton;
    View pauseButton;
    SeekBar mediaSeekBar;
    TextView runTimeView;

    /**
     * Shared across instances. loadPreferences replaces it on every initialize, and getSharedPrefs
     * fills it lazily when it is asked before that.
     */
    static SharedPreferences prefs;

    /**
     * Replaced on each initialize and posted to uiHandler, so view setup runs on a later turn of
     * the main loop, after initialize has returned.
     */
    private static Runnable createStepTwoTask;
    /**
     * Maximum recording length in milliseconds; loadPreferences overwrites this 30-second default
     * from the record-length setting.
     */
    int recordLengthMs = 30000;
    boolean isRotated = false;
    /**
     * Decides whether initialize launches RecordingActivity at its end. Rotation, loading a stored
     * reminder and viewing a file turn it off; set-alarm, quick and set-timer launches turn it on.
     */
    boolean autoStartRecording = true;
    boolean isActionView = false;
    boolean popupEnabled = true;
    boolean autoplayEnabled = true;
    boolean notificationEnabled = false;
    boolean isEditMode = false;
    AudioPlayer audioPlayer = null;
    boolean isLocked = false;
    boolean needsRefresh = false;
    boolean useLocations = true;
    boolean googleNowAutoSave = true;

    /**
     * Stays -2 when the intent has no extras, and becomes -1 when extras exist without "rid". Only
     * a value above 0 loads a stored reminder.
     */
    long reminderId = -2;
    /**
     * When false, initialize skips both the hiding of the location views and every intent-action
     * branch (file view, set alarm, quick, set timer).
     */
    boolean showLocationOptions = false;
    /**
     * When googleNowAutoSave is also on, this makes onRecordingDone save as soon as recording
     * finishes. It also makes saveReminderData move the recording even though hasExistingReminder
     * is true for these launches.
     */
    private boolean isFromSetAlarm = false;
    /**
     * Makes onRecordingDone save right after recording, with no preference check.
     */
    boolean isFromSetTimer = false;
    /**
     * Like isFromSetTimer, this makes onRecordingDone save right after recording.
     */
    private boolean isQuickAction = false;
    boolean isQuickReminder = false;
    /**
     * Quick-action offset from now: quickAmount counts quickUnit units, and initialize reads both
     * from settings.
     */
    private int quickAmount = 1;
    private int quickUnit = 1;
    /**
     * Seconds taken from a set-timer intent, 300 when the extra is absent; initialize adds them to
     * the current time to get the due time.
     */
    private Integer timerLengthSeconds = null;
    private String timerMessage = null;
    /**
     * The no-argument Handler constructor binds it to the looper of the thread that constructs the
     * activity, and that is where createStepTwoTask runs.
     */
    WeakActivityHandler uiHandler = new ActivityHandler();
    /**
     * Compression level from preferences; appendRecording allows appending only when it is 2 or
     * lower.
     */
    private int audioCompression = 0;

    /**
     * Never returns null: a missing reminder is replaced with a fresh unsaved one, which also
     * leaves the static field set for the rotation check in initialize.
     */
    protected static RecordedReminder getCurrentReminder() {
        if (currentReminder == null) {
            currentReminder = new RecordedReminder(new Reminder());
        }
        return currentReminder;
    }

    // android lifecycle
    void initialize(final Bundle savedInstanceState) {
        // Runs in a fixed order: preferences, intent extras, toolbar title, then the choice
        // between a rotated, stored or new reminder, then the intent action, and finally the
        // posted view setup and an optional recording start. The layout must already be set,
        // because the toolbar found here is used without a null check.
        if (DebugFlags.isEnabled())
            ReminderLogger.debug("init with savedInstanceState:" + savedInstanceState);
        // useLocations comes from loadPreferences, so it must run before the check that hides the
        // location views.
        loadPreferences();
        if (showLocationOptions && !useLocations) {
            findViewById(R.id.reminder_type_location_cont).setVisibility(View.GONE);
            findViewById(R.id.or_2).setVisibility(View.GONE);
        }

        try {
            // view reminder intent
            final Intent intent = getIntent();
            if (DebugFlags.isEnabled())
                ReminderLogger.info("intent:" + intent);
            final Bundle extras = intent.getExtras();
            if (DebugFlags.isEnabled())
                ReminderLogger.info("bundle:" + extras);
            if (extras != null) {
                // rid defaults to -1 and isEdit to false when the extras lack them. The catches
                // below only report the error, so a failing intent read leaves reminderId at -2.
                reminderId = extras.getLong("rid", -1);
                isEditMode = extras.getBoolean("isEdit", false);
                if (DebugFlags.isEnabled())
                    ReminderLogger.debug("rid:" + reminderId);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // to use different font for just this title
        final TextView titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // The custom font and the 30sp, 1.2x-wide title apply only to English. Other languages,
        // and any failure while loading the font, fall back to 26sp with the default typeface.
        if (ReminderUtils.isEnglish(this)) {
            try {
                titleView.setTypeface(TypefaceCache.loadTypeface(this, "fonts/timetogetawatch.ttf"));
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f);
                titleView.setTextScaleX(1.2f);
            } catch (final Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26f);
            }
        } else {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26f);
        }
        try {
            // Treats the launch as a recreation when a reminder is already held, the screen is not
            // in edit mode, and that reminder is unsaved or has the intent's id. Example: rotating
            // while a new reminder is being recorded gives an id of null, so recording is not
            // restarted and the current audio is kept.
            if (currentReminder != null && currentReminder.reminder != null && !isEditMode
                    && (currentReminder.reminder.getId() == null || currentReminder.reminder.getId() == reminderId)) {
                if (DebugFlags.isEnabled())
                    ReminderLogger.info("rotated");
                isRotated = true;
                autoStartRecording = false;
            } else {
                if (DebugFlags.isEnabled())
                    ReminderLogger.info("not rotated");
                if (reminderId > 0) {
                    if (DebugFlags.isEnabled())
                        ReminderLogger.info("rid exists");
                    // Editing path: the stored reminder is wrapped in a new RecordedReminder and
                    // recording is not started. Type "l" switches the holder into location mode;
                    // any other type is treated as scheduled.
                    final Reminder originalReminder = Reminder.getWithID(reminderId);
                    currentReminder = new RecordedReminder(originalReminder);
                    hasExistingReminder = true;
                    autoStartRecording = false;
                    primaryAnimMillis = 150;
                    secondaryAnimMillis = primaryAnimMillis;
                    tertiaryAnimMillis = 100;
                    if (getCurrentReminder().getReminder().type.equals("l")) {
                        if (DebugFlags.isEnabled())
                            ReminderLogger.debug("is location");
                        getCurrentReminder().setLocation(true);
                    } else {
                        if (DebugFlags.isEnabled())
                            ReminderLogger.debug("is scheduled");
                        getCurrentReminder().setLocation(false);
                    }
                } else {
                    if (DebugFlags.isEnabled())
                        ReminderLogger.info("no rid exists");
                    // Fresh reminder for a new recording; autoStartRecording keeps its default, so
                    // recording begins at once unless an intent action below turns it off.
                    currentReminder = new RecordedReminder(new Reminder());
                    hasExistingReminder = false;
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
        if (DebugFlags.isEnabled())
            ReminderLogger.info("created with getCurrentReminder():" + getCurrentReminder());
        try {
            if (getCurrentReminder() != null && getCurrentReminder().reminder != null
                    && getCurrentReminder().reminder.getId() != null) {
                if (DebugFlags.isEnabled())
                    ReminderLogger.info("Utils.getFilename(id):"
                            + ReminderUtils.getRecordingPathWithExtension(getCurrentReminder().reminder.getId(),
                                    getCurrentReminder().fileExt));
            }
        } catch (final Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
        if (showLocationOptions) {
            // view file intent
            try {
                if (getIntent() != null && getIntent().getAction() != null
                        && getIntent().getAction().equals(Intent.ACTION_VIEW)) {
                    if (DebugFlags.isEnabled())
                        ReminderLogger.info("is action_view");
                    autoStartRecording = false;
                    hasExistingReminder = false;
                    isActionView = true;
                    try {
                        // lets the app view files from other file explorers
                        final Uri aFileUri = getIntent().getData();
                        final String fileText = aFileUri.getLastPathSegment();
                        // The copy target is the id-0 recording path with the viewed file's
                        // extension. setupViews later hands that same path to the player when
                        // isActionView is set.
                        getCurrentReminder().fileExt = ReminderUtils.getFileExtension(fileText);
                        final String theFile = ReminderUtils.getRecordingPathWithExtension(0,
                                getCurrentReminder().fileExt);
                        if (DebugFlags.isVerbose() && DebugFlags.isEnabled())
                            ReminderLogger.info("after file view getCurrentReminder():" + getCurrentReminder());
                        final String sourcePath = aFileUri.getPath();
                        // A source inside this app's own data directory is left where it is and
                        // not copied; isInAppDataDir does the path comparison.
                        if (isInAppDataDir(sourcePath)) {
                            if (DebugFlags.isEnabled())
                                ReminderLogger.warn("not copying file from app data dir:" + sourcePath);
                        } else {
                            ReminderUtils.copyFile(sourcePath, theFile);
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                        Crashlytics.getInstance().core.logException(e);
                    }
                } else if (getIntent() != null && getIntent().getAction() != null
                        && getIntent().getAction().equals(AlarmClock.ACTION_SET_ALARM)) {
                    if (DebugFlags.isEnabled())
                        ReminderLogger.info("is action_set alarm");
                    autoStartRecording = true;
                    // Marked as existing even though nothing was loaded. saveReminderData still
                    // moves the recording because it also checks isFromSetAlarm.
                    hasExistingReminder = true;
                    isFromSetAlarm = true;
                    isActionView = false;
                    try {
                        final Calendar cal = Calendar.getInstance();
                        cal.setTime(new Date());
                        // The hour and minute extras default to the current values, on today's
                        // date, with seconds left as they are. Example: EXTRA_HOUR 7 without
                        // EXTRA_MINUTES at 14:35 gives 07:35 today; no day is added when that time
                        // has already passed.
                        final int hourToUse = getIntent().getIntExtra(AlarmClock.EXTRA_HOUR, cal.get(Calendar.HOUR_OF_DAY));
                        cal.set(Calendar.HOUR_OF_DAY, hourToUse);
                        cal.set(Calendar.MINUTE,
                                getIntent().getIntExtra(AlarmClock.EXTRA_MINUTES, cal.get(Calendar.MINUTE)));
                        getCurrentReminder().getReminder().time = cal.getTime();
                    } catch (final Exception e) {
                        e.printStackTrace();
                        Crashlytics.getInstance().core.logException(e);
                    }
                    try {
                        final String message = getIntent().getStringExtra(AlarmClock.EXTRA_MESSAGE);
                        // A missing message gives the reminder the untitled string as its name.
                        final String setNameString = message == null ? getString(R.string.untitled) : message;
                        getCurrentReminder().getReminder().name = setNameString;
                    } catch (final Exception e) {
                        e.printStackTrace();
                        Crashlytics.getInstance().core.logException(e);
                    }
                    try {
                        if (DebugFlags.isEnabled())
                            ReminderLogger.info("testing for extra days");
                        if (getIntent().hasExtra(AlarmClock.EXTRA_DAYS)) {
                            if (DebugFlags.isEnabled())
                                ReminderLogger.info("extra_days exists");
                            final ArrayList<Integer> days = getIntent().getIntegerArrayListExtra(
                                    AlarmClock.EXTRA_DAYS);
                            if (DebugFlags.isEnabled())
                                ReminderLogger.info("days.size:" + days.size());
                            // Builds a weekly RRULE from Calendar day numbers. Example: days [2,
                            // 4], which are Calendar.MONDAY and WEDNESDAY, give
                            // "FREQ=WEEKLY;WKST=SU;BYDAY=MO,WE" once the trailing comma is cut.
                            // Numbers outside SUNDAY to SATURDAY are skipped, and an empty list
                            // leaves the rule unset.
                            if (days.size() > 0) {
                                if (DebugFlags.isEnabled())
                                    ReminderLogger.info("days.size > 0");
                                // create a grammar with all the days this will ring
                                final StringBuilder builder = new StringBuilder(
                                        "FREQ=WEEKLY;WKST=SU;BYDAY=");
                                for (final Integer day : days) {
                                    switch (day) {
                                        case (Calendar.SUNDAY):
                                            builder.append("SU,");
                                            break;
                                        case (Calendar.MONDAY):
                                            builder.append("MO,");
                                            break;
                                        case (Calendar.TUESDAY):
                                            builder.append("TU,");
                                            break;
                                        case (Calendar.WEDNESDAY):
                                            builder.append("WE,");
                                            break;
                                        case (Calendar.THURSDAY):
                                            builder.append("TH,");
                                            break;
                                        case (Calendar.FRIDAY):
                                            builder.append("FR,");
                                            break;
                                        case (Calendar.SATURDAY):
                                            builder.append("SA,");
                                            break;
                                    }
                                }
                                String rruleGrammar = builder.toString();
                                if (DebugFlags.isEnabled())
                                    ReminderLogger.info("pre cleanup rule:" + rruleGrammar);
                                // remove the trailing , in the rruleGrammar
                                if (rruleGrammar.endsWith(",")) {
                                    rruleGrammar = rruleGrammar.substring(0, rruleGrammar.length() - 1);
                                }
                                if (DebugFlags.isEnabled())
                                    ReminderLogger.info("post cleanup rule:" + rruleGrammar);
                                recurrenceRule = rruleGrammar;
                                getCurrentReminder().rrule = rruleGrammar;
                                // -2 is the custom repeat value and the last entry of
                                // repeatValues, so setCustomSummary will describe this rule.
                                getCurrentReminder().getReminder().repeat = -2L;
                            } else {
                                if (DebugFlags.isEnabled())
                                    ReminderLogger.warn("days.size is 0 or less");
                            }
                        } else {
                            if (DebugFlags.isEnabled())
                                ReminderLogger.info("does not have extra days");
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                        Crashlytics.getInstance().core.logException(e);
                    }
                } else if (getIntent() != null && getIntent().getAction() != null
                        && getIntent().getAction().equals("com.example.audioreminderpro.actions.quick")) {
                    if (DebugFlags.isEnabled())
                        ReminderLogger.info("is action_quick");
                    // Quick action: records at once into a new reminder whose due time and name
                    // come from the quick-record settings.
                    autoStartRecording = true;
                    hasExistingReminder = false;
                    isActionView = false;
                    isQuickAction = true;
                    isQuickReminder = true;
                    try {
                        // Example: amount 2 with unit 1 gives a due time two hours from now;
                        // amount 1 with unit 2 gives one day from now.
                        quickAmount = getSharedPrefs(this).getInt("settings_quick_amount",
                                getResources().getInteger(R.integer.default_quick_amount));
                        quickUnit = getSharedPrefs(this).getInt("settings_quick_unit",
                                getResources().getInteger(R.integer.default_quick_unit));
                        // Unit 0 is minutes, 1 hours and 2 days, as in the list's quick recording;
                        // any other unit makes it due now.
                        getCurrentReminder().getReminder().time = new Date(System.currentTimeMillis()
                                + (quickUnit == 0 ? DateUtils.MINUTE_IN_MILLIS : quickUnit == 1 ? DateUtils.HOUR_IN_MILLIS : quickUnit == 2 ? DateUtils.DAY_IN_MILLIS : 0L) * quickAmount);
                        // The name falls back to the untitled string when no quick name is stored.
                        getCurrentReminder().getReminder().name = getSharedPrefs(this).getString(
                                "settings_quick_name", getString(R.string.untitled));
                    } catch (final Exception e) {
                        e.printStackTrace();
                        Crashlytics.getInstance().core.logException(e);
                    }
                } else if (getIntent() != null && getIntent().getAction() != null
                        && getIntent().getAction().equals(AlarmClock.ACTION_SET_TIMER)) {
                    if (DebugFlags.isEnabled())
                        ReminderLogger.info("is action_set alarm");
                    autoStartRecording = true;
                    hasExistingReminder = false;
                    isFromSetTimer = true;
                    isActionView = false;
                    // EXTRA_LENGTH is in seconds and defaults to 300, which is five minutes.
                    // Multiplying by 1000L keeps the product a long, so a length of 90 gives a due
                    // time 90,000 ms from now.
                    timerLengthSeconds = getIntent().getIntExtra(AlarmClock.EXTRA_LENGTH, 300);
                    getCurrentReminder().getReminder().time = new Date(System.currentTimeMillis() + timerLengthSeconds * 1000L);
                    // The message is read twice: it is kept in timerMessage and, below, used as
                    // the reminder name with the untitled fallback.
                    timerMessage = getIntent().getStringExtra(AlarmClock.EXTRA_MESSAGE);
                    try {
                        final String message = getIntent().getStringExtra(AlarmClock.EXTRA_MESSAGE);
                        final String setNameString = message == null ? getString(R.string.untitled) : message;
                        getCurrentReminder().getReminder().name = setNameString;
                    } catch (final Exception e) {
                        e.printStackTrace();
                        Crashlytics.getInstance().core.logException(e);
                    }
                    try {
                        if (DebugFlags.isEnabled())
                            ReminderLogger.info("testing for extra days");
                        // Same conversion from day list to RRULE as the set-alarm branch, so both
                        // launches give identical rules for the same days.
                        if (getIntent().hasExtra(AlarmClock.EXTRA_DAYS)) {
                            if (DebugFlags.isEnabled())
                                ReminderLogger.info("extra_days exists");
                            final ArrayList<Integer> days = getIntent().getIntegerArrayListExtra(
                                    AlarmClock.EXTRA_DAYS);
                            if (DebugFlags.isEnabled())
                                ReminderLogger.info("days.size:" + days.size());
                            if (days.size() > 0) {
                                if (DebugFlags.isEnabled())
                                    ReminderLogger.info("days.size > 0");
                                // create a grammar with all the days this will ring
                                final StringBuilder builder = new StringBuilder(
                                        "FREQ=WEEKLY;WKST=SU;BYDAY=");
                                for (final Integer day : days) {
                                    switch (day) {
                                        case (Calendar.SUNDAY):
                                            builder.append("SU,");
                                            break;
                                        case (Calendar.MONDAY):
                                            builder.append("MO,");
                                            break;
                                        case (Calendar.TUESDAY):
                                            builder.append("TU,");
                                            break;
                                        case (Calendar.WEDNESDAY):
                                            builder.append("WE,");
                                            break;
                                        case (Calendar.THURSDAY):
                                            builder.append("TH,");
                                            break;
                                        case (Calendar.FRIDAY):
                                            builder.append("FR,");
                                            break;
                                        case (Calendar.SATURDAY):
                                            builder.append("SA,");
                                            break;
                                    }
                                }
                                String rruleGrammar = builder.toString();
                                if (DebugFlags.isEnabled())
                                    ReminderLogger.info("pre cleanup rule:" + rruleGrammar);
                                // remove the trailing , in the rruleGrammar
                                if (rruleGrammar.endsWith(",")) {
                                    rruleGrammar = rruleGrammar.substring(0, rruleGrammar.length() - 1);
                                }
                                if (DebugFlags.isEnabled())
                                    ReminderLogger.info("post cleanup rule:" + rruleGrammar);
                                recurrenceRule = rruleGrammar;
                                getCurrentReminder().rrule = rruleGrammar;
                                getCurrentReminder().getReminder().repeat = -2L;
                            } else {
                                if (DebugFlags.isEnabled())
                                    ReminderLogger.warn("days.size is 0 or less");
                            }
                        } else {
                            if (DebugFlags.isEnabled())
                                ReminderLogger.info("does not have extra days");
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                        Crashlytics.getInstance().core.logException(e);
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }
        }

        // The posted task wires up the views. Only when recreating from saved state with a
        // recorded file name does it also point the player at that file. It runs after initialize
        // returns, so the rest of initialize runs while the view fields are still unset.
        createStepTwoTask = new Runnable() {
            @Override
            public void run() {
                if (BuildFlags.isInstrumented())
                    getLogger().a("test_00_handler_run start");
                setupViews(savedInstanceState);
                if (BuildFlags.isInstrumented())
                    getLogger().b("createStepTwo done");
                if (savedInstanceState != null) {
                    if (DebugFlags.isEnabled())
                        ReminderLogger.debug("savedInstanceState is not null");
                    try {
                        if (getCurrentReminder() != null && getCurrentReminder().fileName != null
                                && !getCurrentReminder().fileName.isEmpty()) {
                            if (DebugFlags.isEnabled())
                                ReminderLogger.debug("getCurrentReminder().fileName exists:"
                                        + getCurrentReminder().fileName);
                            setAudioWife(getCurrentReminder().fileName);
                        } else {
                            if (DebugFlags.isEnabled())
                                ReminderLogger.warn("getCurrentReminder() or fileName is null:"
                                        + getCurrentReminder());
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                        Crashlytics.getInstance().core.logException(e);
                    }
                }
                if (BuildFlags.isInstrumented())
                    getLogger().d("test_00_handler_run end");
            }
        };
        uiHandler.post(createStepTwoTask);
        // Runs before the posted setup task. It passes the reminder's isAppend flag through to
        // RecordingActivity.
        if (autoStartRecording) {
            startRecording(getCurrentReminder().isAppend);
        }
    }

    public com.b.a.a_2 getLogger() {
        return logger;
    }

    /**
     * Resolves both paths with getCanonicalPath, so ".." segments and symbolic links are followed
     * before comparing. The target counts when it equals the data directory or starts with it plus
     * a separator; the separator keeps a sibling such as "<dataDir>2/f" from matching. I/O errors
     * reach the caller, whose catch then skips the copy.
     */
    private boolean isInAppDataDir(final String path) throws IOException {
        final String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
        final String target = new File(path).getCanonicalPath();
        return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
    }

    /**
     * Overridden so that every exit clears the static reminder, except a configuration change that
     * recreates the activity. It then returns to the parent activity declared for this one through
     * NavUtils instead of simply closing, and FLAG_ACTIVITY_CLEAR_TOP brings an existing parent
     * instance forward and removes activities above it.
     */
    @Override
    public void finish() {
        if (DebugFlags.isEnabled())
            ReminderLogger.info("finish init");
        if (!isChangingConfigurations()) {
            if (DebugFlags.isEnabled())
                ReminderLogger.info("is finishing");
            currentReminder = null;
        }
        final Intent upIntent = NavUtils.getParentActivityIntent(this);
        upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            // Method tracing begun by startTracing is stopped here only in tracing builds;
            // failures are printed and ignored so that navigation still happens.
            if (BuildFlags.isTracing())
                stopTracing();

        } catch (final Exception e) {
            e.printStackTrace();
        }
        NavUtils.navigateUpTo(this, upIntent);
    }

    /**
     * Save flow: clear errors and let the subclass's saveInputs decide. The first error, or the
     * no-errors text, is shown in a snackbar either way. On success the reminder is marked active
     * and saved, any recurrence is attached and saved, the file record is synced, and the screen
     * finishes. Each later step has its own catch, so a failing recurrence save still lets the
     * file record and finish run, while a failing reminder save skips all of them.
     */
    @AskPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void doSave() {
        ReminderLogger.trace("item is save");
        if (DebugFlags.isEnabled())
            ReminderLogger.info("resetting errors:");
        if (DebugFlags.isVerbose() && DebugFlags.isEnabled())
            ReminderLogger.info("pre save reminder:" + getCurrentReminder());
        errors.clear();
        boolean didSave = saveInputs();
        if (DebugFlags.isEnabled())
            ReminderLogger.info("didSave is true");
        final String errorMessage = getFirstError();
        Snackbar.make(outerContainer, errorMessage, Snackbar.LENGTH_LONG).show();
        if (DebugFlags.isEnabled())
            ReminderLogger.debug("disSave value:" + didSave);
        if (didSave) {
            try {
                // active is set only here, after saveInputs has succeeded, so the row is stored
                // enabled.
                getCurrentReminder().getReminder().active = true;
                if (DebugFlags.isVerbose() && DebugFlags.isEnabled())
                    ReminderLogger.info("pre reminder save getCurrentReminder():" + getCurrentReminder());
                getCurrentReminder().getReminder().save();

                // if we have a recurrence rule (custom in reminder) save it
                try {
                    if (getCurrentReminder().recurrence != null) {
                        if (DebugFlags.isEnabled())
                            ReminderLogger.info("recurrence not null adding reminder and saving");
                        // The recurrence is linked to the reminder only after the reminder's save
                        // above, so the reference points at a stored row.
                        getCurrentReminder().recurrence.reminder = getCurrentReminder().getReminder();
                        getCurrentReminder().recurrence.save();
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }

                try {

                    ReminderFile reminderFile = ReminderFile.get(getCurrentReminder().getReminder());
                    if (DebugFlags.isVerbose() && DebugFlags.isEnabled())
                        ReminderLogger.info("reminderFile pre save:" + reminderFile);

                    // Writes the file record only when the holder's name or extension differs from
                    // what is stored. Example: the same file name with extension "m4a" against a
                    // stored "mp3" sets saveFile and rewrites only fileExt. A null name or
                    // extension in the holder never overwrites the stored value.
                    boolean saveFile = false;
                    if (getCurrentReminder().fileName != null && !getCurrentReminder().fileName.equals(reminderFile.fileLocation)) {
                        saveFile = true;
                        reminderFile.fileLocation = getCurrentReminder().fileName;
                    }
                    if (getCurrentReminder().fileExt != null && !getCurrentReminder().fileExt.equals(reminderFile.fileExt)) {
                        saveFile = true;
                        reminderFile.fileExt = getCurrentReminder().fileExt;
                    }
                    if (saveFile)
                        reminderFile.save();

                    if (DebugFlags.isVerbose() && DebugFlags.isEnabled())
                        ReminderLogger.info("reminderFile saved:" + reminderFile);
                } catch (final Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }
                if (DebugFlags.isVerbose() && DebugFlags.isEnabled())
                    ReminderLogger.info("post save reminder:" + getCurrentReminder());
                // finish clears the static reminder and returns to the parent, which ends the
                // screen after a successful save.
                this.finish();
            } catch (final Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.log("getCurrentReminder():" + getCurrentReminder());
                Crashlytics.getInstance().core.logException(e);
            }
        } else {
            if (DebugFlags.isEnabled())
                ReminderLogger.info("didSave is false");
        }
    }

    /**
     * Sets the name first, using the untitled string when the field is empty, so the name is set
     * even when saving is refused. Only when didSave is true and isValid agrees does it persist
     * through saveReminderData, scheduling only non-location reminders, then store the location
     * for type "l" and broadcast a widget update. It returns whether that persistence happened.
     */
    @AskPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    boolean superSave(final boolean didSave) {
        if (ReminderUtils.isEditTextEmpty(nameEditText)) {
            getCurrentReminder().getReminder().name = this.getString(R.string.untitled);
        } else {
            getCurrentReminder().getReminder().name = nameEditText.getText().toString();
        }
        if (didSave && isValid()) {
            if (DebugFlags.isEnabled())
                ReminderLogger.info("isValid so saving");
            saveReminderData(!getCurrentReminder().getReminder().type.equals("l"));
            if (getCurrentReminder().getReminder().type.equals("l")) {
                try {
                    if (getCurrentReminder().timerSeconds == null) {
                        getCurrentReminder().saveLocation(this, true);
                    } else {
                        getCurrentReminder().saveLocation(this, true);
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }
            }
            // A placed widget shows the saved reminder.
            ReminderUtils.sendWidgetUpdateBroadcast(this);
        } else {
            if (DebugFlags.isEnabled())
                ReminderLogger.info("not valid:" + isValid() + " or didSave:" + didSave
                        + " is false so not saving");
            return false;
        }
        return true;
    }

    /**
     * Returns the message of the first ValidationError, or the fixed "No errors found" text for an
     * empty list; doSave shows the result either way.
     */
    String getFirstError() {
        String errorMessage = "";
        if (errors.size() > 0) {
            if (DebugFlags.isEnabled())
                ReminderLogger.warn("errors found:" + errors.toString());
            errorMessage = errors.get(0).toString();
        } else {
            if (DebugFlags.isEnabled())
                ReminderLogger.debug("no errors is valid");
            errorMessage = "No errors found";
        }
        return errorMessage;
    }

    /**
     * Runs from the posted task once the layout exists, and the order matters. The toolbar and
     * action bar are set first, then every view field is looked up. restoreFromBundle then
     * receives the possibly null saved state with those fields filled. setupElements attaches
     * listeners last because it uses rerecordButton, appendButton, fileButton and repeatSpinner.
     * For a viewed file, the copied id-0 recording is finally loaded into the player.
     */
    void setupViews(final Bundle savedInstanceState) {
        if (DebugFlags.isEnabled())
            ReminderLogger.info("init");
        if (BuildFlags.isInstrumented())
            getLogger().a("test_00_createStepTwo start");
        if (BuildFlags.isInstrumented())
            getLogger().b("prefs set");
        if (BuildFlags.isInstrumented())
            getLogger().b("adapter and listener set");
        // The toolbar gets its own menu and listeners; both navigation clicks and plain toolbar
        // clicks reach onClick.
        toolbar.inflateMenu(R.menu.menu_record);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationOnClickListener(this);
        try {
            toolbar.setOnClickListener(this);
        } catch (final Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
        try {
            setSupportActionBar(toolbar);
        } catch (final Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
        try {
            // The up arrow is replaced by a cancel icon; tapping it arrives as android.R.id.home,
            // which finishes the screen.
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_cancel);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (final Exception e1) {
            e1.printStackTrace();
            Crashlytics.getInstance().core.logException(e1);
        }
        outerContainer = (RelativeLayout) findViewById(R.id.record_outter_cont);
        try {
            outerContainer.setOnClickListener(this);
        } catch (final Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
        optionsSection = (RelativeLayout) findViewById(R.id.reminder_options_section);
        try {
            optionsSection.setOnClickListener(this);
        } catch (final Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
        rerecordButton = (CircleButton) findViewById(R.id.record_button_rerecord);
        appendButton = (CircleButton) findViewById(R.id.record_button_append);
        fileButton = (CircleButton) findViewById(R.id.record_button_file);
        optionsIndicator = (ImageView) findViewById(R.id.reminder_options_indicator);
        optionsGrid = (GridLayout) findViewById(R.id.reminder_options);

        //Repeat Spinner Specific
        try {
            recurrenceContainer = findViewById(R.id.spRecurrenceElement);
            recurrenceTextView = (TextView) recurrenceContainer.findViewById(R.id.tvRecurrence);
            repeatSpinner = (SpinnerWithRepeatedItemSelect) recurrenceContainer.findViewById(R.id.spRecurrence);
        } catch (final Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
        nameEditText = (EditText) findViewById(R.id.etName);
        // With saving from the parent turned off, the view hierarchy's automatic state save and
        // restore skip this field even though the field itself still allows saving.
        nameEditText.setSaveFromParentEnabled(false);
        nameEditText.setSaveEnabled(true);

        if (BuildFlags.isInstrumented())
            getLogger().b("elements findViewById step 1 completed");
        popupSwitch = (SwitchCompat) findViewById(R.id.swPopup);
        notificationSwitch = (SwitchCompat) findViewById(R.id.swNotification);
        autoplaySwitch = (SwitchCompat) findViewById(R.id.swAutoplay);

        if (BuildFlags.isInstrumented())
            getLogger().b("findViewById step 2 completed");
        try {
            // The switches start from the recording preferences read in loadPreferences, and
            // saveReminderData later copies their states into the reminder's options.
            popupSwitch.setChecked(popupEnabled);
            notificationSwitch.setChecked(notificationEnabled);
            autoplaySwitch.setChecked(autoplayEnabled);
        } catch (final Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }

        playButton = findViewById(R.id.play);
        pauseButton = findViewById(R.id.pause);
        mediaSeekBar = (SeekBar) findViewById(R.id.media_seekbar);
        runTimeView = (TextView) findViewById(R.id.run_time);
        totalTimeView = (TextView) findViewById(R.id.total_time);
        if (BuildFlags.isInstrumented())
            getLogger().b("findViewById step 3 completed");
        restoreFromBundle(savedInstanceState);
        setupElements();
        try {
            // In debuggable builds the session tracker is paused here; onResume starts a session
            // and onDestroy ends it.
            if (BuildFlags.isDebuggable())
                SessionTracker.pauseSession(this);
        } catch (final Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
        // For a viewed file the player loads the id-0 path that initialize copied to. On failure
        // the path and extension are stored as crash-report keys before the exception is logged.
        if (isActionView) {
            String theFile = "";
            try {
                theFile = ReminderUtils.getRecordingPathWithExtension(0, getCurrentReminder().fileExt);
                setAudioWife(theFile);
            } catch (final Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.setString("theFile", theFile);
                if (getCurrentReminder() != null) {
                    Crashlytics.getInstance().core.setString("ext", getCurrentReminder().fileExt);
                } else {
                    Crashlytics.getInstance().core.setString("getCurrentReminder()",
                            "null");
                }
                Crashlytics.getInstance().core.logException(e);
            }
        }
        if (BuildFlags.isInstrumented())
            getLogger().d("test_00_createStepTwo end");
    }

    /**
     * Reads every setting from the shared "AudioReminderPrefs" file opened with
     * MODE_MULTI_PROCESS, which rereads the file when another process has changed it. Because
     * prefs is assigned first, the getSharedPrefs calls below return that same object.
     */
    void loadPreferences() {
        prefs = getSharedPreferences("AudioReminderPrefs",
                MODE_MULTI_PROCESS);
        final int recLen = getSharedPrefs(this).getInt("settings_record_length", -1);
        // the stored preference is an index into the raw length values
        final int[] rawRecLenArray = getResources().getIntArray(R.array.record_length_raw_values);
        // A stored index selects one of the raw lengths, and -1 (nothing stored) gives 30,000 ms.
        // Example: index 2 yields rawRecLenArray[2].
        recordLengthMs = recLen >= 0 ? rawRecLenArray[recLen] : 30 * 1000;
        popupEnabled = getSharedPrefs(this).getBoolean("settings_recording_popup", true);
        autoplayEnabled = getSharedPrefs(this).getBoolean("settings_recording_autoplay", true);
        notificationEnabled = getSharedPrefs(this).getBoolean("settings_recording_notification", false);
        // googleNowAutoSave controls the immediate save after set-alarm recordings in
        // onRecordingDone, and audioCompression controls whether appendRecording allows appending.
        useLocations = prefs.getBoolean("settings_use_locations", true);
        googleNowAutoSave = prefs.getBoolean("settings_google_now_auto_save", true);
        audioCompression = prefs.getInt("settings_audio_compression", 0);
    }

    // audio and media file related
    @Override
    public void onCompletion(final MediaPlayer mp) {
        if (DebugFlags.isEnabled())
            ReminderLogger.info("completed");
    }

    /**
     * Binds the shared AudioPlayer to this activity's playback controls for the given file. All
     * five control views must already have been found by setupViews; a call made before that, or
     * with a null or empty name, only logs and leaves the player unchanged. The value returned by
     * setDataSource replaces the field, and when it is null nothing is bound.
     */
    @AskPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
    void setAudioWife(final String fileName) {
        if (BuildFlags.isInstrumented())
            getLogger().a("test_00_setAudioWife start");
        try {
            if (DebugFlags.isEnabled())
                ReminderLogger.debug("init with fileName:" + fileName + " for reminder:" + getCurrentReminder()
                        + " which should be:" + getCurrentReminder().getReminder().getReminderFile());
        } catch (final Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
        if (fileName != null && !fileName.isEmpty()) {
            if (playButton == null) {
                if (DebugFlags.isEnabled())
                    ReminderLogger.warn("mPlayMedia is null returning");
            } else if (pauseButton == null) {
                if (DebugFlags.isEnabled())
                    ReminderLogger.warn("mPauseMedia is null returning");
            } else if (mediaSeekBar == null) {
                if (DebugFlags.isEnabled())
                    ReminderLogger.warn("mMediaSeekBar is null returning");
            } else if (runTimeView == null) {
                if (DebugFlags.isEnabled())
                    ReminderLogger.warn("mRunTime is null returning");
            } else if (totalTimeView == null) {
                if (DebugFlags.isEnabled())
                    ReminderLogger.warn("mTotalTime is null returning");
            } else {
                try {
                    // The name is wrapped with Uri.fromFile, so it is treated as a local file
                    // path.
                    audioPlayer = AudioPlayer.getInstance();
                    audioPlayer = audioPlayer.setDataSource(this,
                            Uri.fromFile(new File(fileName)));
                    if (audioPlayer != null) {
                        audioPlayer.bindPlayButton(playButton);
                        audioPlayer.bindPauseButton(pauseButton);
                        audioPlayer.bindSeekBar(mediaSeekBar);
                        audioPlayer.bindRunTime(runTimeView);
                        audioPlayer.bindTotalTime(totalTimeView);
                        // Completion events come back to onCompletion, which only logs, and clicks
                        // from the player are routed to onClick.
                        audioPlayer.setOnCompletionListener(this);
                        audioPlayer.attachActivity(this);
                        audioPlayer.setOnClickListener(this);
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }
                if (BuildFlags.isInstrumented())
                    getLogger().d("test_00_setAudioWife end");
            }
        } else {
            if (DebugFlags.isEnabled())
                ReminderLogger.warn("fileName is null or empty. returning");
        }
    }

    /**
     * Attaches the button listeners and lets the subclass fill the repeat spinner through
     * setupRepeatOptions before this activity becomes the spinner's selection listener. It also
     * tints the name field's underline. On a rotated launch it reloads the player with the held
     * recording.
     */
    void setupElements() {
        if (BuildFlags.isInstrumented())
            getLogger().a("test_00_setupElements start");
        rerecordButton.setOnClickListener(this);
        appendButton.setOnClickListener(this);
        fileButton.setOnClickListener(this);
        setupRepeatOptions();
        repeatSpinner.setOnItemSelectedListener(this);
        if (BuildFlags.isInstrumented())
            getLogger().b("click listeners set");
        if (DebugFlags.isEnabled())
            ReminderLogger.info("setting edittext line color");
        try {
            nameEditText.getBackground().setColorFilter(getResources().getColor(R.color.user_icon_1), PorterDuff.Mode.SRC_ATOP);
        } catch (final Resources.NotFoundException e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
        if (BuildFlags.isInstrumented())
            getLogger().b("record prompt setup");
        if (isRotated) {
            try {
                setAudioWife(getCurrentReminder().fileName);
            } catch (final Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }
        }
        if (BuildFlags.isInstrumented())
            getLogger().d("test_00_setupElements end");
    }

    /**
     * Static so it can be called without an instance; before setupViews has stored the container
     * it only logs.
     */
    public static void showRecurrenceOptions() {
        if (DebugFlags.isEnabled())
            ReminderLogger.info("init");
        if (recurrenceContainer != null) {
            recurrenceContainer.setVisibility(View.VISIBLE);
        } else {
            if (DebugFlags.isEnabled())
                ReminderLogger.info("cont is null");
        }
    }

    /**
     * Counterpart of showRecurrenceOptions: it sets the container to GONE, or only logs while the
     * container is not yet stored.
     */
    public static void hideRecurrenceOptions() {
        if (DebugFlags.isEnabled())
            ReminderLogger.info("init");
        if (recurrenceContainer != null) {
            recurrenceContainer.setVisibility(View.GONE);
        } else {
            if (DebugFlags.isEnabled())
                ReminderLogger.info("cont is null");
        }
    }

    // life cycle related
    @Override
    protected void onPause() {
        // Before releasing the player, this clears its pending actions and its active and bound
        // view lists; onResume builds the player again.
        super.onPause();
        try {
            if (audioPlayer != null) {
                audioPlayer.pendingActions.clear();
                audioPlayer.activeViews.clear();
                audioPlayer.boundViews.clear();
                audioPlayer.release();
                audioPlayer = null;
            }
        } catch (final Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * First checks that the held recording file exists, which shows a re-record snackbar when it
     * is missing. It then starts the debug session and rebinds the player from scratch to the
     * current file name. A null file name skips the rebind.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (DebugFlags.isDetailed())
            ReminderLogger.info("init");
        try {
            verifyRecordingExists();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
        try {
            if (BuildFlags.isDebuggable())
                SessionTracker.startSession(this);
        } catch (final Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
        try {
            if (getCurrentReminder() != null && getCurrentReminder().fileName != null) {
                if (audioPlayer != null) {
                    audioPlayer.pendingActions.clear();
                    audioPlayer.activeViews.clear();
                    audioPlayer.boundViews.clear();
                    audioPlayer.release();
                    audioPlayer = null;
                }
                setAudioWife(getCurrentReminder().fileName);
            } else {
                if (DebugFlags.isEnabled())
                    ReminderLogger
                            .info("getCurrentReminder() is null or getCurrentReminder().fileName is null:"
                                    + getCurrentReminder());
            }
        } catch (final Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * Returns true only when a file name is held and that file exists. A held name whose file is
     * gone shows a snackbar whose action starts a fresh, non-appending recording; when no name is
     * held it returns false without a snackbar. onOptionsItemSelected and appendRecording stop
     * when it returns false.
     */
    @AskPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
    private boolean verifyRecordingExists() {
        if (getCurrentReminder() != null && getCurrentReminder().fileName != null) {
            final File f = new File(getCurrentReminder().fileName);
            if (DebugFlags.isEnabled())
                ReminderLogger.info("testing if f:" + getCurrentReminder().fileName + " exists:"
                        + f.exists());
            if (!f.exists()) {
                Snackbar.make(outerContainer, R.string.audio_file_is_missing, Snackbar.LENGTH_LONG)
                        .setAction(R.string.rerecord, new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                startRecording(false);
                            }
                        }).setActionTextColor(getResources().getColor(R.color.user_icon_4)).show();
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (DebugFlags.isEnabled())
            ReminderLogger.info("init");
        try {
            if (BuildFlags.isDebuggable())
                SessionTracker.endSession(this);
        } catch (final Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Registration here pairs with unregistration in onStop, so onEvent is delivered only while
     * the activity is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        if (DebugFlags.isEnabled())
            ReminderLogger.info("init");
        super.onStop();
    }

    // subscribe to event bus event
    public void onEvent(final RecordActivityEvent event) {
        // EventBus finds this handler by its onEvent name and RecordActivityEvent parameter; the
        // body only logs the event.
        if (DebugFlags.isEnabled())
            ReminderLogger.debug("RecordActivityEvent fired with event:" + event
                    + " event.message is:" + event.message);
    }

    /**
     * Inflates the same menu_record resource that setupViews also inflates into the toolbar;
     * returning true shows the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        if (DebugFlags.isEnabled())
            ReminderLogger.debug("init with menu:" + menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_record, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Save runs doSave only after verifyRecordingExists confirms the file, then falls through to
     * the superclass. Home finishes the screen and reports the event as handled.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (DebugFlags.isEnabled())
            ReminderLogger.debug("init with item:" + item);
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.record_action_save:
                boolean recordingExists = verifyRecordingExists();
                if (recordingExists) {
                    doSave();
                }
                break;
            case android.R.id.home:
                if (DebugFlags.isEnabled())
                    ReminderLogger.debug("home hit finishing");
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Flips the options grid between visible and gone and swaps the arrow to match: down while the
     * grid is hidden, up while it is shown.
     */
    void toggleOptions() {
        if (optionsGrid.getVisibility() == View.VISIBLE) {
            optionsGrid.setVisibility(View.GONE);
            optionsIndicator.setImageResource(R.drawable.ic_action_hardware_keyboard_arrow_down_light);
        } else {
            optionsGrid.setVisibility(View.VISIBLE);
            optionsIndicator.setImageResource(R.drawable.ic_action_hardware_keyboard_arrow_up_light);
        }
    }

    /**
     * Opens the file picker with request code 102, which is also passed as the "requestCode"
     * extra; handleActivityResult matches the same number to copy the chosen file in.
     */
    @AskPermission({android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void selectFile() {
        final Intent intent = new Intent(this, FilePickerActivity.class);
        intent.putExtra("requestCode", 102);
        startActivityForResult(intent, 102);
    }

    // general events
    @Override
    public void onClick(final View v) {
        // Every click first clears the clicked view's focus and hides the keyboard. The ids
        // handled here cover the toolbar, the containers, the recording and file buttons, the
        // player controls, the options header and the snackbar action; any other id goes to the
        // subclass's doClick.
        if (DebugFlags.isEnabled())
            ReminderLogger.info("init with view:" + v);
        hideKeyboard(v);
        switch (v.getId()) {
            case android.R.id.home:
                if (DebugFlags.isEnabled())
                    ReminderLogger.info("home");
                finish();
                break;
            case R.id.toolbar:
                if (DebugFlags.isEnabled())
                    ReminderLogger.info("toolbar");
                break;
            case R.id.record_outter_cont:
                if (DebugFlags.isEnabled())
                    ReminderLogger.info("record outter cont");
                break;
            case R.id.record_button_rerecord:
                if (DebugFlags.isEnabled())
                    ReminderLogger.info("rerecord");
                if (DebugFlags.isEnabled())
                    ReminderLogger.debug("init with rerecord");
                try {
                    // Re-recording always starts a non-appending recording and resets the
                    // extension to m4a, whatever format was loaded before.
                    getCurrentReminder().isAppend = false;
                    getCurrentReminder().fileExt = "m4a";
                    startRecording(getCurrentReminder().isAppend);
                } catch (final Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }
                break;
            case R.id.record_button_append:
                if (DebugFlags.isEnabled())
                    ReminderLogger.info("append");
                appendRecording();
                break;
            case R.id.record_button_file:
                if (DebugFlags.isEnabled())
                    ReminderLogger.info("file");
                selectFile();
                break;
            case R.id.play:
                if (DebugFlags.isEnabled())
                    ReminderLogger.info("button play");
                break;
            case R.id.pause:
                if (DebugFlags.isEnabled())
                    ReminderLogger.info("button pause");
                break;
            case R.id.reminder_options_section:
                if (DebugFlags.isEnabled())
                    ReminderLogger.info("is options");
                toggleOptions();
                break;
            // onBackPressed makes this activity the snackbar's action listener, so tapping that
            // action arrives here and leaves the screen.
            case R.id.snackbar_action:
                if (DebugFlags.isEnabled())
                    ReminderLogger.info("is snackbar action");
                this.finish();
                break;
            default:
                if (DebugFlags.isEnabled())
                    ReminderLogger.info("default");
                doClick(v);
                break;

        }

    }

    /**
     * Android calls this instead of recreating the activity only for the configuration changes the
     * activity declares it handles. The subclass then adapts in handleConfigurationChange.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (DebugFlags.isEnabled())
            ReminderLogger.info("orientation change newConfig:" + newConfig);
        handleConfigurationChange(newConfig);
    }

    /**
     * Maps the repeat spinner's position to repeatValues and stores the value as the reminder's
     * repeat. The last item (-2, custom) opens the recurrence picker, unless the spinner's tag is
     * noSpinnerListenerTag: then the tag is switched to useSpinnerListenerTag and the method
     * returns before repeat is stored, so one selection of the last item is ignored. Any other
     * position clears the custom summary. Example: position 2 stores AlarmManager.INTERVAL_DAY,
     * which is 86,400,000 ms.
     */
    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position,
                               final long id) {
        if (DebugFlags.isEnabled())
            ReminderLogger.info("parent:" + parent + " view:" + view + " position:" + position
                    + " id:" + id);
        if (parent.equals(repeatSpinner)) {
            if (DebugFlags.isEnabled())
                ReminderLogger.info("position:" + position + " getCount():"
                        + repeatSpinner.getCount());
            if (DebugFlags.isEnabled())
                ReminderLogger.info("spRecurrence item at position:"
                        + repeatSpinner.getSelectedItem().toString());
            if (DebugFlags.isEnabled())
                ReminderLogger.info("Globals.REPEATTIME_CUSTOM :-2");
            // The last element in this spinner opens the recurrence dialog unless the tag suppresses it once.
            try {
                if (position == repeatSpinner.getCount() - 1 && parent.getTag() != null
                        && parent.getTag() == noSpinnerListenerTag) {
                    if (DebugFlags.isEnabled())
                        ReminderLogger.info("TAG is NO_SPINNER_LISTENER. returning");
                    parent.setTag(useSpinnerListenerTag);
                    return;
                }
                if (DebugFlags.isEnabled())
                    ReminderLogger.info("TAG is USE_SPINNER_LISTENER");
            } catch (final Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }
            final int repeatPos = repeatSpinner.getSelectedItemPosition();
            if (DebugFlags.isEnabled())
                ReminderLogger.info("repeat pos:" + repeatPos);
            if (DebugFlags.isEnabled())
                ReminderLogger.info("repeat selected:" + repeatValues.get(repeatPos));
            getCurrentReminder().getReminder().repeat = repeatValues.get(repeatPos);
            if (DebugFlags.isVerbose() && DebugFlags.isEnabled())
                ReminderLogger.info("onItemSelected repeat getCurrentReminder():" + getCurrentReminder());
            if (position == repeatSpinner.getCount() - 1) {
                if (DebugFlags.isEnabled())
                    ReminderLogger.info("position is last item");
                showRecurrencePicker();
            } else {
                if (DebugFlags.isEnabled())
                    ReminderLogger.info("position is not last item");
                clearRecurrenceText();
            }
        }
    }

    /**
     * Only the summary text is cleared; the reminder's rrule is kept.
     */
    void clearRecurrenceText() {
        if (recurrenceTextView != null)
            recurrenceTextView.setText("");
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
        ReminderLogger.trace("nothing selected");
    }

    /**
     * Toolbar menu clicks land here. Save calls doSave directly, without the recording-exists
     * check that onOptionsItemSelected makes, and returning false leaves the click unconsumed.
     */
    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        if (DebugFlags.isEnabled())
            ReminderLogger.debug("init with menuItem:" + item);
        switch (item.getItemId()) {
            case R.id.record_action_save:
                doSave();
                break;
        }
        return false;
    }


    @Override
    public void onCancel(final DialogInterface dialog) {
        if (DebugFlags.isEnabled())
            ReminderLogger.info("init with dialog:" + dialog);

    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        if (DebugFlags.isEnabled())
            ReminderLogger.info("init with dialog:" + dialog);
    }

    @Override
    public void onShow(final DialogInterface dialog) {
        if (DebugFlags.isEnabled())
            ReminderLogger.info("init with dialog:" + dialog);
    }

    /**
     * Receives the rule chosen in the picker. recurrenceRule takes any value, but the reminder's
     * rrule and the visible summary change only for a non-empty rule, so an empty result keeps the
     * previous custom rule on the reminder.
     */
    @Override
    public void onRecurrenceSet(final String rrule) {
        if (DebugFlags.isEnabled())
            ReminderLogger.info("init with rrule:" + rrule);
        recurrenceRule = rrule;
        if (recurrenceRule != null && recurrenceRule.length() > 0) {
            getCurrentReminder().rrule = rrule;
            setCustomSummary();
        }
    }

    /**
     * NumberPicker.Formatter callback: number pickers that use this activity as their formatter
     * show their values through ReminderUtils.formatNumber.
     */
    @Override
    public String format(final int value) {
        return ReminderUtils.formatNumber(value);
    }

    /**
     * Back never leaves directly because super is not called. A snackbar asks for confirmation,
     * and its cancel action goes through onClick's snackbar_action case to finish.
     */
    @Override
    public void onBackPressed() {
        Snackbar.make(outerContainer, R.string.record_activity_back_button_question, Snackbar.LENGTH_LONG)
                .setAction(R.string.cancel, this)
                .setActionTextColor(getResources().getColor(R.color.user_icon_1)).show();
    }

    /**
     * Shows a readable summary only for custom repeats (-2) that carry a non-empty rule. The rule
     * is parsed into an EventRecurrence with a new Time as its start date and formatted by
     * EventRecurrenceFormatter. Other repeats leave the text as it is, and a null repeat value
     * lands in the catch.
     */
    void setCustomSummary() {
        if (DebugFlags.isEnabled())
            ReminderLogger.info("init");
        if (DebugFlags.isEnabled())
            ReminderLogger.info("getCurrentReminder():" + getCurrentReminder());
        try {
            if (getCurrentReminder().getReminder().repeat.longValue() == -2L && getCurrentReminder().rrule != null
                    && !getCurrentReminder().rrule.isEmpty()) {
                if (DebugFlags.isEnabled())
                    ReminderLogger.info("is custom and recurrence not null");
                recurrenceRule = getCurrentReminder().rrule;
                if (DebugFlags.isEnabled())
                    ReminderLogger.info("recurrenceRule:" + recurrenceRule);
                if (recurrenceRule != null && recurrenceRule.length() > 0) {
                    final EventRecurrence recurrenceEvent = new EventRecurrence();
                    if (DebugFlags.isEnabled())
                        ReminderLogger.info("new unset recurrentEvent:" + recurrenceEvent);
                    recurrenceEvent.setStartDate(new Time());
                    recurrenceEvent.parse(recurrenceRule);
                    if (DebugFlags.isEnabled())
                        ReminderLogger.info("recurrenceEvent post setup:" + recurrenceEvent);
                    final String summary = EventRecurrenceFormatter.getRepeatString(this, getResources(),
                            recurrenceEvent, true);
                    if (recurrenceTextView != null)
                        recurrenceTextView.setText(summary);
                } else if (recurrenceTextView != null) {
                    recurrenceTextView.setText("");
                }
            } else {
                if (DebugFlags.isEnabled())
                    ReminderLogger.info("is not custom:" + getCurrentReminder().getReminder().repeat
                            + " or no recurrence:" + getCurrentReminder().recurrence);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * Opens the picker preloaded with the reminder's current rule under the "bundle_event_rrule"
     * key when one exists, and with no arguments otherwise. The chosen rule comes back through
     * onRecurrenceSet.
     */
    public void showRecurrencePicker() {
        if (DebugFlags.isEnabled())
            ReminderLogger.info("init");
        try {
            recurrenceRule = getCurrentReminder().rrule;
            final RecurrencePickerDialog recurrencePickerDialog = new RecurrencePickerDialog();
            if (recurrenceRule != null && recurrenceRule.length() > 0) {
                final Bundle bundle = new Bundle();
                bundle.putString("bundle_event_rrule", recurrenceRule);
                recurrencePickerDialog.setArguments(bundle);
            }
            if (DebugFlags.isEnabled())
                ReminderLogger.info("recurrencePickerDialog:" + recurrencePickerDialog);
            recurrencePickerDialog.setOnRecurrenceSetListener(this);
            recurrencePickerDialog.show(getSupportFragmentManager(), "recurrencePicker");
        } catch (final Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    @Override
    public Calendar e() {
        if (DebugFlags.isEnabled())
            ReminderLogger.debug("init");
        return null;
    }

    /**
     * Only logs the chosen date in the default locale's date-time format; a formatting failure is
     * reported and ignored.
     */
    @Override
    public void onDateSelected(final Calendar calendar) {
        if (DebugFlags.isEnabled())
            ReminderLogger.debug("init with calendar:" + calendar.toString());
        try {
            ReminderLogger.info("Selected date: " + DateFormat.getDateTimeInstance().format(calendar.getTime()));
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * Wraps android.os.Debug method tracing; finish stops it in tracing builds.
     */
    void startTracing(final String traceName) {
        Debug.startMethodTracing(traceName);
    }

    void stopTracing() {
        Debug.stopMethodTracing();
    }

    /**
     * Merging comes first so that the player, bound next, reads the combined file. After that, a
     * set-alarm launch saves at once only when googleNowAutoSave is on, while set-timer and quick
     * launches always save; other launches wait for the user to save.
     */
    void onRecordingDone(final boolean fileAppend) {
        if (DebugFlags.isEnabled())
            ReminderLogger.debug("recordingDone init with fileAppend:" + fileAppend);
        if (fileAppend) {
            if (DebugFlags.isEnabled())
                ReminderLogger.debug("merging");
            mergeAppend();
        }
        if (DebugFlags.isEnabled())
            ReminderLogger.debug("showing wife");
        try {
            setAudioWife(getCurrentReminder().fileName);
        } catch (final Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
        if (isFromSetAlarm && googleNowAutoSave) {
            doSave();
        } else if (isFromSetTimer) {
            doSave();
        } else if (isQuickAction) {
            doSave();
        }
    }

    /**
     * Handles results from the file picker (102) and from RecordingActivity (7501). A null data
     * intent returns early without calling super. Otherwise only results that carry extras and
     * have a code of RESULT_OK or -4001 are acted on, and super.onActivityResult is called at the
     * end unless a rejected file returns first.
     */
    void handleActivityResult(final int requestCode,
                              final int resultCode, final Intent data) {
        try {
            if (DebugFlags.isEnabled())
                ReminderLogger.debug("onActivityResult and requestCode:" + requestCode);
            if (DebugFlags.isEnabled())
                ReminderLogger.debug("resultCode=" + resultCode);
            if (DebugFlags.isEnabled())
                ReminderLogger.debug("data=" + data);
        } catch (final Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
            if (DebugFlags.isEnabled())
                ReminderLogger.error("Error in onActivityResult"
                        + e.getMessage());
        }
        if (data == null) {
            if (DebugFlags.isEnabled())
                ReminderLogger.info("data is null returning");
            return;
        }

        try {
            Bundle extras = data.getExtras();
            if (DebugFlags.isEnabled())
                ReminderLogger.debug("extras=" + extras);
            // Results without extras, or other than RESULT_OK and the recorder's error (-4001), are
            // ignored apart from the log lines above.
            if (extras != null && (resultCode == Activity.RESULT_OK || resultCode == -4001)) {
                if (requestCode == 102) {
                    // The accepted endings are compared against the lowercased extension from
                    // getUrlExtension, so letter case does not matter. Any other ending, or an
                    // error while extracting it, shows a snackbar and stops without copying.
                    final String[] acceptedEndings = {".m4a", ".mp4", ".mp3", ".mpeg4", ".wav", ".flac", ".ogg", ".mid", ".midi",
                            ".aac", ".3gp", ".xmf", ".mxmf", ".rtttl", ".rtx", ".ota", ".imy", ".mkv"};
                    String requestedFile = data.getStringExtra("fileExtraPath");
                    if (DebugFlags.isEnabled())
                        ReminderLogger.info("requested file:" + requestedFile);
                    try {
                        if (requestedFile != null && !Arrays.asList(acceptedEndings).contains(ReminderUtils.getUrlExtension(requestedFile.toString()).toLowerCase())) {
                            ReminderUtils.showActivitySnackbarMillis(RecordParentActivity.this, "Please select an audio file.", 1500);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ReminderUtils.showActivitySnackbarMillis(RecordParentActivity.this, "Please select an audio file.", 1500);
                        return;
                    }
                    if (DebugFlags.isVerbose() && DebugFlags.isEnabled())
                        ReminderLogger.info("before file view getCurrentReminder():" + getCurrentReminder());
                    // Copy the file to our recording directory and start up the audio player
                    long dbid = 0;
                    // An unsaved reminder uses id 0 for the destination path. The held file name
                    // and extension are switched to the copy's before the copy is made.
                    if (getCurrentReminder().getReminder().getId() != null) dbid = getCurrentReminder().getReminder().getId();
                    getCurrentReminder().fileExt = ReminderUtils.getFileExtension(requestedFile);
                    if (DebugFlags.isEnabled())
                        ReminderLogger.info("getCurrentReminder().fileExt:" + getCurrentReminder().fileExt);
                    final String theFile = ReminderUtils.getRecordingPathWithExtension(dbid, getCurrentReminder().fileExt);
                    if (DebugFlags.isEnabled())
                        ReminderLogger.info("theFile:" + theFile);
                    getCurrentReminder().fileName = theFile;
                    if (DebugFlags.isVerbose() && DebugFlags.isEnabled())
                        ReminderLogger.info("after file view getCurrentReminder():" + getCurrentReminder());
                    ReminderUtils.copyFile(requestedFile, theFile);
                    setAudioWife(theFile);
                } else if (requestCode == 7501) {
                    long rid;
                    boolean isAppend;

                    // A successful recording reports its reminder id (-9 when absent), its append
                    // flag and its file names. Only fileName's extension is used here, and
                    // configureReminder rebuilds both paths from the id.
                    if (resultCode == Activity.RESULT_OK) {
                        rid = data.getLongExtra("rid", (long) -9);
                        isAppend = data.getBooleanExtra("isAppend", false);
                        String fileName = data.getStringExtra("fileName");
                        String fileNameTmp = data.getStringExtra("fileNameTmp");
                        ReminderLogger.info("request is request_recording with rid:" + rid + " isAppend:" + isAppend + " theFile:" + fileName + " theFileTmp:" + fileNameTmp);
                        try {
                            getCurrentReminder().fileExt = ReminderUtils.getFileExtension(fileName);
                        } catch (final Exception e) {
                            e.printStackTrace();
                            Crashlytics.getInstance().core.logException(e);
                        }
                        configureReminder(rid, isAppend);
                    } else if (resultCode == -4001) {
                        String failureMessage = data.getStringExtra("error");
                        if (DebugFlags.isEnabled())
                            ReminderLogger.info("recording activity result is failure with reason:" + failureMessage);
                        if (failureMessage != null) {
                            Snackbar.make(outerContainer, failureMessage, Snackbar.LENGTH_LONG).show();
                        }


                    }

                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Derives the final and temporary paths from the returned id and the current extension. The
     * temporary path is stored only for appends, because mergeAppend reads fileNameTmp. The final
     * path always becomes the held file name before onRecordingDone continues.
     */
    @AskPermission({android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE})
    private void configureReminder(final long dbid, final boolean isAppend) {
        final String theFile = ReminderUtils.getRecordingPathWithExtension(dbid, getCurrentReminder().fileExt);
        final String tmpFile = ReminderUtils.getRecordingPathForExtension(dbid, getCurrentReminder().fileExt);
        if (isAppend) {
            try {
                getCurrentReminder().fileNameTmp = tmpFile;
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }
        }
        try {
            if (DebugFlags.isEnabled())
                ReminderLogger.info("getCurrentReminder():" + getCurrentReminder());
            getCurrentReminder().fileName = theFile;
            if (DebugFlags.isEnabled())
                ReminderLogger.info("getCurrentReminder():" + getCurrentReminder());
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
        onRecordingDone(isAppend);
    }

    /**
     * Launches RecordingActivity with the reminder's id (0 for an unsaved reminder, with negative
     * ids clamped to 0) and the append flag. Request code 7501 is the code handleActivityResult
     * matches when the result returns.
     */
    @AskPermission({android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void startRecording(final boolean isAppend) {
        final Intent intent = new Intent(this, RecordingActivity.class);
        final Bundle bundle = new Bundle();
        long dbid = 0;
        try {
            if (getCurrentReminder().reminder != null && getCurrentReminder().reminder.getId() != null)
                dbid = getCurrentReminder().reminder.getId();
        } catch (final Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
            dbid = 0;
        }
        bundle.putLong("rid", dbid >= 0 ? dbid : 0);
        bundle.putBoolean("isAppend", isAppend);
        intent.putExtras(bundle);
        startActivityForResult(intent, 7501);
    }

    /**
     * One validation failure. toString returns only message, which is the text getFirstError
     * shows; title and detail are carried along.
     */
    static class ValidationError {
        public final String title;
        public final String detail;
        public final String message;

        public ValidationError(final String title, final String detail, final String message) {
            this.title = title;
            this.detail = detail;
            this.message = message;
        }

        @Override
        public String toString() {
            return this.message;
        }
    }

    // An implementation of Handler, to receive messages.
    private class ActivityHandler extends WeakActivityHandler {

        public ActivityHandler() {
            super(RecordParentActivity.this);
        }

        /**
         * Looks the activity up through the weak reference held by WeakActivityHandler and only
         * logs when it is still reachable. Posted Runnables such as createStepTwoTask do not pass
         * through this method; the Handler runs them directly.
         */
        @Override
        public void handleMessage(final Message message) {
            super.handleMessage(message);
            final RecordParentActivity activity = activityRef.get();
            if (DebugFlags.isEnabled())
                ReminderLogger.info("activity exists:" + activity);
            if (activity != null) {
                if (DebugFlags.isEnabled())
                    ReminderLogger.info("in handler activity");
            }

        }

    }

    /**
     * Holds the activity only through a WeakReference, so code that reads activityRef must handle
     * a cleared reference, as handleMessage does with its null check.
     */
    private static class WeakActivityHandler extends Handler {

        final WeakReference<RecordParentActivity> activityRef;

        public WeakActivityHandler(final RecordParentActivity activity) {
            activityRef = new WeakReference<RecordParentActivity>(
                    activity);
        }
    }

    /**
     * Joins the held recording and the newly recorded temporary file into one audio track with
     * mp4parser. Both files must exist; otherwise a snackbar reports the missing file and nothing
     * changes. Tracks whose handler is "soun" are collected in order, original first, and joined
     * by AppendTrack. The result is written to the id-0 backup path and then moved over the
     * reminder's recording path. Example: a 10 s original plus a 5 s addition gives one 15 s
     * track.
     */
    @AskPermission({android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE})
    void mergeAppend() {
        if (DebugFlags.isEnabled())
            ReminderLogger.debug("init getCurrentReminder():" + getCurrentReminder());
        final File f = new File(getCurrentReminder().fileName);
        final File ft = new File(getCurrentReminder().fileNameTmp);
        try {
            if (DebugFlags.isEnabled())
                ReminderLogger.info("testing if f:" + getCurrentReminder().fileName + " exists:" + f.exists());
            if (DebugFlags.isEnabled())
                ReminderLogger.info("testing if ft:" + getCurrentReminder().fileNameTmp + " exists:" + ft.exists());
            if (!f.exists() || !ft.exists()) {
                Snackbar.make(outerContainer,
                        R.string.audio_file_is_missing, Snackbar.LENGTH_LONG)
                        .show();
                return;
            }
        } catch (final Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
        // The merge is written to a separate backup path first, so the held recording stays intact
        // while it is being read.
        final File outFile = new File(ReminderUtils.getBackupPathForExtension(0, getCurrentReminder().fileExt));
        try {
            final Movie[] inMovies = new Movie[]{MovieCreator.build(getCurrentReminder().fileName),
                    MovieCreator.build(getCurrentReminder().fileNameTmp)};
            final List<Track> audioTracks = new LinkedList<Track>();
            try {
                for (final Movie m : inMovies) {
                    for (final Track t : m.getTracks()) {
                        if (t.getHandler().equals("soun")) {
                            audioTracks.add(t);
                        }
                    }
                }

            } catch (final Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }
            Movie result = new Movie();

            if (DebugFlags.isEnabled())
                ReminderLogger.debug("audioTracks:" + audioTracks);
            // With no sound tracks found the movie stays empty, and that empty container is still
            // built, written and moved into place.
            if (audioTracks.size() > 0) {
                result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
            }
            if (DebugFlags.isEnabled())
                ReminderLogger.info("building out container");
            final Container out = new DefaultMp4Builder().build(result);
            if (DebugFlags.isEnabled())
                ReminderLogger.info("outFile:" + outFile);
            // The backup file is opened read-write, and its channel is closed after the container
            // is written and before the move.
            FileChannel fc = new RandomAccessFile(outFile, "rw").getChannel();
            out.writeContainer(fc);
            fc.close();
            if (DebugFlags.isEnabled())
                ReminderLogger.info("setting id to 0");
            long dbid = 0;
            try {
                if (getCurrentReminder().reminder != null && getCurrentReminder().reminder.getId() != null)
                    dbid = getCurrentReminder().reminder.getId();
            } catch (final Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }
            if (DebugFlags.isEnabled())
                ReminderLogger.info("new id:" + dbid + " renaming outFile:" + outFile
                        + " to new id file:"
                        + ReminderUtils.getRecordingPathWithExtension(dbid, getCurrentReminder().fileExt));
            // Replaces the recording at the reminder's id-based path, id 0 while unsaved, with the
            // merged file.
            ReminderUtils.moveFile(outFile,
                    new File(ReminderUtils.getRecordingPathWithExtension(dbid, getCurrentReminder().fileExt)));
            // Reset so that later calls passing the reminder's isAppend, such as the auto start in
            // initialize, record fresh audio.
            getCurrentReminder().isAppend = false;
            if (DebugFlags.isEnabled())
                ReminderLogger.info("setting fileAppend to false");

            if (DebugFlags.isEnabled())
                ReminderLogger.debug("done with merge");
        } catch (final Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }

    }

    /**
     * Appending needs an existing recording in m4a form and a compression setting of 2 or lower;
     * then isAppend is set and RecordingActivity starts in append mode. Otherwise a snackbar
     * explains that only original or m4a audio can be extended.
     */
    @AskPermission({android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void appendRecording() {
        try {
            boolean recordingExists = verifyRecordingExists();
            if (recordingExists == false) return;
            if (getCurrentReminder().isM4a() && audioCompression <= 2) {
                getCurrentReminder().isAppend = true;
                startRecording(getCurrentReminder().isAppend);
            } else {
                Snackbar.make(outerContainer, R.string.error_you_can_only_append_original_or_m4a_audio,
                        Snackbar.LENGTH_LONG).show();
            }
        } catch (final Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * Clears focus from the clicked view and hides the soft keyboard using that view's window
     * token; any failure is reported and ignored.
     */
    void hideKeyboard(final View v) {
        if (DebugFlags.isEnabled())
            ReminderLogger.debug("init");
        try {
            v.clearFocus();
            final InputMethodManager inputManager = (InputMethodManager) v
                    .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

        } catch (final Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    @Override
    protected void onPostResume() {
        if (DebugFlags.isEnabled())
            ReminderLogger.debug("init");
        super.onPostResume();
    }

    /**
     * Returns the cached preferences, opening them from the given activity the first time. With no
     * cache and a null activity it logs to the crash report and returns null.
     */
    static SharedPreferences getSharedPrefs(final Activity activity) {
        if (prefs == null) {
            if (activity != null) {
                prefs = activity.getSharedPreferences("AudioReminderPrefs",
                        MODE_MULTI_PROCESS);
            } else {
                Crashlytics.getInstance().core.log("Settings attempted to be gathered from acctivity a:" + activity);
            }
        }
        return prefs;
    }

    /**
     * Persists in a fixed order: the reminder row first so that it has an id, then the repeat
     * rule, then the recording move and file record, then the display options, then the triggers.
     * Each stage has its own catch, but reading the id sits in the outer try, so a missing id
     * after the save skips the file record, the options and the scheduling.
     */
    void saveReminderData(final boolean shouldScheduleReminder) {
        if (DebugFlags.isEnabled())
            ReminderLogger.debug("init with shouldScheduleReminder:" + shouldScheduleReminder);
        if (DebugFlags.isVerbose() && DebugFlags.isEnabled())
            ReminderLogger.info("saving undecided reminder:" + getCurrentReminder());
        // first, save this
        try {
            getCurrentReminder().getReminder().save();
        } catch (final Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
        try {
            // Only non-location reminders with a rule get a repeat row: findOrCreate reuses an
            // existing one, the rule is copied in, and nextOccurance runs before the save.
            if (!getCurrentReminder().getReminder().type.equals("l")
                    && getCurrentReminder().rrule != null) {
                if (DebugFlags.isEnabled())
                    ReminderLogger.info("rrule not null adding reminder and saving");
                final ReminderRepeats repeats = ReminderRepeats.findOrCreate(getCurrentReminder().getReminder());
                repeats.rrule = getCurrentReminder().rrule;
                repeats.nextOccurance();
                repeats.save();
            }
        } catch (final Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
        try {
            final long dbid = getCurrentReminder().getReminder().getId();
            final String newFile = ReminderUtils.getRecordingPathWithExtension(dbid, getCurrentReminder().fileExt);

            // Moves the recording to its id-based path for new reminders and for set-alarm
            // launches, then points the holder at it; other edits skip the move. oldFileCompressed
            // is used only in the log line.
            if (!hasExistingReminder || isFromSetAlarm) {
                try {
                    String oldFileCompressed = ReminderUtils
                            .getRecordingPathWithExtension(0, getCurrentReminder().fileExt);

                    if (DebugFlags.isEnabled())
                        ReminderLogger.debug("moving oldFile:" + oldFileCompressed
                                + " to newFile:" + newFile);

                    ReminderUtils.moveReminderFile(getCurrentReminder().getReminder(), getCurrentReminder().fileExt);
                    getCurrentReminder().fileName = newFile;
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }

            }

            if (DebugFlags.isEnabled())
                ReminderLogger.debug("saving reminderFile with fileName:" + newFile);
            try {
                // The file record is created when missing and updated otherwise, in both cases to
                // the id-based path and the current extension.
                ReminderFile reminderFile = ReminderFile.get(getCurrentReminder().getReminder());
                if (reminderFile == null) {
                    reminderFile = new ReminderFile(getCurrentReminder().getReminder(), newFile, getCurrentReminder().fileExt);
                } else {
                    reminderFile.fileLocation = newFile;
                    reminderFile.fileExt = getCurrentReminder().fileExt;
                }
                reminderFile.save();
                if (DebugFlags.isVerbose() && DebugFlags.isEnabled())
                    ReminderLogger.info("reminderFile saved:" + reminderFile);
            } catch (final Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }

            try {
                ReminderOptions options = ReminderOptions.findOrCreate(this, getCurrentReminder().getReminder());
                options.autoPlay = autoplaySwitch.isChecked();
                options.notifications = notificationSwitch.isChecked();
                options.popup = popupSwitch.isChecked();
                // At least one alert is kept: with both notifications and popup switched off,
                // popup is turned back on. Example: autoplay on, notifications off and popup off
                // saves popup as true.
                if (options.notifications == false && options.popup == false) options.popup = true;
                options.save();
            } catch (final Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }
            // Triggers are cleared whatever shouldScheduleReminder says. Only a non-location
            // reminder that is asked to schedule gets a new one here, and the location branch only
            // logs.
            getCurrentReminder().getReminder().clearExistingTriggers(this);
            if (shouldScheduleReminder) {
                if (!getCurrentReminder().isLocation) {
                    boolean scheduled = getCurrentReminder().getReminder().scheduleReminder(this);
                    if (DebugFlags.isEnabled()) {
                        ReminderLogger.debug("scheduled:" + scheduled);
                    }
                } else {
                    if (DebugFlags.isEnabled()) {
                        ReminderLogger.info("isLocation so setting geofence");
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        Let.handle(this, requestCode, permissions, grantResults);
    }

    /**
     * Shows the explanation dialog built by ReminderUtils and hands it the pending permission
     * request.
     */
    @Override
    public void onShowPermissionRationale(final List<String> permissionList,
                                          final RuntimePermissionRequest permissionRequest) {
        if (DebugFlags.isEnabled())
            ReminderLogger.info("init with permissionList:" + permissionList + " and permissionRequest:"
                    + permissionRequest);
        ReminderUtils.showPermissionRationaleDialog(this, permissionList, permissionRequest, getResources());
    }

    /**
     * Reports permanently denied permissions in a snackbar anchored to outerContainer.
     */
    @Override
    public void onPermissionDenied(final List<DeniedPermission> deniedPermissionList) {
        if (DebugFlags.isEnabled())
            ReminderLogger.info("permission denied:" + deniedPermissionList);
        ReminderUtils.showPermanentlyDeniedSnackbar(this, outerContainer, deniedPermissionList, getResources());
    }

    /**
     * Called from onConfigurationChanged after the superclass has handled the new configuration.
     */
    abstract void handleConfigurationChange(Configuration newConfig);

    /**
     * Called from setupViews after every view field has been found; the bundle is null on a fresh
     * launch.
     */
    abstract void restoreFromBundle(Bundle savedInstanceState);

    /**
     * Its result decides in doSave whether the reminder is saved and the screen closed.
     */
    abstract boolean saveInputs();

    abstract void updateViews();

    /**
     * Called from setupElements before this activity is attached as the repeat spinner's listener.
     */
    abstract void setupRepeatOptions();

    /**
     * superSave saves only when this returns true and its didSave argument is also true.
     */
    abstract boolean isValid();

    /**
     * Receives every click whose id onClick does not handle itself.
     */
    abstract void doClick(View v);
}
