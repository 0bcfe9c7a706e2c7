/*
 * A FloatingActionMenu whose CoordinatorLayout behavior, attached through the DefaultBehavior
 * annotation, shifts it vertically so it stays clear of a Snackbar. The coordinator asks
 * layoutDependsOn which siblings matter, and only SnackbarLayout views qualify. It then calls
 * onDependentViewChanged whenever one of them moves, which computes the needed offset from every
 * overlapping snackbar and applies it. The behavior remembers the last translation it applied, so
 * repeated equal offsets are skipped.
 */
package com.bravonor.audioreminderpro.views;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.github.clans.fab.FloatingActionMenu;

import java.util.List;

@CoordinatorLayout.DefaultBehavior(BFloatingActionMenu.Behavior.class)
public class BFloatingActionMenu extends FloatingActionMenu {
    public BFloatingActionMenu(Context context) {
        super(context);
    }

    public BFloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BFloatingActionMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Moves the menu up out of the way of an overlapping Snackbar. */
    public static class Behavior extends CoordinatorLayout.Behavior {
        /**
         * Last translationY this behavior wrote, starting at 0; used to skip redundant updates and
         * to choose between animating and jumping.
         */
        private float lastTranslationY;

        @Override
        public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
            // The casts assume this behavior is attached only to a BFloatingActionMenu; any other
            // child type throws ClassCastException here.
            return dependsOnSnackbar(parent, (BFloatingActionMenu) child, dependency);
        }

        @Override
        public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
            return onSnackbarChanged(parent, (BFloatingActionMenu) child, dependency);
        }

        public boolean dependsOnSnackbar(CoordinatorLayout parent, BFloatingActionMenu child, View dependency) {
           return dependency instanceof Snackbar.SnackbarLayout;
        }

        public boolean onSnackbarChanged(CoordinatorLayout parent, BFloatingActionMenu child, View dependency) {
            if ((child instanceof BFloatingActionMenu) && (dependency instanceof Snackbar.SnackbarLayout)) {
                updateTranslation(parent, child, dependency);
            }
            // Always returns false, telling the coordinator this call did not change the child's
            // own size or position.
            return false;
        }

        private void updateTranslation(CoordinatorLayout parent, View child, View dependency) {
            float translation = computeSnackbarTranslation(parent, child);
            if (translation != lastTranslationY) {
                // Any running animation is cancelled first so it cannot overwrite the new value
                // afterwards.
                ViewCompat.animate(child).cancel();
                // Animates only when the change equals exactly the snackbar height; with a 96px
                // snackbar, going from 0 to -96 animates. A partial change, such as -40 while the
                // snackbar slides, is set directly so the menu follows it frame by frame.
                if (Math.abs(translation - lastTranslationY) == dependency.getHeight()) {
                    ViewCompat.animate(child)
                            .translationY(translation)
                            .setListener(null);
                } else {
                    ViewCompat.setTranslationY(child, translation);
                }
                lastTranslationY = translation;
            }
        }

        private float computeSnackbarTranslation(CoordinatorLayout parent, View child) {
            // Starting at 0 keeps the result at or below 0; with no overlapping snackbar the menu
            // returns to its resting position.
            float minOffset = 0f;
            List<View> dependencies = parent.getDependencies(child);
            for (int i = 0, z = dependencies.size(); i < z; i++) {
                View view = dependencies.get(i);
                if (view instanceof Snackbar.SnackbarLayout && parent.doViewsOverlap(child, view)) {
                    // A 96px snackbar at translationY 0 gives -96, lifting the menu by its full
                    // height; slid down to translationY 96 it gives 0. Taking the minimum keeps
                    // the largest upward shift when several snackbars overlap.
                    minOffset = Math.min(minOffset,
                            ViewCompat.getTranslationY(view) - view.getHeight());
                }
            }
            return minOffset;
        }
    }
}
