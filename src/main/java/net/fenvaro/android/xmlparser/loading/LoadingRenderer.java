/*
 * Draws one spinner frame as a round-capped 3dp arc; its start angle and its length both follow
 * the progress given by LoadingDrawable.
 */
package net.fenvaro.android.xmlparser.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/** Draws the loading spinner: an arc that turns and grows with the progress (0..1). */
public class LoadingRenderer {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    public LoadingRenderer(Context context) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.parseColor("#2C72FF"));
        paint.setStrokeWidth(3f * context.getResources().getDisplayMetrics().density);
    }

    void draw(Canvas canvas, Rect bounds, float progress) {
        float inset = paint.getStrokeWidth();
        arcBounds.set(bounds);
        // A stroke is centred on its path, so insetting by the stroke width keeps the arc inside
        // the bounds.
        arcBounds.inset(inset, inset);
        // The sweep rises from 30 to 300 degrees over the first half and falls back; progress 0.25
        // gives 30 + 270 × 0.5 = 165.
        float sweep = 30f + 270f * (progress < 0.5f ? progress * 2 : (1 - progress) * 2);
        // The start angle makes two full turns per cycle, so progress 0.5 is at 360.
        canvas.drawArc(arcBounds, 720f * progress, sweep, false, paint);
    }

    void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }
}
