package com.fenvaro.pinview.pin;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The dots above a {@link PinLockView}: one filled dot per entered digit. Type 0 (fixed) also shows
 * the empty dots of the digits still to come; other types show only the entered ones.
 */
public class IndicatorDots extends LinearLayout {
    private static final int FIXED = 0;
    private int indicatorType = FIXED;
    private int pinLength;

    public IndicatorDots(Context context) {
        this(context, null);
    }

    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setIndicatorType(int indicatorType) {
        this.indicatorType = indicatorType;
        updateDots(0);
    }

    void setPinLength(int pinLength) {
        this.pinLength = pinLength;
        updateDots(0);
    }

    /** Shows the dots for the number of digits entered so far. */
    void updateDots(int entered) {
        removeAllViews();
        int size = (int) (14 * getResources().getDisplayMetrics().density);
        int count = indicatorType == FIXED ? pinLength : entered;
        for (int i = 0; i < count; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setStroke(size / 7, 0xFFFFFFFF);
            dot.setColor(i < entered ? 0xFFFFFFFF : 0x00000000);
            View view = new View(getContext());
            view.setBackground(dot);
            view.setSelected(i < entered);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(view, params);
        }
    }
}
