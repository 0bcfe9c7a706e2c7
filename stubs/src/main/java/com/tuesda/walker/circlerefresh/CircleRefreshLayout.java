/*
 * Takes over a downward drag once it passes a quarter of 80 dp while the first child cannot scroll
 * up, and starts a refresh if the finger lifts more than 80 dp below where it went down. At
 * density 2 these distances are 40 and 160 pixels. No new refresh starts until finishRefreshing is
 * called.
 */
package com.tuesda.walker.circlerefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for CircleRefreshLayout (not served): a container whose content, pulled down past a
 * threshold while it is at its top, starts a refresh; finishRefreshing() ends it.
 */
public class CircleRefreshLayout extends FrameLayout {
    public interface OnCircleRefreshListener {
        void refreshing();

        void completeRefresh();
    }

    private OnCircleRefreshListener listener;
    private float downY;
    private boolean refreshing;

    public CircleRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnCircleRefreshListener listener) {
        this.listener = listener;
    }

    private boolean contentAtTop() {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        return content == null || !content.canScrollVertically(-1);
    }

    private float threshold() {
        return 80 * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return !refreshing && contentAtTop() && event.getY() - downY > threshold() / 4;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !refreshing && event.getY() - downY > threshold()) {
            refreshing = true;
            if (listener != null) {
                listener.refreshing();
            }
        }
        return true;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void finishRefreshing() {
        refreshing = false;
        if (listener != null) {
            listener.completeRefresh();
        }
    }
}
