/*
 * A plain Button, not drawn circular as in the library.
 */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** Stand-in for the wearable support library's CircularButton (not served): a plain button. */
public class CircularButton extends Button {
    public CircularButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
