/*
 * Shows an int setting in a dialog holding a NumberPicker, and keeps the value in its own shared
 * preferences file rather than in the Preference's usual storage. getValue reads that file on
 * every call. onCreateView puts the current label in the summary, and onCreateDialogView builds a
 * new picker clamped to the range. onDialogClosed writes the picked value and refreshes the
 * summary. picker is only set once the dialog view has been created, and onDialogClosed relies on
 * that order.
 */
package com.bravonor.audioreminderpro.views.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.main.ReminderUtils;

/**
 * A setting picked on a number wheel, stored as an int in "AudioReminderPrefs" (android:defaultValue
 * until one is picked). With an entries array the wheel and the summary show its labels, the value
 * being the label's position.
 */
public class NumberPickerPreference extends DialogPreference {
    private final int minValue;
    private final int maxValue;
    private final boolean wrap;
    private final int defaultValue;
    private String[] entries;
    private NumberPicker picker;

    public NumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPickerPreference);
        minValue = a.getInt(R.styleable.NumberPickerPreference_min, 0);
        maxValue = a.getInt(R.styleable.NumberPickerPreference_max, 100);
        wrap = a.getBoolean(R.styleable.NumberPickerPreference_wrap, false);
        // Read as a raw int from the android namespace instead of through onGetDefaultValue;
        // without the attribute the default is minValue.
        defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", minValue);
        int entriesId = a.getResourceId(R.styleable.NumberPickerPreference_entries, 0);
        if (entriesId != 0) {
            entries = context.getResources().getStringArray(entriesId);
        }
        a.recycle();
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences("AudioReminderPrefs", Context.MODE_MULTI_PROCESS);
    }

    public int getValue() {
        return prefs().getInt(getKey(), defaultValue);
    }

    private String label(int value) {
        // With entries, the label is found by its offset from minValue: min 1 and value 3 give
        // entries[2].
        return entries != null ? entries[value - minValue] : ReminderUtils.formatLong(value);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The row shows the chosen entry's label whenever the screen is built, as after a change.
        setSummary(label(getValue()));
        return super.onCreateView(parent);
    }

    @Override
    protected View onCreateDialogView() {
        picker = new NumberPicker(getContext());
        picker.setMinValue(minValue);
        // With entries the top is capped at the last label: min 1, max 10 and 4 entries give a
        // maximum of 4.
        picker.setMaxValue(entries != null ? Math.min(maxValue, minValue + entries.length - 1) : maxValue);
        if (entries != null) {
            picker.setDisplayedValues(entries);
        }
        picker.setWrapSelectorWheel(wrap);
        // Keeps the picker's inner text field from taking focus and bringing up the keyboard.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // A stored value outside the wheel is clamped into it, so 12 with a maximum of 10 shows as
        // 10.
        picker.setValue(Math.max(minValue, Math.min(getValue(), picker.getMaxValue())));
        return picker;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult && shouldPersist()) {
            int value = picker.getValue();
            if (callChangeListener(value)) {
                // The value is written synchronously before the summary changes; a change listener
                // that returns false leaves both untouched.
                prefs().edit().putInt(getKey(), value).commit();
                setSummary(label(value));
            }
        }
    }
}
