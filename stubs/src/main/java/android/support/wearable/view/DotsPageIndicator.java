/*
 * Shows its dots as text characters, redrawn only when a page is selected, rather than as painted
 * circles.
 */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the wearable support library's DotsPageIndicator (not served): a row of dots, one
 * for each column of the pager's current row, the current one filled.
 */
public class DotsPageIndicator extends TextView {
    private GridViewPager pager;

    public DotsPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPager(GridViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new GridViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int row, int column) {
                showDots();
            }
        });
        showDots();
    }

    private void showDots() {
        StringBuilder dots = new StringBuilder();
        int columns = pager.getAdapter() == null ? 0 : pager.getAdapter().getColumnCount(pager.getCurrentRow());
        for (int i = 0; i < columns; i++) {
            dots.append(i == pager.getCurrentColumn() ? '\u25CF' : '\u25CB');
        }
        setText(dots);
    }
}
