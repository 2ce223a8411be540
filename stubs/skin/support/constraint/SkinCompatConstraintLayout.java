// Stand-in for the skin-support library (not served by any registry): ConstraintLayout
// plus the re-apply hook.
package skin.support.constraint;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import skin.support.widget.SkinCompatHelper;
import skin.support.widget.SkinCompatSupportable;

/**
 * ConstraintLayout that re-applies its background when the skin changes.
 */
public class SkinCompatConstraintLayout extends ConstraintLayout implements SkinCompatSupportable {
    private final SkinCompatHelper skinHelper;

    public SkinCompatConstraintLayout(Context context) {
        super(context);
        skinHelper = new SkinCompatHelper(this, null);
    }

    public SkinCompatConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        skinHelper = new SkinCompatHelper(this, attrs);
    }

    public SkinCompatConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        skinHelper = new SkinCompatHelper(this, attrs);
    }

    @Override
    public void applySkin() {
        skinHelper.applySkin();
    }
}
