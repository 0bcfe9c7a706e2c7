/*
 * Lets the user attach labels to one reminder using two chip views: one holds the labels active on
 * this reminder and the other holds the rest. Tapping or removing a chip in either view moves it
 * to the other view and saves the active flag on the reminder–tag link. onCreate reads the
 * reminder from the intent first, because every later save pairs a label with it. It then finds
 * the views, sets the listeners and fills both lists through loadLabels. A floating button opens a
 * dialog that creates a label and activates it at once, and the back key and toolbar arrow both
 * finish with RESULT_OK.
 */
package com.bravonor.audioreminderpro.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.g.DebugConfig.Flags;
import com.bravonor.audioreminderpro.database.models.Reminder;
import com.bravonor.audioreminderpro.database.models.ReminderTags;
import com.bravonor.audioreminderpro.database.models.Tags;
import com.bravonor.audioreminderpro.holders.RecordedReminder;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.crashlytics.android.Crashlytics;
import com.dpizarro.autolabel.library.AutoLabelUI;
import com.dpizarro.autolabel.library.Label;

import java.util.ArrayList;
import java.util.List;

public class LabelsActivity extends AppCompatActivity implements View.OnClickListener {
    TextView                            noLabelsAvailableView;
    AutoLabelUI                         availableLabelsView;
    AutoLabelUI                         selectedLabelsView;
    TextView                            noLabelsSelectedView;
    /**
     * The reminder being labelled. loadLabels uses its id to find the active tags, and
     * activateLabel and deactivateLabel pair each label text with it.
     */
    private RecordedReminder            reminderWrapper;
    private FloatingActionButton        newLabelButton;
    private Toolbar                     toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_labels);
        try {
            if (null != getIntent()) {
                // A missing extra yields -1. Any id not above 0 (for example -1 or 0) takes the
                // else branch and wraps a fresh Reminder instead of loading one.
                long id = getIntent().getLongExtra("reminder", -1l);
                if (Flags.DebugFlags.isLoggingEnabled()) ReminderLogger.info("id:" + id);
                if (id > 0l) {
                    reminderWrapper = new RecordedReminder(Reminder.getWithID(id));
                } else {
                    if (Flags.DebugFlags.isLoggingEnabled()) ReminderLogger.error("id is less than 0:" + id);
                    reminderWrapper = new RecordedReminder(new Reminder());
                }
            }
        }catch (Exception e){
            // A failed reminder lookup is logged to Crashlytics and the screen still opens.
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }

        noLabelsAvailableView = (TextView) findViewById(R.id.tvNoLabelsAvailable);
        noLabelsSelectedView = (TextView) findViewById(R.id.tvNoLabelsSelected);
        availableLabelsView = (AutoLabelUI) findViewById(R.id.label_view);
        selectedLabelsView = (AutoLabelUI) findViewById(R.id.selected_label_view);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        try{
            // Toolbar setup runs in its own try, so a failure here is logged and the remaining
            // views and listeners are still set up.
            toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReminderLogger.info("init with v:" + v);
                    // Gives the same result as onBackPressed, so the caller sees RESULT_OK
                    // whichever way the user leaves.
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
        newLabelButton = (FloatingActionButton) findViewById(R.id.fabNewLabel);
        setupListeners();
        loadLabels();
    }

    /**
     * Fills both chip views from the database: the tags linked to this reminder go into the
     * selected view, and every other tag goes into the available view.
     */
    private void loadLabels() {
        try {
            List<Tags> tags = Tags.getAll();
            // With no tags at all, only the "no labels available" text is made visible and both
            // chip views stay empty.
            if(tags.size() > 0) {
                noLabelsAvailableView.setVisibility(View.GONE);
                LayoutInflater mInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Selected tags load in their own try, so a failed lookup still lets the available
                // list fill below, without the selected ones.
                List<Tags> selected = new ArrayList<Tags>();
                try {
                    // If this lookup throws, selected keeps the empty list made above, so no tag
                    // is skipped below and every tag lands in the available view.
                    selected = ReminderTags.getTagsWithAlarmID(reminderWrapper.getReminder().getId());
                    if (selected.size() > 0) {
                        noLabelsSelectedView.setVisibility(View.GONE);
                    }
                    if (Flags.DebugFlags.isLoggingEnabled()) {
                        ReminderLogger.info("found tags:" + tags.size());
                        ReminderLogger.info("tags:" + tags);
                    }

                    //Load the selected tags first
                    for (Tags s : selected) {
                        ReminderLogger.info("adding selected tag:" + s.tag);
                        selectedLabelsView.addLabel(s.tag);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }
                //Then load all the tags
                for (Tags t : tags) {
                    // Tags that selected.contains reports were already added to the selected view,
                    // so they are skipped here and are not shown twice.
                    if (selected.contains(t)) continue;
                    ReminderLogger.info("adding tag name:" + t.tag + " to autolabel");
                    // Each chip is added in its own try, so one failing label is logged and the
                    // loop goes on with the rest.
                    try {
                        availableLabelsView.addLabel(t.tag);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.getInstance().core.logException(e);
                    }
                }

            }else{
                noLabelsAvailableView.setVisibility(View.VISIBLE);
            }
        }catch(Exception e){
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * Wires both chip views so that each moves its labels into the other. A tap or a removal in
     * the available view calls activateLabel, and the same actions in the selected view call
     * deactivateLabel.
     */
    private void setupListeners() {
        newLabelButton.setOnClickListener(this);
        // Setting on Labels Completed Listener
        availableLabelsView.setOnLabelsCompletedListener(new AvailableLabelsCompletedListener());

        // Setting on Remove Label Listener
        availableLabelsView.setOnRemoveLabelListener(new AutoLabelUI.OnRemoveLabelListener() {
            @Override
            public void onRemoveLabel(View view, int position) {
                if(Flags.DebugFlags.isLoggingEnabled()) ReminderLogger.info("Label with text \" " + view.getTag() + "\" has been removed from position:" + position);
                try {
                    // The removed chip's view tag is read as the label text. Removing a chip from
                    // the available view therefore selects that label rather than deleting it.
                    activateLabel((String) view.getTag());
                }catch(Exception e){
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }
                // Shows the placeholder text once the last available chip is gone.
                if(availableLabelsView.getLabelsCounter() < 1){
                    noLabelsAvailableView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Setting on Labels Empty Listener
        availableLabelsView.setOnLabelsEmptyListener(new AutoLabelUI.OnLabelsEmptyListener() {
            @Override
            public void onLabelsEmpty() {
                if(Flags.DebugFlags.isLoggingEnabled()) ReminderLogger.info("empty");
                noLabelsAvailableView.setVisibility(View.VISIBLE);
            }
        });

        // Setting on Label Click Listener
        availableLabelsView.setOnLabelClickListener(new AutoLabelUI.OnLabelClickListener() {
            @Override
            public void onClickLabel(View view) {
                try {
                    String labelName = ((Label) view).getText();
                    ReminderLogger.info("onclicklabel:" + labelName);
                    // The chip is removed from the available view before activateLabel adds it to
                    // the selected view, so the label ends up in one view only.
                    availableLabelsView.removeLabel(labelName);
                    activateLabel(labelName);
                }catch(Exception e){
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }
            }
        });

        //Selected Labels
        selectedLabelsView.setOnLabelsCompletedListener(new SelectedLabelsCompletedListener());


        // Setting on Remove Selected Label Listener
        selectedLabelsView.setOnRemoveLabelListener(new AutoLabelUI.OnRemoveLabelListener() {
            @Override
            public void onRemoveLabel(View view, int position) {
                if(Flags.DebugFlags.isLoggingEnabled()) ReminderLogger.info("Label with text \" " + view.getTag() + "\" has been removed from selected position:" + position);
                try {
                    // Mirrors the available view: removing a selected chip makes that label
                    // inactive and puts it back among the available ones.
                    deactivateLabel((String) view.getTag());
                }catch(Exception e){
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }
                if(selectedLabelsView.getLabelsCounter() < 1){
                    noLabelsSelectedView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Setting on Selected Labels Empty Listener
        selectedLabelsView.setOnLabelsEmptyListener(new AutoLabelUI.OnLabelsEmptyListener() {
            @Override
            public void onLabelsEmpty() {
                if(Flags.DebugFlags.isLoggingEnabled()) ReminderLogger.info("empty");
                noLabelsSelectedView.setVisibility(View.VISIBLE);
            }
        });

        // Setting on Selected Label Click Listener
        selectedLabelsView.setOnLabelClickListener(new AutoLabelUI.OnLabelClickListener() {
            @Override
            public void onClickLabel(View view) {
                String labelName = ((Label) view).getText();
                if(Flags.DebugFlags.isLoggingEnabled()) ReminderLogger.info("onclicklabel:" + labelName);
                try {
                    // The chip is removed here before deactivateLabel adds it back to the
                    // available view.
                    selectedLabelsView.removeLabel(labelName);
                    deactivateLabel(labelName);
                }catch(Exception e){
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }
            }
        });

    }

    /**
     * Moves a label into the available view and saves its link to this reminder with active set to
     * false. The link is updated rather than removed. The chip is moved before the save, so a
     * failed save is logged with the chip already moved and the flag unchanged.
     */
    void deactivateLabel(String text){
        ReminderLogger.info("init");
        try {
            availableLabelsView.addLabel(text);
            noLabelsAvailableView.setVisibility(View.GONE);
            ReminderTags rt = ReminderTags.findOrCreate(reminderWrapper.getReminder(), Tags.findOrCreate(text));
            rt.active = false;
            rt.save();
        }catch(Exception e){
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * Counterpart of deactivateLabel: adds the chip to the selected view, hides the placeholder
     * and saves the link with active set to true. Chip clicks and removals in the available view
     * call it, and so does the new-label dialog.
     */
    void activateLabel(String text){
        ReminderLogger.info("init");
        try {
            selectedLabelsView.addLabel(text);
            noLabelsSelectedView.setVisibility(View.GONE);
            ReminderTags rt = ReminderTags.findOrCreate(reminderWrapper.getReminder(), Tags.findOrCreate(text));
            rt.active = true;
            rt.save();
        }catch(Exception e){
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }

    }

    @Override
    public void onClick(View v) {
        ReminderLogger.info("init with v:" + v);

        // Only the new-label button is handled; clicks from any other view fall through with no
        // action.
        switch(v.getId()){
            case R.id.fabNewLabel:
                if(Flags.DebugFlags.isLoggingEnabled()) ReminderLogger.info("create new label");
                showNewLabelDialog();
                break;
        }
    }

    /**
     * Asks for a label name in a dialog. On save, the tag is created and then activated for this
     * reminder, so it appears straight away in the selected view.
     */
    private void showNewLabelDialog(){
        new MaterialDialog.Builder(LabelsActivity.this)
                .title(R.string.new_label)
                .customView(R.layout.dialog_new_label, true)
                .positiveText(R.string.save)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        try {
                            final String label = ((EditText) dialog.getCustomView().findViewById(R.id.editText)).getText().toString();
                            if (Flags.DebugFlags.isLoggingEnabled())
                                ReminderLogger.info("callback with label:" + label);
                            // saveNewTag catches its own errors, so if creating the tag fails the
                            // failure is logged and activateLabel still runs.
                            saveNewTag(label);
                            activateLabel(label);
                        }catch(Exception e){
                            e.printStackTrace();
                            Crashlytics.getInstance().core.logException(e);
                        }
                    }
                })
                .show();
    }
    /**
     * Creates the tag row through Tags.findOrCreate. The returned tag is not used here, because
     * activateLabel looks it up again by name.
     */
    void saveNewTag(String name){
        try {
            Tags.findOrCreate(name);
        }catch(Exception e){
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK carries no data; the caller only learns that the screen was closed.
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * The two completed-listeners only log, and only when debug logging is on.
     */
    private static class SelectedLabelsCompletedListener implements AutoLabelUI.OnLabelsCompletedListener {
        @Override
        public void onLabelsCompleted() {
            if(Flags.DebugFlags.isLoggingEnabled()) ReminderLogger.info("completed");
        }
    }

    private static class AvailableLabelsCompletedListener implements AutoLabelUI.OnLabelsCompletedListener {
        @Override
        public void onLabelsCompleted() {
            if(Flags.DebugFlags.isLoggingEnabled()) ReminderLogger.info("completed");
        }
    }
}
