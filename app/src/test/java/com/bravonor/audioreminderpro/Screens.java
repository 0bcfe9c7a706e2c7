/*
 * Test helpers that run Robolectric's main looper with short real sleeps in between, so results
 * posted from other threads get handled. They also collect the texts of all shown TextViews,
 * depth-first. waitFor combines the two, retrying until a text appears.
 */
package com.bravonor.audioreminderpro;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** What a screen shows, for the tests: its visible texts, once background work has settled. */
public final class Screens {
    private Screens() {
    }

    /** Lets background loads and posted work finish. */
    public static void settle() {
        // Five rounds of a 40 ms real sleep plus 100 ms of looper time; the sleeps give other
        // threads real time to post.
        for (int i = 0; i < 5; i++) {
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Buttons and EditTexts are TextViews too, so their texts count; isShown leaves out views
        // inside hidden parents.
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Settles until the screen shows the text. */
    public static List<String> waitFor(Activity activity, String text) {
        // Up to 100 settles, about 20 seconds of sleeping in all, before failing with what the
        // screen shows instead.
        for (int i = 0; i < 100; i++) {
            settle();
            List<String> shown = texts(activity);
            if (shown.contains(text)) {
                return shown;
            }
        }
        throw new AssertionError(text + " not shown in " + texts(activity));
    }
}
