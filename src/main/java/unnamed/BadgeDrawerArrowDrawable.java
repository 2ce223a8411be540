/*
 * Draws the usual drawer arrow and, while the badge flag is set, paints a filled red circle over
 * its top-right corner. Changing the flag asks for a redraw.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

/**
 * The drawer arrow with a red dot at its top right while a badge should show.
 */
public class BadgeDrawerArrowDrawable extends DrawerArrowDrawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showBadge;

    public BadgeDrawerArrowDrawable(Context context) {
        super(context);
        paint.setColor(Color.RED);
    }

    public void setShowBadge(boolean showBadge) {
        // Skips the invalidation when the value is unchanged, so repeated calls with the same flag
        // cause no redraw.
        if (this.showBadge != showBadge) {
            this.showBadge = showBadge;
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (showBadge) {
            Rect bounds = getBounds();
            // The radius is an eighth of the width. A 48-pixel-wide drawable gets a 6-pixel dot
            // centred 6 pixels in from the right and top edges, so the dot touches both edges.
            float radius = bounds.width() / 8f;
            canvas.drawCircle(bounds.right - radius, bounds.top + radius, radius, paint);
        }
    }
}
