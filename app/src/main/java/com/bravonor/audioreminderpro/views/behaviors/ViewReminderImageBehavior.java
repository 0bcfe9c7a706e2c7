/*
 * Resizes and moves a reminder image as the toolbar it depends on moves in a CoordinatorLayout.
 * Dimensions are loaded once at construction. On each toolbar move, the toolbar's Y divided by a
 * scroll range (image margin minus status bar height) gives a factor. That factor scales the image
 * size and left margin, and a padding that shrinks toward zero.
 */
package com.bravonor.audioreminderpro.views.behaviors;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bravonor.audioreminderpro.R;

public class ViewReminderImageBehavior extends CoordinatorLayout.Behavior {

    private float imageMargin;
    private float imageWidth;
    private final Context context;

    /**
     * Needs a Context to read dimensions, so it must be created with one, as CoordinatorLayout
     * does when inflating a behavior named in XML.
     */
    public ViewReminderImageBehavior(Context context, AttributeSet attrs) {
        super();
        this.context = context;
        loadDimensions();
    }

    private void loadDimensions() {
        imageWidth = context.getResources().getDimension(R.dimen.view_reminder_image_width);
        imageMargin = context.getResources().getDimension(R.dimen.view_reminder_image_margin);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return isToolbarDependent(parent, (ImageView) child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        return updateImageLayout(parent, (ImageView) child, dependency);
    }

    @Override
    public boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        return measureChildSuper(parent, (ImageView) child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
    }

    public boolean isToolbarDependent(CoordinatorLayout parent, ImageView image, View dependency) {
        return (dependency instanceof Toolbar);
    }

    public boolean measureChildSuper(CoordinatorLayout parent, ImageView image, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        return super.onMeasureChild(parent, image, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
    }

    public boolean updateImageLayout(CoordinatorLayout parent, ImageView image, View dependency) {
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) image.getLayoutParams();
        // Example: a 200px margin and a 24px status bar give a range of 176; toolbar Y 88 gives
        // factor 0.5, a 100px width gives a 50px image, and padding is 40.
        int totalScrollRange = (int) (imageMargin - getStatusBarHeight());
        float expandedPercentageFactor = dependency.getY() / totalScrollRange;
        int extraSpace = (int) (imageWidth * expandedPercentageFactor);

        // Integer division halves the height, so odd heights drop half a pixel.
        float childCenter = dependency.getY() - image.getHeight() / 2;
        float childRight = dependency.getWidth() / 2 - image.getWidth() / 2;
        int padding = (int) (80 * (1 - expandedPercentageFactor));

        // Below a factor of 0.3 the size stays as last set, so the image stops shrinking there
        // while its margins keep changing.
        if (expandedPercentageFactor >= 0.3f) {
            lp.width = extraSpace;
            lp.height = extraSpace;
        }
        lp.setMargins((int) (childRight * expandedPercentageFactor) + padding, (int) childCenter + padding, lp.rightMargin, lp.bottomMargin);
        image.setLayoutParams(lp);


        // True tells the coordinator that the child's layout changed.
        return true;
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status bar dimension by name; if it is not found, the height
        // counts as 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }
}
