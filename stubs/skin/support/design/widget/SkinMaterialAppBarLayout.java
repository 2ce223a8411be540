// Stand-in for the skin-support library (not served by any registry): the Material AppBarLayout
// plus the re-apply hook.
package skin.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.appbar.AppBarLayout;

import skin.support.widget.SkinCompatHelper;
import skin.support.widget.SkinCompatSupportable;

/**
 * AppBarLayout that re-applies its background when the skin changes.
 */
public class SkinMaterialAppBarLayout extends AppBarLayout implements SkinCompatSupportable {
    private final SkinCompatHelper skinHelper;

    public SkinMaterialAppBarLayout(Context context) {
        super(context);
        skinHelper = new SkinCompatHelper(this, null);
    }

    public SkinMaterialAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        skinHelper = new SkinCompatHelper(this, attrs);
    }

    public SkinMaterialAppBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        skinHelper = new SkinCompatHelper(this, attrs);
    }

    @Override
    public void applySkin() {
        skinHelper.applySkin();
    }
}
