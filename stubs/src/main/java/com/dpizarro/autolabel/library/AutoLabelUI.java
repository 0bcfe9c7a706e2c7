package com.dpizarro.autolabel.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for AutoLabelUI (not served): a row of labels, wrapping onto new lines. A tap on a
 * label tells the click listener; removing one tells the remove listener and, when none are left,
 * the empty listener; adding one tells the completed listener.
 */
public class AutoLabelUI extends ViewGroup {
    public interface OnLabelClickListener {
        void onClickLabel(View v);
    }

    public interface OnLabelsCompletedListener {
        void onLabelsCompleted();
    }

    public interface OnLabelsEmptyListener {
        void onLabelsEmpty();
    }

    public interface OnRemoveLabelListener {
        void onRemoveLabel(View view, int position);
    }

    private OnLabelClickListener clickListener;
    private OnLabelsCompletedListener completedListener;
    private OnLabelsEmptyListener emptyListener;
    private OnRemoveLabelListener removeListener;

    public AutoLabelUI(Context context) {
        super(context);
    }

    public AutoLabelUI(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean addLabel(String text) {
        if (findLabel(text) != null) {
            return false;
        }
        final Label label = new Label(getContext(), text);
        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClickLabel(v);
                }
            }
        });
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Here the completed listener hears every successful add. In the library's AutoLabelUI it
        // fires only when the label count reaches the configured maximum, and this stub has no
        // maximum.
        if (completedListener != null) {
            completedListener.onLabelsCompleted();
        }
        return true;
    }

    public boolean removeLabel(String text) {
        Label label = findLabel(text);
        if (label == null) {
            return false;
        }
        int position = indexOfChild(label);
        removeView(label);
        if (removeListener != null) {
            removeListener.onRemoveLabel(label, position);
        }
        if (getChildCount() == 0 && emptyListener != null) {
            emptyListener.onLabelsEmpty();
        }
        return true;
    }

    private Label findLabel(String text) {
        for (int i = 0; i < getChildCount(); i++) {
            if (((Label) getChildAt(i)).getText().equals(text)) {
                return (Label) getChildAt(i);
            }
        }
        return null;
    }

    public int getLabelsCounter() {
        return getChildCount();
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        clickListener = listener;
    }

    public void setOnLabelsCompletedListener(OnLabelsCompletedListener listener) {
        completedListener = listener;
    }

    public void setOnLabelsEmptyListener(OnLabelsEmptyListener listener) {
        emptyListener = listener;
    }

    public void setOnRemoveLabelListener(OnRemoveLabelListener listener) {
        removeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int gap = (int) (4 * getResources().getDisplayMetrics().density);
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                x = 0;
                y += rowHeight + gap;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + gap;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(y + rowHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int gap = (int) (4 * getResources().getDisplayMetrics().density);
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                x = 0;
                y += rowHeight + gap;
                rowHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + gap;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
