// Stand-in for the skin-support library (not served by any registry): AppCompatImageView
// plus the re-apply hook.
package skin.support.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * AppCompatImageView that re-applies its background and image when the skin changes.
 */
public class SkinCompatImageView extends AppCompatImageView implements SkinCompatSupportable {
    private final SkinCompatHelper skinHelper;

    public SkinCompatImageView(Context context) {
        super(context);
        skinHelper = new SkinCompatHelper(this, null);
    }

    public SkinCompatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        skinHelper = new SkinCompatHelper(this, attrs);
    }

    public SkinCompatImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        skinHelper = new SkinCompatHelper(this, attrs);
    }

    @Override
    public void applySkin() {
        skinHelper.applySkin();
    }
}
