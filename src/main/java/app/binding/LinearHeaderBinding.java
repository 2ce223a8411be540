/*
 * Binds a header whose root is a LinearLayout and finds an icon and a text child beneath it. The
 * root is exposed both through getRoot() and through the container field.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvaro.hdvideoplayer4.R;

import skin.support.widget.SkinCompatTextView;

public final class LinearHeaderBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final AppCompatImageView icon;

    @NonNull
    public final SkinCompatTextView text;

    private LinearHeaderBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container,
                                @NonNull AppCompatImageView icon, @NonNull SkinCompatTextView text) {
        this.rootView = rootView;
        this.container = container;
        this.icon = icon;
        this.text = text;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LinearHeaderBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // container is the root itself, not a looked-up child, because
            // ViewBindings.findChildViewById searches only below the root and could never return
            // it. This cast runs before any lookup, so a root that is not a LinearLayout throws
            // ClassCastException before any missing-id check.
            LinearLayout container = (LinearLayout) rootView;

            id = R.id.l0;
            AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            // This lookup is reached only once the icon has been found, so if both children are
            // absent the error names the icon's id.
            id = R.id.z3;
            SkinCompatTextView text = ViewBindings.findChildViewById(rootView, id);
            if (text == null) {
                break missingId;
            }

            return new LinearHeaderBinding((LinearLayout) rootView, container, icon, text);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
