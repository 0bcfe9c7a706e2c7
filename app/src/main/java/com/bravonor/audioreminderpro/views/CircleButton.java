/*
 * Draws a clickable, focusable image view on top of a filled circle whose colour follows the
 * pressed state. Each drawable-state change asks for a redraw, and onDraw then paints the circle
 * before the icon.
 */
package com.bravonor.audioreminderpro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A round button: its icon on a filled circle in the accent colour, darker while pressed. */
public class CircleButton extends ImageView {
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int color;
    private final int pressedColor;

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        color = context.getResources().getColor(com.bravonor.audioreminderpro.R.color.user_icon_red);
        pressedColor = context.getResources().getColor(com.bravonor.audioreminderpro.R.color.user_icon_red_dark);
        setScaleType(ScaleType.CENTER_INSIDE);
        setClickable(true);
        setFocusable(true);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Without this the circle would keep its old colour until some other redraw, because the
        // colour is only picked in onDraw.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        fill.setColor(isPressed() ? pressedColor : color);
        // The circle fits the shorter side and is centred: a 120 x 80 view gets radius 40 at (60,
        // 40).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, fill);
        // Runs after the circle is drawn so that the icon sits on top of it.
        super.onDraw(canvas);
    }
}
