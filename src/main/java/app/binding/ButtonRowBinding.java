/*
 * Wraps an inflated row whose root is a RelativeLayout, finding its button, icon and text children
 * once in bind so callers read them from fields instead of searching again. The constructor is
 * private, so bind is the only way to get an instance, and each child field it fills is non-null.
 */
package app.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvaro.hdvideoplayer4.R;

import skin.support.widget.SkinCompatButton;
import skin.support.widget.SkinCompatTextView;

public final class ButtonRowBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final SkinCompatButton button;

    @NonNull
    public final AppCompatImageView icon;

    @NonNull
    public final SkinCompatTextView text;

    private ButtonRowBinding(@NonNull RelativeLayout rootView, @NonNull SkinCompatButton button,
                             @NonNull AppCompatImageView icon, @NonNull SkinCompatTextView text) {
        this.rootView = rootView;
        this.button = button;
        this.icon = icon;
        this.text = text;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ButtonRowBinding bind(@NonNull View rootView) {
        int id;
        // Each step stores the id before its lookup, so breaking out of this labeled block leaves
        // id on the first child that was not found. The search order is button, icon, text.
        missingId: {
            id = R.id.E1;
            SkinCompatButton button = ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }

            id = R.id.F1;
            AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.H1;
            SkinCompatTextView text = ViewBindings.findChildViewById(rootView, id);
            if (text == null) {
                break missingId;
            }

            // The root is cast only after all three children are found. A missing child is
            // therefore reported before a root of the wrong class, which throws ClassCastException
            // here.
            return new ButtonRowBinding((RelativeLayout) rootView, button, icon, text);
        }
        // Turns the failing numeric id into its resource name, so the message says which view is
        // absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
