/*
 * Draws a filled knob with an indicator line and turns touch drags into a degree. The degree is
 * clamped, redrawn and reported to a listener along with its fraction of the allowed range.
 */
package com.fenvaro.hdvideoplayer4.ui.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A dial turned by dragging around its centre. Degrees count clockwise from the bottom and stay
 * between minDegree and maxDegree.
 */
public class RotateView extends View {

    public float minDegree = 0;
    public float maxDegree = 360;
    private float degree;
    private OnChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public interface OnChangeListener {
        /**
         * percent is the place of degrees between minDegree (0) and maxDegree (1).
         */
        void onChange(float degrees, float percent);
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    public void setDegree(float degree) {
        // Clamps to the range; for example, with maxDegree 270 a value of 300 becomes 270.
        this.degree = Math.max(minDegree, Math.min(maxDegree, degree));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.8f;
        paint.setColor(isEnabled() ? 0xFF3A3A3A : 0xFF2A2A2A);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(isEnabled() ? 0xFFFFFFFF : 0x80FFFFFF);
        paint.setStrokeWidth(radius / 8);
        // The indicator runs from 40% to 80% of the radius along the angle. At 0 degrees sin is 0
        // and cos is 1, so the line points straight down from the centre; at 90 it points left.
        double angle = Math.toRadians(degree);
        canvas.drawLine(cx - (float) Math.sin(angle) * radius * 0.4f, cy + (float) Math.cos(angle) * radius * 0.4f,
                cx - (float) Math.sin(angle) * radius * 0.8f, cy + (float) Math.cos(angle) * radius * 0.8f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Stops a scrolling parent from taking over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            // atan2 of (cx - x, y - cy) gives 0 straight below the centre and 90 to its left,
            // matching onDraw. A negative result is moved into 0..360; for example, -90 (to the
            // right) becomes 270.
            double angle = Math.toDegrees(Math.atan2(getWidth() / 2f - event.getX(), event.getY() - getHeight() / 2f));
            setDegree((float) (angle < 0 ? angle + 360 : angle));
            if (listener != null) {
                // The percent uses the clamped degree; for example, min 0, max 270 and degree 135
                // give 0.5.
                listener.onChange(degree, (degree - minDegree) / (maxDegree - minDegree));
            }
        }
        // Every touch is consumed while the view is enabled, including up and cancel, so the
        // gesture stays with this view.
        return true;
    }
}
