package extension;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import skin.support.app.SkinLayoutInflater;
import skin.support.design.widget.SkinMaterialAppBarLayout;
import skin.support.design.widget.SkinMaterialTabLayout;

/**
 * View inflater of the skin framework for the Material widgets.
 */
public class ExtensionComponent implements SkinLayoutInflater {
    @Override
    public View createView(Context context, String name, AttributeSet attrs) {
        // Only these two exact class names match; any other name returns null, so this inflater
        // makes no view for it.
        switch (name) {
            case "com.google.android.material.appbar.AppBarLayout":
                return new SkinMaterialAppBarLayout(context, attrs);
            case "com.google.android.material.tabs.TabLayout":
                return new SkinMaterialTabLayout(context, attrs);
            default:
                return null;
        }
    }
}
