// Stand-in for the skin-support library (not served by any registry): LinearLayout
// plus the re-apply hook.
package skin.support.widget;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.LinearLayout;

/**
 * LinearLayout that re-applies its background when the skin changes.
 */
public class SkinCompatLinearLayout extends LinearLayout implements SkinCompatSupportable {
    private final SkinCompatHelper skinHelper;

    public SkinCompatLinearLayout(Context context) {
        super(context);
        skinHelper = new SkinCompatHelper(this, null);
    }

    public SkinCompatLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        skinHelper = new SkinCompatHelper(this, attrs);
    }

    public SkinCompatLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        skinHelper = new SkinCompatHelper(this, attrs);
    }

    @Override
    public void applySkin() {
        skinHelper.applySkin();
    }
}
