// Stand-in for the skin-support library (not served by any registry): the Material TabLayout
// plus the re-apply hook.
package skin.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

import skin.support.widget.SkinCompatHelper;
import skin.support.widget.SkinCompatSupportable;

/**
 * TabLayout that re-applies its background when the skin changes.
 */
public class SkinMaterialTabLayout extends TabLayout implements SkinCompatSupportable {
    private final SkinCompatHelper skinHelper;

    public SkinMaterialTabLayout(Context context) {
        super(context);
        skinHelper = new SkinCompatHelper(this, null);
    }

    public SkinMaterialTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        skinHelper = new SkinCompatHelper(this, attrs);
    }

    public SkinMaterialTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        skinHelper = new SkinCompatHelper(this, attrs);
    }

    @Override
    public void applySkin() {
        skinHelper.applySkin();
    }
}
