// Stand-in for the skin-support library (not served by any registry): AppCompatEditText
// plus the re-apply hook.
package skin.support.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * AppCompatEditText that re-applies its background and text colour when the skin changes.
 */
public class SkinCompatEditText extends AppCompatEditText implements SkinCompatSupportable {
    private final SkinCompatHelper skinHelper;

    public SkinCompatEditText(Context context) {
        super(context);
        skinHelper = new SkinCompatHelper(this, null);
    }

    public SkinCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        skinHelper = new SkinCompatHelper(this, attrs);
    }

    public SkinCompatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        skinHelper = new SkinCompatHelper(this, attrs);
    }

    @Override
    public void applySkin() {
        skinHelper.applySkin();
    }
}
