/*
 * Dialog preference holding two related integers, each chosen on its own number picker shown side
 * by side. Ranges, wrapping, optional label arrays and the second value's key and default come
 * from two XML attribute sets. Both values live in the "AudioReminderPrefs" shared preferences
 * file under getKey() and the twin key, written together by setValues. Setup reads or defaults
 * both values, then clamps them and writes them back. The dialog builds fresh pickers each time
 * and saves on OK, and the summary shows the two labels or formatted numbers joined by a space.
 */
package com.bravonor.audioreminderpro.views.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.main.ReminderUtils;
import com.bravonor.audioreminderpro.utils.ReminderLogger;

public class TwinNumberPickerPreference extends DialogPreference {

    private NumberPicker mNumberPicker;
    private int mSelectedValue;
    private final int mMinValue;
    private final int mMaxValue;
    private final boolean mWrapSelectorWheel;
    private final boolean mIsNumber;
    /**
     * Optional labels for the first picker; when set, updateSummary treats the value as an index
     * into them.
     */
    private String[] entities;
    private static final int DEFAULT_VALUE = 0;
    private final static boolean IS_NUMBER = false;
    private final static int MIN_VALUE = 0;
    private final static int MAX_VALUE = 100;
    private final static boolean WRAP_SELECTOR_WHEEL = false;


    private final int mMinValueTwin;
    private final int mMaxValueTwin;
    private final boolean mWrapSelectorWheelTwin;
    private final boolean mIsNumberTwin;
    private String[] entitiesTwin;
    private int mSelectedValueTwin;

    private final static int MIN_VALUE_TWIN = 0;
    private final static int MAX_VALUE_TWIN = 100;
    private final static boolean WRAP_SELECTOR_WHEEL_TWIN = false;
    private final static boolean IS_NUMBER_TWIN= false;
    private final static int DEFAULT_VALUE_TWIN = 0;


    /**
     * Preference key of the second value, read from the twin attribute set; null if that attribute
     * is absent.
     */
    private final String mTwinKey;
    private final int mDefaultTwin;
    private NumberPicker mNumberPickerTwin;



    // allow instantiation of the class from the constructor
    public TwinNumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Basic

