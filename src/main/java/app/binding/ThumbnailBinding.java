/*
 * Binds a layout with a ConstraintLayout root that holds two SkinCompat image views and two
 * SkinCompat text views. There is no inflate method here; MainBinding.bind passes in the included
 * view it found, and the four lookups search beneath that view only.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvaro.hdvideoplayer4.R;

import skin.support.widget.SkinCompatImageView;
import skin.support.widget.SkinCompatTextView;

public final class ThumbnailBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final SkinCompatImageView thumbnail;

    @NonNull
    public final SkinCompatImageView icon;

    @NonNull
    public final SkinCompatTextView title;

    @NonNull
    public final SkinCompatTextView subtitle;

    private ThumbnailBinding(@NonNull ConstraintLayout rootView,
                             @NonNull SkinCompatImageView thumbnail,
                             @NonNull SkinCompatImageView icon, @NonNull SkinCompatTextView title,
                             @NonNull SkinCompatTextView subtitle) {
        this.rootView = rootView;
        this.thumbnail = thumbnail;
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ThumbnailBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // If the thumbnail is missing, the break leaves id at this value and the remaining
            // children are not searched, so the message names this id even if others are absent
            // too.
            id = R.id.R0;
            SkinCompatImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
            if (thumbnail == null) {
                break missingId;
            }

            id = R.id.S0;
            SkinCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.j4;
            SkinCompatTextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.k4;
            SkinCompatTextView subtitle = ViewBindings.findChildViewById(rootView, id);
            if (subtitle == null) {
                break missingId;
            }

            // The ConstraintLayout cast comes after the four lookups, so a missing child is
            // reported before a wrong root class.
            return new ThumbnailBinding((ConstraintLayout) rootView, thumbnail, icon, title,
                    subtitle);
        }
        // When called from MainBinding.bind, this exception is not caught there. A missing child
        // here therefore surfaces as a failure to bind the main layout, named by an id from this
        // layout.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
