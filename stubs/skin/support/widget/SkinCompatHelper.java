// Stand-in for the skin-support library (not served by any registry): what every skin-aware widget shares.
// It keeps the background, text colour and image resources a widget was inflated with, registers the
// widget with the skin manager and sets those resources again through the current skin.
package skin.support.widget;

import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import skin.support.SkinCompatManager;
import skin.support.content.res.SkinCompatResources;
import skin.support.utils.SkinPreference;

/**
 * Re-applies the skinnable resources of one widget.
 */
public class SkinCompatHelper {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";

    private final View view;
    private int backgroundResId;
    private int textColorResId;
    private int srcResId;

    /**
     * Reads the resource references of the layout attributes and registers the widget. When a
     * skin is current, the skinned resources are set at once.
     */
    public SkinCompatHelper(View view, AttributeSet attrs) {
        this.view = view;
        if (attrs != null) {
            backgroundResId = attrs.getAttributeResourceValue(ANDROID_NS, "background", 0);
            textColorResId = attrs.getAttributeResourceValue(ANDROID_NS, "textColor", 0);
            srcResId = attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
            if (srcResId == 0) {
                srcResId = attrs.getAttributeResourceValue(APP_NS, "srcCompat", 0);
            }
        }
        SkinCompatManager manager = SkinCompatManager.getInstance();
        if (manager != null && view instanceof SkinCompatSupportable) {
            manager.addObserver((SkinCompatSupportable) view);
        }
        if (!SkinPreference.getInstance().getSkinName().isEmpty()) {
            applySkin();
        }
    }

    /** Sets the kept resources again, each resolved through the current skin. */
    public void applySkin() {
        if (backgroundResId != 0) {
            view.setBackground(SkinCompatResources.getDrawable(view.getContext(), backgroundResId));
        }
        if (textColorResId != 0 && view instanceof TextView) {
            ((TextView) view).setTextColor(SkinCompatResources.getColorStateList(view.getContext(), textColorResId));
        }
        if (srcResId != 0 && view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(SkinCompatResources.getDrawable(view.getContext(), srcResId));
        }
    }
}
