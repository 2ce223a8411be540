/*
 * Binds a layout whose root is a SkinMaterialAppBarLayout holding a MySkinCompatToolbar, giving
 * callers typed access to both. With a single lookup the labeled block has one break, so a missing
 * toolbar is the only case the message reports.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;

import com.fenvaro.hdvideoplayer4.R;
import com.fenvaro.hdvideoplayer4.ui.widget.MySkinCompatToolbar;

import skin.support.design.widget.SkinMaterialAppBarLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ToolbarBinding implements ViewBinding {
    @NonNull
    private final SkinMaterialAppBarLayout rootView;

    @NonNull
    public final MySkinCompatToolbar toolbar;

    private ToolbarBinding(@NonNull SkinMaterialAppBarLayout rootView,
                           @NonNull MySkinCompatToolbar toolbar) {
        this.rootView = rootView;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public SkinMaterialAppBarLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ToolbarBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.s3;
            MySkinCompatToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // The root cast comes after the lookup, so a missing toolbar is reported before a root
            // of the wrong class, which throws ClassCastException here.
            return new ToolbarBinding((SkinMaterialAppBarLayout) rootView, toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
