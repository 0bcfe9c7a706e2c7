/*
 * A fling jumps straight to the neighbouring page, with no dragging or scroll animation as in the
 * library. A row change here always lands on column 0.
 */
package android.support.wearable.view;

import android.app.Fragment;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the wearable support library's GridViewPager (not served): shows one page of its
 * adapter at a time; a sideways fling moves to the next or previous column, an up or down fling to
 * the next or previous row.
 */
public class GridViewPager extends FrameLayout {
    public interface OnPageChangeListener {
        void onPageSelected(int row, int column);
    }

    private FragmentGridPagerAdapter adapter;
    private Fragment shown;
    private int row;
    private int column;
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private final GestureDetector flings;

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        flings = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    setCurrentItem(row, column + (velocityX < 0 ? 1 : -1));
                } else {
                    setCurrentItem(row + (velocityY < 0 ? 1 : -1), 0);
                }
                return true;
            }
        });
    }

    public void setAdapter(FragmentGridPagerAdapter adapter) {
        this.adapter = adapter;
        shown = null;
        row = 0;
        column = 0;
        setCurrentItem(0, 0);
    }

    public FragmentGridPagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentRow() {
        return row;
    }

    public int getCurrentColumn() {
        return column;
    }

    /** A page outside the adapter's grid is not moved to. */
    public void setCurrentItem(int row, int column) {
        if (adapter == null || row < 0 || row >= adapter.getRowCount()
                || column < 0 || column >= adapter.getColumnCount(row)) {
            return;
        }
        shown = adapter.showPage(this, shown, row, column);
        this.row = row;
        this.column = column;
        for (OnPageChangeListener listener : listeners) {
            listener.onPageSelected(row, column);
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return flings.onTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return flings.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
