// Stand-in for the skin-support library (not served by any registry): the AppCompat Toolbar
// plus the re-apply hook.
package skin.support.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

/**
 * Toolbar that re-applies its background when the skin changes.
 */
public class SkinCompatToolbar extends Toolbar implements SkinCompatSupportable {
    private final SkinCompatHelper skinHelper;

    public SkinCompatToolbar(Context context) {
        super(context);
        skinHelper = new SkinCompatHelper(this, null);
    }

    public SkinCompatToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        skinHelper = new SkinCompatHelper(this, attrs);
    }

    public SkinCompatToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        skinHelper = new SkinCompatHelper(this, attrs);
    }

    @Override
    public void applySkin() {
        skinHelper.applySkin();
    }
}
