/*
 * Maps six layout tag names to the skin framework's skinnable widget classes, so that inflating
 * those tags produces views the skin manager can restyle. Any other name returns null, so this
 * inflater creates no view for it and another inflater can handle the tag.
 */
package components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import skin.support.app.SkinLayoutInflater;
import skin.support.widget.SkinCompatButton;
import skin.support.widget.SkinCompatEditText;
import skin.support.widget.SkinCompatImageView;
import skin.support.widget.SkinCompatLinearLayout;
import skin.support.widget.SkinCompatTextView;
import skin.support.widget.SkinCompatToolbar;

/**
 * View inflater of the skin framework for the platform and AppCompat widgets.
 */
public class MainComponent implements SkinLayoutInflater {
    @Override
    public View createView(Context context, String name, AttributeSet attrs) {
        switch (name) {
            case "TextView":
                return new SkinCompatTextView(context, attrs);
            case "ImageView":
                return new SkinCompatImageView(context, attrs);
            case "Button":
                return new SkinCompatButton(context, attrs);
            case "EditText":
                return new SkinCompatEditText(context, attrs);
            case "LinearLayout":
                return new SkinCompatLinearLayout(context, attrs);
            // The Toolbar is matched by its fully qualified class name, as layouts write it. The
            // platform widgets above are matched by the bare tag names that layouts use for them.
            case "androidx.appcompat.widget.Toolbar":
                return new SkinCompatToolbar(context, attrs);
            default:
                return null;
        }
    }
}
