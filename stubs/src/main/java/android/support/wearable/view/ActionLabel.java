/*
 * A plain TextView, without the library label's text sizing.
 */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Stand-in for the wearable support library's ActionLabel (not served): a centred text. */
public class ActionLabel extends TextView {
    public ActionLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
