/*
 * Builds and sets up WearActivity in native graphics mode and runs its main looper for a while. It
 * then draws the decor view into a bitmap and walks the view tree for text.
 */
package com.bravonor.audioreminderpro.wear;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the watch app's launcher screen (WearActivity) under Robolectric (README: Start), writes a
 * screenshot to target/watch-start.png and prints the screen's visible texts. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartWatchApp {

    @Test
    public void start() throws Exception {
        WearActivity activity = Robolectric.buildActivity(WearActivity.class).setup().get();
        // Twenty rounds of a 50 ms real sleep plus 100 ms of main looper time give background work
        // time to post back and delayed tasks time to run before the picture is taken.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        View screen = activity.getWindow().getDecorView();
        // The class's NATIVE graphics mode is what lets draw fill this ARGB_8888 bitmap with real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative path resolves against the working directory, and the target folder must
        // already exist or the stream throws.
        File png = new File("target/watch-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collect(screen, texts);
        System.out.println("Screenshot: " + png.getAbsolutePath());
        System.out.println("Visible texts: " + texts);
    }

    /**
     * Depth-first walk in child order. A shown TextView with non-empty text is listed, and every
     * ViewGroup's children are visited, so TextView subclasses such as Button count too.
     */
    private static void collect(View view, List<String> out) {
        if (view instanceof android.widget.TextView && view.isShown()
                && ((android.widget.TextView) view).getText().length() > 0) {
            out.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
