package theme;

import android.content.Context;

import skin.support.content.res.SkinCompatResources;

/**
 * Colours through the current skin.
 */
public final class ColorUtil {

    private ColorUtil() {
    }

    public static int getColor(Context context, int colorRes) {
        return SkinCompatResources.getColor(context, colorRes);
    }
}
