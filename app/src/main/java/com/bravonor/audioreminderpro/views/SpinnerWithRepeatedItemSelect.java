/*
 * A Spinner that also calls its item-selected listener when code selects the position that is
 * already selected. It keeps its own reference to the listener by overriding
 * setOnItemSelectedListener. Both setSelection overloads compare the requested position with the
 * current one before delegating to super, then call that listener themselves when the two matched.
 * Debug logging is wrapped in isInEditMode checks so the layout preview skips it.
 */
package com.bravonor.audioreminderpro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.crashlytics.android.Crashlytics;

public class SpinnerWithRepeatedItemSelect extends Spinner {
    /**
     * Copy of the listener, written only by setOnItemSelectedListener and null until then; the
     * repeat-selection path calls this field directly.
     */
    AdapterView.OnItemSelectedListener listener;

    public SpinnerWithRepeatedItemSelect(Context context, AttributeSet attrs) {
        super(context, attrs);

        // isInEditMode is true in the layout preview, where the debug flags and logger are not
        // consulted.
        if (!isInEditMode()) {
            if (DebugConfig.flags.isLogEnabled()) {
                ReminderLogger.debug("init");
            }
        }
    }

    @Override
    public void setSelection(int position, boolean animate) {
        if (!isInEditMode()) {
            if (DebugConfig.flags.isLogEnabled()) {
                ReminderLogger.debug("init with position:" + position + " animate:" + animate);
            }
        }

        // This must be read before super.setSelection; afterwards the selected position equals the
        // requested one, so every call would look like a repeat.
        boolean sameSelected = position == getSelectedItemPosition();

        super.setSelection(position, animate);

        if(sameSelected) {
            if (!isInEditMode()) {
                if (DebugConfig.flags.isLogEnabled()) {
                    ReminderLogger.debug("same as selected");
                }
            }

            if (listener != null) {
                // Only a repeated position is dispatched here, because a changed position is
                // handled by the base class, which holds the same listener. Unlike the
                // one-argument overload, an exception from the listener propagates to the caller.
                listener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
            }
        } else {
            if (!isInEditMode()) {
                if (DebugConfig.flags.isLogEnabled()) {
                    ReminderLogger.debug("not the same as selected");
                }
            }
        }
    }

    @Override
    public void setSelection(int position) {
        if (!isInEditMode()) {
            if (DebugConfig.flags.isLogEnabled()) {
                ReminderLogger.debug("init with position:" + position);
            }
        }

        // Same ordering as the two-argument overload: the comparison happens before super changes
        // the selection.
        boolean sameSelected = position == getSelectedItemPosition();

        super.setSelection(position);

        if (sameSelected) {
            if (!isInEditMode()) {
                if (DebugConfig.flags.isLogEnabled()) {
                    ReminderLogger.debug("same as selected");
                }
            }

            // In this overload a missing listener is logged as a warning rather than skipped
            // silently.
            if(listener == null) {
                if (DebugConfig.flags.isLogEnabled()) {
                    ReminderLogger.warn("listener is null");
                }
            } else {
                try {
                    // Exceptions from the listener are caught and not rethrown, so setSelection
                    // returns normally after the stack trace is printed and the exception is
                    // reported.
                    listener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
                } catch (Exception e) {
                    e.printStackTrace();

                    // Each context value is logged in its own try block, so a failure building one
                    // message, such as a toString that throws, does not stop the rest; each such
                    // failure is reported on its own.
                    if (DebugConfig.flags.isCrashlyticsLogEnabled()) {
                        try {
                            Crashlytics.getInstance().core.log("listener:" + listener);
                        } catch (Exception e1) {
                            e1.printStackTrace();

                            Crashlytics.getInstance().core.logException(e1);
                        }

                        try {
                            Crashlytics.getInstance().core.log("this:" + this);
                        } catch (Exception e1) {
                            e1.printStackTrace();

                            Crashlytics.getInstance().core.logException(e1);
                        }

                        try {
                            Crashlytics.getInstance().core.log("getSelectedView():" + getSelectedView());
                        } catch (Exception e1) {
                            e1.printStackTrace();

                            Crashlytics.getInstance().core.logException(e1);
                        }

                        try {
                            Crashlytics.getInstance().core.log("position:" + position);
                        } catch (Exception e1) {
                            e1.printStackTrace();

                            Crashlytics.getInstance().core.logException(e1);
                        }

                        try {
                            Crashlytics.getInstance().core.log("getSelectedItemId():" + getSelectedItemId());
                        } catch (Exception e1) {
                            e1.printStackTrace();

                            Crashlytics.getInstance().core.logException(e1);
                        }
                    }

                    // The original exception is reported whether or not the Crashlytics context
                    // flag is enabled.
                    Crashlytics.getInstance().core.logException(e);
                }
            }
        } else {
            if (!isInEditMode()) {
                if (DebugConfig.flags.isLogEnabled()) {
                    ReminderLogger.debug("not the same as selected");
                }
            }
        }
    }

    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        // super is called first so the base class dispatches ordinary selection changes; the field
        // below serves only repeated selections. Passing null clears both.
        super.setOnItemSelectedListener(listener);

        if (!isInEditMode()) {
            if (DebugConfig.flags.isLogEnabled()) {
                ReminderLogger.debug("init with listener:" + listener);
            }
        }

        this.listener = listener;
    }
}
