/*
 * Lets the skin framework build a ConstraintLayout tag as a skinnable SkinCompatConstraintLayout,
 * and returns null for any other name, so this inflater makes no view for it.
 */
package addon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import skin.support.app.SkinLayoutInflater;
import skin.support.constraint.SkinCompatConstraintLayout;

/**
 * View inflater of the skin framework for ConstraintLayout.
 */
public class AddonComponent implements SkinLayoutInflater {
    @Override
    public View createView(Context context, String name, AttributeSet attrs) {
        // Only the exact fully qualified class name matches.
        if ("androidx.constraintlayout.widget.ConstraintLayout".equals(name)) {
            return new SkinCompatConstraintLayout(context, attrs);
        }
        return null;
    }
}