        // get the attribute from the attrs.xml file so we can set the min and max the user can pick.  We can also set a default.
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.NumberPickerPreference);


        // Attributes are read by raw index, so each number must match that attribute's position in
        // the NumberPickerPreference styleable.
        mMinValue = styledAttributes.getInt(0, MIN_VALUE);
        mMaxValue = styledAttributes.getInt(1, MAX_VALUE);
        mWrapSelectorWheel = styledAttributes.getBoolean(4, WRAP_SELECTOR_WHEEL);
        mIsNumber = styledAttributes.getBoolean(2, IS_NUMBER);
        if (DebugConfig.Flags.isLoggingEnabled()) {

            ReminderLogger.debug("mMinValue:" + mMinValue + " mMaxValue:" + mMaxValue);

        }
        int resId = styledAttributes.getResourceId(3, 0);
        if (resId != 0) {
            entities = context.getResources().getStringArray(resId);
        }


        // Recycled before the second set is obtained, so no reads from it may follow.
        styledAttributes.recycle();

        // Twin


        // get the attribute from the attrs.xml file so we can set the min and max the user can pick.  We can also set a default.
        TypedArray styledAttributesTwin = context.obtainStyledAttributes(attrs, R.styleable.TwinNumberPickerPreference);


        // Indices here follow the TwinNumberPickerPreference styleable, whose order differs from
        // the first set; for example, wrap is 2 here and 4 above.
        mMinValueTwin = styledAttributesTwin.getInt(0, MIN_VALUE_TWIN);
        mMaxValueTwin = styledAttributesTwin.getInt(1, MAX_VALUE_TWIN);
        mDefaultTwin = styledAttributesTwin.getInt(6, DEFAULT_VALUE_TWIN);
        mWrapSelectorWheelTwin = styledAttributesTwin.getBoolean(2, WRAP_SELECTOR_WHEEL_TWIN);
        mIsNumberTwin = styledAttributesTwin.getBoolean(4, IS_NUMBER_TWIN);
        if (DebugConfig.Flags.isLoggingEnabled()) {

            ReminderLogger.debug("mMinValueTwin:" + mMinValueTwin + " mMaxValueTwin:" + mMaxValueTwin);

        }
        int resIdTwin = styledAttributesTwin.getResourceId(3, 0);
        if (resIdTwin != 0) {
            entitiesTwin = context.getResources().getStringArray(resIdTwin);
        }
        mTwinKey = styledAttributesTwin.getString(5);

        styledAttributesTwin.recycle();



    }

    public String getTwinKey() {
        return mTwinKey;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // Runs each time the row view is built, so the summary is refreshed, and values clamped,
        // before display.
        if (DebugConfig.Flags.isLoggingEnabled()) {

            ReminderLogger.debug("init testing mSelectedValue:" + mSelectedValue);

        }

        // show the value on summary
        updateSummary();
        return super.onCreateView(parent);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {

        // Uses its own preferences file rather than the preference's default storage, so all reads
        // and writes must go through this file and these keys.
        SharedPreferences sp = getContext().getSharedPreferences(
                "AudioReminderPrefs", Context.MODE_MULTI_PROCESS);

        // Restoring falls back to 0 for missing keys; otherwise the first value is the unboxed XML
        // default and the second is the twin default attribute.
        mSelectedValue = (restoreValue ? sp.getInt(getKey(), DEFAULT_VALUE) : (int) defaultValue);
        mSelectedValueTwin = (restoreValue ? sp.getInt(mTwinKey, DEFAULT_VALUE_TWIN) : mDefaultTwin);
        updateSummary();
        // Writes both values back so the file holds both keys after setup, including any value
        // that updateSummary clamped.
        setValues(mSelectedValue, mSelectedValueTwin);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {

        return a.getInteger(index, DEFAULT_VALUE);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

        super.onPrepareDialogBuilder(builder);

        // create a number picker
        mNumberPicker = new NumberPicker(getContext());
        // set the min and max from the attrs.xml
        mNumberPicker.setMinValue(mMinValue);
        // The range is set before the value, so the value is placed against this preference's
        // bounds.
        mNumberPicker.setMaxValue(mMaxValue);
        // set the current value (sets the position in the spinner)
        mNumberPicker.setValue(mSelectedValue);

        // Labels are indexed by value minus min, so an array needs max - min + 1 items; with
        // mIsNumber set they go through ReminderUtils.formatNumbers first.
        if (entities != null) {
            if (mIsNumber) {
                mNumberPicker.setDisplayedValues(ReminderUtils.formatNumbers(entities));
            } else {
                mNumberPicker.setDisplayedValues(entities);

            }
        }
        // Blocks focus on the picker's inner text field, so values change by scrolling rather than
        // typing.
        mNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // set whether or not the numbers can wrap (10 - - - - - - - 1 - 2 -3)
        mNumberPicker.setWrapSelectorWheel(mWrapSelectorWheel);
        mNumberPicker.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (DebugConfig.Flags.isLoggingEnabled()) {

            ReminderLogger.debug("nNumberPicker min:" + mMinValue + " max:" + mMaxValue);

        }


        // Second picker, configured the same way from the twin attributes.
        mNumberPickerTwin = new NumberPicker(getContext());
        // set the min and max from the attrs.xml
        mNumberPickerTwin.setMinValue(mMinValueTwin);
        mNumberPickerTwin.setMaxValue(mMaxValueTwin);
        // set the current value (sets the position in the spinner)
        mNumberPickerTwin.setValue(mSelectedValueTwin);

        mNumberPickerTwin.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        if (entitiesTwin != null) {
            if (mIsNumberTwin) {
                mNumberPickerTwin.setDisplayedValues(ReminderUtils.formatNumbers(entitiesTwin));
            } else {
                mNumberPickerTwin.setDisplayedValues(entitiesTwin);

            }
        }
        // set whether or not the numbers can wrap (10 - - - - - - - 1 - 2 -3)
        mNumberPickerTwin.setWrapSelectorWheel(mWrapSelectorWheelTwin);
        mNumberPickerTwin.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (DebugConfig.Flags.isLoggingEnabled()) {

            ReminderLogger.debug("nNumberPickerTwin min:" + mMinValueTwin + " max:" + mMaxValueTwin);

        }





        // Centred horizontal row holding the two pickers in order: first value on the left, twin
        // on the right.
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.addView(mNumberPicker);
        linearLayout.addView(mNumberPickerTwin);

        builder.setView(linearLayout);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {

        // Only OK with a persistable key saves; cancelling keeps the previous values, and the
        // pickers are discarded.
        if (positiveResult && shouldPersist()) {

            mSelectedValue = mNumberPicker.getValue();
            mSelectedValueTwin = mNumberPickerTwin.getValue();
            // setValues stores the picker values; updateSummary may then clamp them and store them
            // again.
            setValues(mSelectedValue, mSelectedValueTwin);
            updateSummary();
        }
    }

    private void updateSummary(){

        boolean changeOption = false;
        // Clamps values beyond the last label and saves the clamped pair; for example, 5 labels
        // and a stored 7 give index 4. Without labels, no clamp applies.
        if (entities != null && mSelectedValue > entities.length - 1) {
            mSelectedValue = entities.length - 1;
            changeOption = true;
        }
        if (entitiesTwin != null && mSelectedValueTwin > entitiesTwin.length - 1) {
            mSelectedValueTwin = entitiesTwin.length - 1;
            changeOption = true;

        }

        if (changeOption) {
            setValues(mSelectedValue, mSelectedValueTwin);
        }
        // Each half is the label at that index when labels exist, or else the number through
        // ReminderUtils.formatLong, joined by one space.
        super.setSummary((entities != null ? entities[mSelectedValue] : ReminderUtils.formatLong(mSelectedValue)) + " " + (entitiesTwin != null ? entitiesTwin[mSelectedValueTwin] : ReminderUtils.formatLong(mSelectedValueTwin)));
    }

    // method to save the value
    public void setValues(int value, int valueTwin) {


        // Commits synchronously and writes the prefs file directly rather than through persistInt.
        // Both fields are updated first, so getValue and the summary match what was stored.
        SharedPreferences.Editor editor = getContext().getSharedPreferences(
                "AudioReminderPrefs", Context.MODE_MULTI_PROCESS).edit();

        if (DebugConfig.Flags.isLoggingEnabled()) {

            ReminderLogger.debug("init with value:" + value + " and twin:" + valueTwin);

        }

        if (DebugConfig.Flags.isLoggingEnabled()) {

            ReminderLogger.debug("mSelectedValue:" + mSelectedValue + " mSelectedValueTwin:" + mSelectedValueTwin);

        }

        if (DebugConfig.Flags.isLoggingEnabled()) {

            ReminderLogger.debug("for key:" + getKey() + " and mTwinKey:" + mTwinKey);

        }

        mSelectedValue = value;
        editor.putInt(getKey(), mSelectedValue);

        mSelectedValueTwin = valueTwin;
        editor.putInt(mTwinKey, mSelectedValueTwin);
        editor.commit();
    }

    /**
     * Returns only the first value; the twin value can be read only from the prefs file under
     * getTwinKey().
     */
    public int getValue() {
        return mSelectedValue;
    }
}
