/*
 * Keeps a floating action menu clear of snackbars in a CoordinatorLayout. Each snackbar is a
 * dependency, and every move of one triggers a callback. The menu is then lifted by the largest
 * overlap found, and the move is animated only for a whole show or hide step.
 */
package com.bravonor.audioreminderpro.views.behaviors;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.github.clans.fab.FloatingActionMenu;

import java.util.List;

public class FloatingActionMenuBehavior extends CoordinatorLayout.Behavior {

    /**
     * Offset from the previous update, compared against to skip repeated updates with the same
     * value.
     */
    private float lastTranslationY;

    public FloatingActionMenuBehavior(Context context, AttributeSet attrs) {
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if (child instanceof FloatingActionMenu && dependency instanceof Snackbar.SnackbarLayout) {
            updateTranslation(parent, child, dependency);
        }
        // Only the translation changes, not the child's layout, so this reports false.
        return false;
    }

    private void updateTranslation(CoordinatorLayout parent, View child, View dependency) {
        float newTranslationY = computeTranslationY(parent, child);
        if (newTranslationY != lastTranslationY) {
            ViewCompat.animate(child).cancel();
            // A jump of exactly the snackbar height, e.g. 0 to -144, is animated; smaller steps
            // follow the sliding bar directly.
            if (Math.abs(newTranslationY - lastTranslationY) == (float) dependency.getHeight()) {
                ViewCompat.animate(child)
                        .translationY(newTranslationY)
                        .setListener(null);
            } else {

                ViewCompat.setTranslationY(child, newTranslationY);
            }
            lastTranslationY = newTranslationY;
        }
    }

    private float computeTranslationY(CoordinatorLayout parent, View child) {
        float minOffset = 0.0f;
        final List<View> dependencies = parent.getDependencies(child);
        for (int i = 0, z = dependencies.size(); i < z; i++) {
            final View view = dependencies.get(i);
            if (view instanceof Snackbar.SnackbarLayout && parent.doViewsOverlap(child, view)) {
                // Offsets are zero or negative and the lowest wins: a 144px bar at translation 0
                // gives -144, and the same bar half slid out at 72 gives -72.
                minOffset = Math.min(minOffset, ViewCompat.getTranslationY(view) - (float) view.getHeight());
            }
        }

        return minOffset;
    }
}
