// Stand-in for the skin-support library (not served by any registry): skin-aware resource look-up. With a
// built-in skin current, a colour or drawable <name> resolves to <name>_<skin> where the app has one.
package skin.support.content.res;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import skin.support.SkinCompatManager;
import skin.support.utils.SkinPreference;

/**
 * Colours and drawables through the current skin.
 */
public final class SkinCompatResources {
    private SkinCompatResources() {
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, getTargetResId(context, resId));
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        return AppCompatResources.getColorStateList(context, getTargetResId(context, resId));
    }

    public static Drawable getDrawable(Context context, int resId) {
        return AppCompatResources.getDrawable(context, getTargetResId(context, resId));
    }

    /** Returns the id of the current skin's twin of the resource, or resId when there is none. */
    public static int getTargetResId(Context context, int resId) {
        SkinPreference preference = SkinPreference.getInstance();
        String skinName = preference.getSkinName();
        if (skinName.isEmpty() || preference.getSkinStrategy() != SkinCompatManager.SKIN_LOADER_STRATEGY_BUILD_IN) {
            return resId;
        }
        Resources resources = context.getResources();
        try {
            int target = resources.getIdentifier(resources.getResourceEntryName(resId) + "_" + skinName,
                    resources.getResourceTypeName(resId), resources.getResourcePackageName(resId));
            return target != 0 ? target : resId;
        } catch (Resources.NotFoundException e) {
            return resId;
        }
    }
}
