/*
 * Read-only detail screen for one reminder, loaded by the id in the reminder extra, or a blank
 * Reminder when the id is not positive. onCreate binds the views, wraps the reminder in a
 * RecordedReminder and calls refreshReminderViews. That method fills name, type, trigger, repeat,
 * avatar, created time and labels, using a location layout when type is "l" and a schedule layout
 * otherwise. The edit button opens RecordActivity and the add-label button opens LabelsActivity;
 * onActivityResult reloads the reminder or just the labels from their results. Each section runs
 * in its own try block, so a failure is logged to Crashlytics and leaves only that section
 * unfilled.
 */
package com.bravonor.audioreminderpro.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.holders.RecordedReminder;
import com.bravonor.audioreminderpro.database.models.AlarmLocations;
import com.bravonor.audioreminderpro.database.models.Locations;
import com.bravonor.audioreminderpro.database.models.Reminder;
import com.bravonor.audioreminderpro.database.models.ReminderRepeats;
import com.bravonor.audioreminderpro.database.models.ReminderTags;
import com.bravonor.audioreminderpro.database.models.Tags;
import com.bravonor.audioreminderpro.g.DebugConfig.DebugFlags;
import com.bravonor.audioreminderpro.main.ReminderUtils;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.bravonor.audioreminderpro.views.recurrence.EventRecurrence;
import com.bravonor.audioreminderpro.views.recurrence.EventRecurrenceFormatter;
import com.crashlytics.android.Crashlytics;
import com.dpizarro.autolabel.library.AutoLabelUI;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ViewReminderActivity extends AppCompatActivity implements View.OnClickListener {
    private AutoLabelUI labelView;
    private boolean labelsChanged = false;
    private TextView noLabelsView;
    private Button addLabelButton;
    private boolean initialized = true;
    private Toolbar toolbar;
    private TextView titleView;
    private TextView subtitleView;
    private FloatingActionButton editButton;
    private TextView createdView;
    /**
     * Shows the trigger time for scheduled reminders, or the trigger description for location
     * ones.
     */
    private TextView triggerView;
    /**
     * Shows the repeat rule for scheduled reminders, or the address for location reminders.
     */
    private TextView repeatView;
    /**
     * Holds the reminder on show. It is set in onCreate and replaced when the edit screen returns
     * a saved id; every refresh and click reads the reminder through it.
     */
    private RecordedReminder reminderHolder;
    private ImageView avatarView;
    private TextView typeView;
    /**
     * Caption whose text switches between repeat and where, depending on the reminder type.
     */
    private TextView repeatWhereView;
    private TextView reminderNameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //call superclass
        super.onCreate(savedInstanceState);
        //init
        setContentView(R.layout.activity_view_reminder);

        //log
        if (DebugFlags.isDebugEnabled()) {
            ReminderLogger.debug("init");
        }


        //init views
        bindViews();

        //set up toolbar
        try {
            //back navigation
            toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            // The back arrow only finishes the activity; it sets no result for a caller.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //log
                    ReminderLogger.debug("init with v:" + v);

                    //quit
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }

        try {
            //set up reminder
            if (getIntent() != null) {
                //set up from intent
                long id = getIntent().getLongExtra("reminder", -1);

                //log
                if (DebugFlags.isDebugEnabled()) {
                    ReminderLogger.debug("id:" + id);
                }

                //valid id
                if (id > 0) {
                    //set up from intent
                    reminderHolder = new RecordedReminder(Reminder.getWithID(id));

                } else {
                    //log
                    if (DebugFlags.isDebugEnabled()) {
                        ReminderLogger.warn("id is less than 0:" + id);
                    }

                    //set up new reminder
                    reminderHolder = new RecordedReminder(new Reminder());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }

        //bind views
        reminderNameView = (TextView) findViewById(R.id.tvReminderName);
        avatarView = (ImageView) findViewById(R.id.cat_avatar);
        labelView = (AutoLabelUI) findViewById(R.id.label_view);
        noLabelsView = (TextView) findViewById(R.id.tvNoLabelsSelected);
        addLabelButton = (Button) findViewById(R.id.btnAddLabel);

        //init
        refreshReminderViews();
    }

    /**
     * Rebuilds the whole detail display from reminderHolder. It can be re-run, since each setText
     * replaces the earlier text, though views that a branch skips keep their old text.
     */
    public void refreshReminderViews() {
        //log
        if (DebugFlags.isDebugEnabled()) {
            ReminderLogger.debug("currentReminder:" + reminderHolder);
        }

        //log
        String s = reminderHolder.getReminder().toString();
        if (DebugFlags.isDebugEnabled()) {
            ReminderLogger.debug("s:" + s);
        }

        //set up
        if (reminderHolder.getReminder().name != null && !reminderHolder.getReminder().name.isEmpty()) {
            reminderNameView.setText(reminderHolder.getReminder().name);
        } else {
            reminderNameView.setText(getString(R.string.untitled));
        }
        titleView.setText(reminderHolder.getReminder().name);
        // Stays null unless a branch sets it, so a location reminder with missing data ends with
        // an empty subtitle.
        String subtitleText = null;
        try {
            //is schedule
            if (!reminderHolder.getReminder().type.equals("l")) {
                subtitleText = ReminderUtils.formatDateTime(reminderHolder.getReminder().getTimeMillis());
                typeView.setText(getString(R.string.schedule));
                // Same time as subtitleText, formatted again. formatDateTime reports failure as
                // the text "false", which is swapped for the parse-error label.
                String created = ReminderUtils.formatDateTime(reminderHolder.getReminder().getTimeMillis());
                //set up dates
                if (!"false".equals(created)) {
                    triggerView.setText(created);
                } else {
                    triggerView.setText(getString(R.string.error_parse_date));
                }

                //set up repeat
                repeatWhereView.setText(R.string.repeat);
                // Holds an interval in milliseconds or a negative code. For example, 86400000
                // matches INTERVAL_DAY and shows daily, seven times that shows weekly, -1 means
                // yearly, -2 means custom, and any other value, including 0, shows none.
                long repeat = reminderHolder.getReminder().repeat;
                if (repeat == AlarmManager.INTERVAL_HOUR) {
                    repeatView.setText(R.string.hourly);
                } else if (repeat == AlarmManager.INTERVAL_DAY) {
                    repeatView.setText(R.string.daily);
                } else if (repeat == AlarmManager.INTERVAL_DAY * 7) {
                    repeatView.setText(R.string.weekly);
                } else if (repeat == 2629743830L) {
                    //average month length
                    repeatView.setText(R.string.monthly);
                } else if (repeat == -1) {
                    repeatView.setText(R.string.yearly);
                } else if (repeat == -2) {
                    //is custom
                    try {
                        //load repeat
                        ReminderRepeats reminderRepeats = ReminderRepeats.getWithReminder(reminderHolder.getReminder());

                        //is custom repeat
                        if (reminderHolder.getReminder().repeat == -2 && reminderRepeats != null) {
                            //log
                            if (DebugFlags.isDebugEnabled()) {
                                ReminderLogger.debug("is custom and recurrence not null");
                            }

                            //has valid recurrence string
                            if (reminderRepeats.rrule != null && reminderRepeats.rrule.length() > 0) {
                                //Create new event object
                                EventRecurrence recurrenceEvent = new EventRecurrence();

                                //log
                                if (DebugFlags.isDebugEnabled()) {
                                    ReminderLogger.debug("new unset recurrentEvent:" + recurrenceEvent);
                                }

                                // The recurrence start date is the current moment, not the
                                // reminder's time, and it is set before parse reads the rule.
                                Time time = new Time();
                                time.set(new Date().getTime());

                                //set up holder
                                recurrenceEvent.setStartDate(time);
                                recurrenceEvent.parse(reminderRepeats.rrule);

                                //log
                                if (DebugFlags.isDebugEnabled()) {
                                    ReminderLogger.debug("recurrenceEvent post setup:" + recurrenceEvent);
                                }

                                //format recurrence event
                                String recurrenceString = EventRecurrenceFormatter.getRepeatString(this, getResources(), recurrenceEvent, true);
                                repeatView.setText(recurrenceString);
                            }
                        } else {
                            //log
                            if (DebugFlags.isDebugEnabled()) {
                                ReminderLogger.debug("is not custom:" + reminderHolder.getReminder().repeat + " or no recurrence:" + reminderRepeats);
                            }

                            repeatView.setText(R.string.custom);
                        }
                    } catch (Exception e) {
                        // Any failure while loading or formatting the rule falls back to the
                        // custom label instead of leaving old text.
                        e.printStackTrace();
                        Crashlytics.getInstance().core.logException(e);

                        repeatView.setText(R.string.custom);
                    }
                } else {
                    repeatView.setText(R.string.none);
                }

                try {
                    //set calendar image
                    com.kd.dynamic.calendar.generator.ImageGenerator imageGenerator = new com.kd.dynamic.calendar.generator.ImageGenerator(this);

                    //set bitmap attributes
                    imageGenerator.setIconSize(25, 25);
                    imageGenerator.setDateSize(15F);
                    imageGenerator.setMonthSize(5F);
                    imageGenerator.setDatePosition(21);
                    imageGenerator.setMonthPosition(7);
                    imageGenerator.setDateColor(Color.parseColor("#3c6eaf"));
                    imageGenerator.setMonthColor(Color.WHITE);

                    Calendar cal = Calendar.getInstance();
                    // Uses the reminder's time Date. A failure in this block is caught here, so it
                    // only loses the avatar and the rest of the setup goes on.
                    cal.setTime(reminderHolder.getReminder().time);
                    avatarView.setImageBitmap(imageGenerator.generateDateImage(cal, R.drawable.empty_calendar));
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }
            } else {
                //is location alarm
                //set up avatar
                avatarView.setImageResource(R.drawable.ic_action_location);

                //set up values
                AlarmLocations alarmLocation = reminderHolder.getReminder().alarmLocation;

                //set up location
                if (alarmLocation != null) {
                    // The display needs both the AlarmLocations link and its Locations row. If
                    // either is null, only an error is logged, and the type, trigger and repeat
                    // views keep their earlier text.
                    Locations location = alarmLocation.location;

                    if (location != null) {
                        //set up values
                        subtitleText = alarmLocation.getTriggerString(getResources());
                        repeatView.setText(location.address);
                        typeView.setText(getString(R.string.location));
                        triggerView.setText(subtitleText);
                        repeatWhereView.setText(R.string.where);
                    } else {
                        //log
                        if (DebugFlags.isDebugEnabled()) {
                            ReminderLogger.error("missing location");
                        }
                    }
                } else {
                    //log
                    if (DebugFlags.isDebugEnabled()) {
                        ReminderLogger.error("missing al");
                    }
                }
            }
            //set up subtitle
            subtitleView.setText(subtitleText);
        } catch (Exception e) {
            // An exception anywhere above skips the rest of this block, including the subtitle.
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }

        //set edit listener
        editButton.setOnClickListener(this);

        try {
            //set up created
            String createdString = ReminderUtils.formatDateTime(reminderHolder.getReminder().created.getTime());
            if (!"false".equals(createdString)) {
                createdView.setText(createdString);
            } else {
                createdView.setText(getString(R.string.error_parse_date));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }

        //refresh labels
        refreshLabels();
    }

    /**
     * Clears and redraws the label chips for the current reminder id, showing the no-labels text
     * when there are none, and attaches the add-label listener.
     */
    private void refreshLabels() {
        //log
        ReminderLogger.debug("init");

        try {
            //update ui
            labelView.removeAllViews();
            // Resets the view's label counter after the views are removed, so counting starts
            // again for the labels added below.
            resetLabelView();

            try {
                // Tags are found through ReminderTags by this reminder's id and added in the order
                // that query returns them.
                List<Tags> tags = ReminderTags.getTagsWithAlarmID(reminderHolder.getReminder().getId());
                //alarm has tags aready
                if (tags.size() > 0) {
                    //set visibility
                    noLabelsView.setVisibility(View.GONE);

                    //populate tag view
                    for (Tags tag : tags) {
                        //log
                        ReminderLogger.debug("adding selected tag:" + tag.tag);
                        // Each tag's text becomes one label in the AutoLabelUI view.
                        labelView.addLabel(tag.tag);
                    }
                } else {
                    noLabelsView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }

            //set listeners
            addLabelButton.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * Binds the toolbar, header and detail views; it must run after setContentView, since
     * findViewById searches the inflated layout. A wrong view type throws ClassCastException and
     * leaves the remaining fields null.
     */
    private void bindViews() {
        try{
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            titleView = (TextView) findViewById(R.id.cat_title);
            subtitleView = (TextView) findViewById(R.id.cat_subtitle);
            editButton = (FloatingActionButton) findViewById(R.id.fabEdit);
            createdView = (TextView) findViewById(R.id.alarm_detail_created);
            triggerView = (TextView) findViewById(R.id.alarm_detail_trigger);
            repeatView = (TextView) findViewById(R.id.alarm_detail_repeat_where);
            typeView = (TextView) findViewById(R.id.alarm_detail_type);
            repeatWhereView = (TextView) findViewById(R.id.tvRepeatWhere);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the view id: the edit button and the add-label button share this listener,
        // and any other id does nothing.
        int i = view.getId();

        //log
        if (DebugFlags.isDebugEnabled()) {
            ReminderLogger.debug("init with id:" + i + " of view:" + view);
        }

        //edit tapped
        if (i == R.id.fabEdit) {
            //log
            if (DebugFlags.isDebugEnabled()) {
                ReminderLogger.debug("fab edit");
            }

            //edit reminder
            try {
                Intent intent = new Intent(this, RecordActivity.class);
                // The edit screen takes the id under rid as a primitive long; request code 6 is
                // matched in onActivityResult.
                intent.putExtra("rid", reminderHolder.getReminder().getId().longValue());
                startActivityForResult(intent, 6);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }
        } else if (i == R.id.btnAddLabel) {
            //log
            if (DebugFlags.isDebugEnabled()) {
                ReminderLogger.debug("btnAddLabel");
            }

            //start add labels activity
            try {
                Intent labelsIntent = new Intent(this, LabelsActivity.class);
                // Here the id is passed as the boxed Long that getId returns, under reminder;
                // request code 8001 leads to a label refresh on return.
                labelsIntent.putExtra("reminder", reminderHolder.getReminder().getId());
                startActivityForResult(labelsIntent, 8001);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //super call
        super.onActivityResult(requestCode, resultCode, data);

        try {
            //set up values
            Bundle e = data == null ? null : data.getExtras();

            //log
            if (DebugFlags.isDebugEnabled()){
                ReminderLogger.debug("extras="+e);
            }

            //extras okay to exit
            if (e != null && e.containsKey("aid") && requestCode == 6 && resultCode == Activity.RESULT_OK) {
                long aid = e.getLong("aid");

                //log
                if (DebugFlags.isDebugEnabled()){
                    ReminderLogger.debug("is from appends with extras aid:"+aid);
                }

                //appended activity results okay
                if (aid > 0){
                    //update view
                    reminderHolder = new RecordedReminder(Reminder.getWithID(aid));
                    refreshReminderViews();
                }
            } else if (requestCode == 8001 && resultCode == Activity.RESULT_OK){
                //log
                ReminderLogger.debug("returned from request add label");

                //update labels
                refreshLabels();
            }
        } catch (Exception e){
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * Looks up resetLabelsCounter by name on labelView's runtime class and invokes it after
     * setAccessible, so the call works even if the method is not public. getDeclaredMethod
     * searches only that exact class, so a method declared in a superclass is not found; the
     * NoSuchMethodException is caught and logged like any other failure here.
     */
    public void resetLabelView(){
        try{
            Method m = labelView.getClass().getDeclaredMethod("resetLabelsCounter");
            ReminderLogger.debug("pre reset count:"+labelView.getLabelsCounter());
            ReminderLogger.debug("testing resetLabels");
            m.setAccessible(true);
            m.invoke(labelView);
            ReminderLogger.debug("post reset count:"+labelView.getLabelsCounter());
        } catch (Exception e){
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
    }

}
