/*
 * Looks up colours and drawables through the skin library's resources, so they follow the skin
 * currently applied.
 */
package theme;

import android.content.Context;
import android.graphics.drawable.Drawable;

import skin.support.content.res.SkinCompatResources;

/**
 * Colours and drawables through the current skin.
 */
public final class ColorUtil {

    private ColorUtil() {
    }

    public static int getColor(Context context, int colorRes) {
        return SkinCompatResources.getColor(context, colorRes);
    }

    public static Drawable getDrawable(Context context, int drawableRes) {
        return SkinCompatResources.getDrawable(context, drawableRes);
    }
}
