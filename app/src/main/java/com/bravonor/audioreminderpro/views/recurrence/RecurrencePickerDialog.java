/*
 * Builds its form in code inside an AlertDialog: a frequency spinner whose positions line up with
 * FREQUENCIES, an interval field, a row of week-day check boxes shown only for weekly, and a count
 * field. show parses a rule passed in the arguments onto the widgets. On Done, getRule reads the
 * widgets back into a new EventRecurrence, and its toString goes to the listener. The widget
 * fields are only set in onCreateDialog, so show and getRule depend on it having run.
 */
package com.bravonor.audioreminderpro.views.recurrence;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.bravonor.audioreminderpro.R;

import java.text.DateFormatSymbols;

/**
 * Picks a recurrence rule: how often (daily, weekly, monthly, yearly), every how many, on which week
 * days (weekly) and for how many times (blank for ever). The rule in the argument
 * "bundle_event_rrule" is shown first; Done hands the new rule to the OnRecurrenceSetListener.
 */
public class RecurrencePickerDialog extends DialogFragment {
    public interface OnRecurrenceSetListener {
        void onRecurrenceSet(String rrule);
    }

    /**
     * Indexed by spinner position, so its order is read against the entries of
     * R.array.recurrence_frequencies.
     */
    private static final int[] FREQUENCIES = {EventRecurrence.DAILY, EventRecurrence.WEEKLY,
            EventRecurrence.MONTHLY, EventRecurrence.YEARLY};

    /**
     * Stays null until set; Done then only closes the dialog.
     */
    private OnRecurrenceSetListener listener;
    private Spinner frequency;
    private EditText interval;
    private EditText count;
    /**
     * One box per DAYS index, 0 being Sunday, matching the values in EventRecurrence.byDay.
     */
    private final CheckBox[] days = new CheckBox[7];

    public void setOnRecurrenceSetListener(OnRecurrenceSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout form = new LinearLayout(getActivity());
        form.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels, e.g. 32 px at density 2.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(pad, pad, pad, 0);

        frequency = new Spinner(getActivity());
        frequency.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.recurrence_frequencies)));
        form.addView(frequency);
        interval = number(form, R.string.recurrence_every);
        final LinearLayout week = new LinearLayout(getActivity());
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        for (int day = 0; day < 7; day++) {
            days[day] = new CheckBox(getActivity());
            // names is indexed from 1 (Calendar.SUNDAY), so box 0 reads as Sunday, in line with
            // DAYS.
            days[day].setText(names[day + 1]);
            week.addView(days[day]);
        }
        form.addView(week);
        count = number(form, R.string.recurrence_times);
        frequency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Hiding only changes visibility and ticked days stay ticked, but getRule ignores
                // them unless weekly is selected.
                week.setVisibility(FREQUENCIES[position] == EventRecurrence.WEEKLY ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Without arguments or this key the form starts at the spinner's first item with empty
        // fields.
        String rule = getArguments() != null ? getArguments().getString("bundle_event_rrule") : null;
        if (rule != null) {
            show(rule);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.recurrence_title)
                .setView(form)
                .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // The rule is built when Done is pressed, from the widgets as they are
                            // at that moment.
                            listener.onRecurrenceSet(getRule());
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private EditText number(LinearLayout form, int hint) {
        EditText field = new EditText(getActivity());
        field.setInputType(InputType.TYPE_CLASS_NUMBER);
        field.setHint(hint);
        form.addView(field);
        return field;
    }

    private void show(String rule) {
        EventRecurrence recurrence = new EventRecurrence();
        try {
            recurrence.parse(rule);
        } catch (IllegalArgumentException e) {
            // A rule that does not parse leaves the form at its defaults instead of failing the
            // dialog.
            return;
        }
        for (int i = 0; i < FREQUENCIES.length; i++) {
            if (FREQUENCIES[i] == recurrence.freq) {
                frequency.setSelection(i);
            }
        }
        // The interval is always filled, with 1 when the rule had none; count only when positive,
        // so an endless rule leaves that field blank.
        interval.setText(String.valueOf(recurrence.interval));
        for (int day : recurrence.byDay) {
            // UNTIL and BYMONTHDAY have no widget here, so they are not shown and getRule does not
            // carry them.
            days[day].setChecked(true);
        }
        if (recurrence.count > 0) {
            count.setText(String.valueOf(recurrence.count));
        }
    }

    /** The rule the form shows now. */
    String getRule() {
        EventRecurrence recurrence = new EventRecurrence();
        recurrence.freq = FREQUENCIES[frequency.getSelectedItemPosition()];
        // A blank or non-numeric interval parses to 0 and is raised to 1; a blank count stays 0,
        // which puts no COUNT in the rule.
        recurrence.interval = Math.max(1, parse(interval));
        recurrence.count = parse(count);
        if (recurrence.freq == EventRecurrence.WEEKLY) {
            for (int day = 0; day < 7; day++) {
                if (days[day].isChecked()) {
                    recurrence.byDay.add(day);
                }
            }
        }
        return recurrence.toString();
    }

    private static int parse(EditText field) {
        try {
            // Digits too long for an int also land in the catch and count as 0.
            return Integer.parseInt(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
