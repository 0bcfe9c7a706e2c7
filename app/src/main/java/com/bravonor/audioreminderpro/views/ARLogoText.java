/*
 * A TextView that, when inflated from XML, reads a font asset path from its ARLogoText styleable
 * and applies that typeface; if loading fails, the error is logged and reported, and the view
 * keeps its current typeface.
 */
package com.bravonor.audioreminderpro.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.crashlytics.android.Crashlytics;

public class ARLogoText extends TextView {
    private static final String TAG = "TextView";

    /**
     * The context-only constructor applies no custom font; callers can apply one later with
     * setCustomFont(Context, String).
     */
    public ARLogoText(Context context) {
        super(context);
    }

    public ARLogoText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public ARLogoText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ARLogoText);
        // Index 0 is the first attribute of the ARLogoText styleable; the array is recycled only
        // after its value has been read.
        setCustomFont(context, a.getString(0));
        a.recycle();
    }

    /**
     * Returns true only when the asset loaded and was applied; on any exception it returns false
     * and leaves the typeface unchanged.
     */
    public boolean setCustomFont(Context context, String asset) {
        Typeface tf;
        try {
            tf = Typeface.createFromAsset(context.getAssets(), asset);
        } catch (Exception e) {
            if (DebugConfig.flags.isLogEnabled()) {
                ReminderLogger.error("Could not get typeface: " + e.getMessage());
            }
            Crashlytics.getInstance().core.logException(e);

            return false;
        }

        setTypeface(tf);

        return true;
    }
}
