/*
 * Shows the message as plain text on a coloured screen and closes after a fixed second, unlike the
 * wearable library, which plays an animation for the chosen type.
 */
package android.support.wearable.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the wearable support library's ConfirmationActivity (not served): shows the message
 * on a green (success), red (failure) or blue (open on phone) screen for a moment, then closes.
 */
public class ConfirmationActivity extends Activity {
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_ANIMATION_TYPE = "animation_type";
    public static final int SUCCESS_ANIMATION = 1;
    public static final int OPEN_ON_PHONE_ANIMATION = 2;
    public static final int FAILURE_ANIMATION = 3;
    private static final long SHOWN_MS = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type = getIntent().getIntExtra(EXTRA_ANIMATION_TYPE, SUCCESS_ANIMATION);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setTextColor(Color.WHITE);
        message.setBackgroundColor(type == FAILURE_ANIMATION ? Color.rgb(183, 28, 28)
                : type == OPEN_ON_PHONE_ANIMATION ? Color.rgb(13, 71, 161) : Color.rgb(27, 94, 32));
        message.setText(getIntent().getStringExtra(EXTRA_MESSAGE));
        setContentView(message);
        message.postDelayed(this::finish, SHOWN_MS);
    }
}
