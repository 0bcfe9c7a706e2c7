/*
 * Dialog preference that lets the user pick an integer from 0 to 100 and stores it as the
 * preference's int value. The value is restored or defaulted at setup and shown in the picker each
 * time the dialog binds. It is saved only when the dialog closes with OK.
 */
package com.bravonor.audioreminderpro.views.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

import com.bravonor.audioreminderpro.R;

public class LocationNumberPickerPreference extends DialogPreference {

    private static String TAG = LocationNumberPickerPreference.class.getSimpleName();
    private final int DEFAULT_VALUE = 0;

    NumberPicker mNumberPicker;
    Integer mValue;

    public LocationNumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);


        setDialogLayoutResource(R.layout.element_location_numberpicker_single);
        setPositiveButtonText("OK");
        setNegativeButtonText("Cancel");

    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        mNumberPicker = (NumberPicker) view.findViewById(R.id.numberPicker);
        mNumberPicker.setMinValue(0);
        mNumberPicker.setMaxValue(100);
        // mValue stays null until onSetInitialValue runs; until then the picker keeps its own
        // starting value.
        if (mValue != null) { // if first time creating do not change
            mNumberPicker.setValue(mValue);
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            mValue = mNumberPicker.getValue();
            persistInt(mValue);
        }
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            // Falls back to 0 when nothing is stored.
            mValue = this.getPersistedInt(0);
        } else {
            // The default comes from onGetDefaultValue, which reads the XML attribute as an int
            // with 0 as fallback, and it is saved at once.
            mValue = (Integer) defaultValue;
            this.persistInt(mValue);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInteger(index, DEFAULT_VALUE);
    }
}
