/*
 * Only times the countdown with a posted callback and draws no progress ring, unlike the library's
 * view, which animates one around its image.
 */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Stand-in for the wearable support library's DelayedConfirmationView (not served): a tap tells
 * the listener it was selected; once started, the listener hears that the timer finished after
 * the total time, unless reset first.
 */
public class DelayedConfirmationView extends ImageView {
    public interface DelayedConfirmationListener {
        void onTimerFinished(View view);

        void onTimerSelected(View view);
    }

    private DelayedConfirmationListener listener;
    private long totalTimeMs;
    private final Runnable finished = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onTimerFinished(DelayedConfirmationView.this);
            }
        }
    };

    public DelayedConfirmationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTimerSelected(DelayedConfirmationView.this);
                }
            }
        });
    }

    public void setListener(DelayedConfirmationListener listener) {
        this.listener = listener;
    }

    public void setTotalTimeMs(long totalTimeMs) {
        this.totalTimeMs = totalTimeMs;
    }

    public void start() {
        removeCallbacks(finished);
        postDelayed(finished, totalTimeMs);
    }

    public void reset() {
        removeCallbacks(finished);
    }
}
