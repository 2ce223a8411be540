/*
 * Clips its image to a pie slice drawn from the centre, so raising the degree reveals a growing
 * wedge.
 */
package com.fenvaro.hdvideoplayer4.ui.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows its image only from the bottom clockwise to the set degree, as the arc of a dial.
 */
public class ArcProgressView extends AppCompatImageView {

    private float degree = 360;
    private final Path path = new Path();

    public ArcProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDegree(float degree) {
        this.degree = degree;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        path.reset();
        // The wedge starts at the centre, arcs from 90 degrees (the bottom, since Android angles
        // run clockwise from the right) through degree, and closes back to the centre. With 180,
        // the left half of the image shows.
        path.moveTo(cx, cy);
        path.arcTo(new RectF(0, 0, getWidth(), getHeight()), 90, degree);
        path.close();
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
