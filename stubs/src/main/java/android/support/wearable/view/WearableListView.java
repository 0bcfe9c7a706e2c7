package android.support.wearable.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the wearable support library's WearableListView (not served): a vertical
 * RecyclerView whose rows, when tapped, are handed to the click listener.
 */
public class WearableListView extends RecyclerView {
    public interface ClickListener {
        void onClick(ViewHolder view);

        /**
         * This stub never calls onTopEmptyRegionClick, unlike the wearable library's
         * WearableListView, which calls it when a tap lands above the first row.
         */
        void onTopEmptyRegionClick();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract static class Adapter extends RecyclerView.Adapter<ViewHolder> {
    }

    private ClickListener clickListener;

    public WearableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View row) {
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View tapped) {
                        if (clickListener != null) {
                            clickListener.onClick((ViewHolder) getChildViewHolder(tapped));
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View row) {
                row.setOnClickListener(null);
            }
        });
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
