/*
 * Draws a calendar icon into a new bitmap sized in dp. The drawable is scaled to fill the bitmap,
 * then the upper-cased short month name and the day of month are centred across it at their
 * baselines. With the defaults at density 2, the bitmap is 50 by 50 pixels, the month's baseline
 * is at 14 and the day's at 42.
 */
package com.kd.dynamic.calendar.generator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Stand-in for the calendar-icon generator (not served): draws a date's day and month onto a
 * drawable, with the sizes, positions and colours set (sizes in dp, positions as the text's baseline).
 */
public class ImageGenerator {
    private final Context context;
    private int width = 25;
    private int height = 25;
    private float dateSize = 15f;
    private float monthSize = 5f;
    private int datePosition = 21;
    private int monthPosition = 7;
    private int dateColor = Color.BLACK;
    private int monthColor = Color.WHITE;

    public ImageGenerator(Context context) {
        this.context = context;
    }

    public void setIconSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setDateSize(float size) {
        dateSize = size;
    }

    public void setMonthSize(float size) {
        monthSize = size;
    }

    public void setDatePosition(int position) {
        datePosition = position;
    }

    public void setMonthPosition(int position) {
        monthPosition = position;
    }

    public void setDateColor(int color) {
        dateColor = color;
    }

    public void setMonthColor(int color) {
        monthColor = color;
    }

    public Bitmap generateDateImage(Calendar calendar, int drawableRes) {
        float density = context.getResources().getDisplayMetrics().density;
        Bitmap bitmap = Bitmap.createBitmap(Math.round(width * density), Math.round(height * density),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Bitmap background = BitmapFactory.decodeResource(context.getResources(), drawableRes);
        if (background != null) {
            canvas.drawBitmap(Bitmap.createScaledBitmap(background, bitmap.getWidth(), bitmap.getHeight(), true), 0, 0, null);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(monthColor);
        paint.setTextSize(monthSize * density);
        String month = new SimpleDateFormat("MMM", Locale.getDefault()).format(calendar.getTime()).toUpperCase(Locale.getDefault());
        canvas.drawText(month, bitmap.getWidth() / 2f, monthPosition * density, paint);
        paint.setColor(dateColor);
        paint.setTextSize(dateSize * density);
        canvas.drawText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)), bitmap.getWidth() / 2f,
                datePosition * density, paint);
        return bitmap;
    }
}
