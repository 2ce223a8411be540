/*
 * Works as a horizontal seek bar turned a quarter turn. Measuring and sizing swap width and
 * height, drawing rotates the canvas, and touches are mapped to progress by hand.
 */
package com.fenvaro.hdvideoplayer4.ui.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar standing upright: the minimum at the bottom, the maximum at the top.
 */
public class VerticalSeekBar extends AppCompatSeekBar {

    private boolean fromUser;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True while a progress change comes from the user's touch.
     */
    public boolean getFromUser() {
        return fromUser;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measures with the specs swapped, and the result is swapped back, so the bar's
        // length follows the view's height.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Rotating by -90 and then shifting by -height puts the bar's start at the bottom edge and
        // its end at the top.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int height = getHeight() - getPaddingTop() - getPaddingBottom();
            // The fraction is the touch's distance above the bottom padding over the track height;
            // for example, height 200, no padding and y 50 give 0.75. Math.max keeps the divisor
            // at least 1, and the fraction is clamped to 0..1 before scaling by getMax().
            float fraction = (getHeight() - getPaddingBottom() - event.getY()) / Math.max(height, 1);
            // fromUser is true only around this setProgress, so a listener that reads getFromUser
            // during the change can tell a touch from a call in code.
            fromUser = true;
            setProgress(Math.round(Math.max(0, Math.min(1, fraction)) * getMax()));
            fromUser = false;
        }
        return true;
    }
}
