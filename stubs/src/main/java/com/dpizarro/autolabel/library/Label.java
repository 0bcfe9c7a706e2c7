package com.dpizarro.autolabel.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

/** Stand-in for AutoLabelUI's label (not served): a rounded chip showing its text; its tag is the text. */
public class Label extends TextView {
    public Label(Context context, String text) {
        super(context);
        setText(text);
        setTag(text);
        setTextColor(Color.WHITE);
        GradientDrawable chip = new GradientDrawable();
        chip.setColor(Color.parseColor("#3c6eaf"));
        chip.setCornerRadius(24);
        setBackground(chip);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(pad * 2, pad, pad * 2, pad);
    }

    @Override
    public String getText() {
        return super.getText().toString();
    }
}
