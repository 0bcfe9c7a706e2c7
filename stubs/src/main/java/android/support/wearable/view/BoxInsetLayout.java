/*
 * A plain FrameLayout: no round-screen box insets, unlike the library.
 */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Stand-in for the wearable support library's BoxInsetLayout (not served): a FrameLayout, as on a square watch. */
public class BoxInsetLayout extends FrameLayout {
    public BoxInsetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
