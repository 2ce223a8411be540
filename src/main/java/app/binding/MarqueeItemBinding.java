/*
 * Binds an item layout with a ConstraintLayout root that holds an image, a MarqueeTextView, a
 * plain text view and an action image. inflate builds the tree and then delegates to bind, so both
 * paths run the same checks. Both return a binding whose four child fields are non-null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvaro.hdvideoplayer4.R;
import com.fenvaro.promotion.ads.widget.view.MarqueeTextView;

public final class MarqueeItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView image;

    @NonNull
    public final MarqueeTextView marqueeText;

    @NonNull
    public final AppCompatTextView text;

    @NonNull
    public final AppCompatImageView action;

    private MarqueeItemBinding(@NonNull ConstraintLayout rootView,
                               @NonNull AppCompatImageView image,
                               @NonNull MarqueeTextView marqueeText,
                               @NonNull AppCompatTextView text,
                               @NonNull AppCompatImageView action) {
        this.rootView = rootView;
        this.image = image;
        this.marqueeText = marqueeText;
        this.text = text;
        this.action = action;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MarqueeItemBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that inflate returns the item root. With true it would return
        // parent, and bind would search and cast the wrong view.
        View root = inflater.inflate(R.layout.t, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must be non-null despite its @Nullable mark, or
            // this call throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MarqueeItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.X;
            AppCompatImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            id = R.id.Y;
            // The target type is inferred from the variable. A view with this id that is not a
            // MarqueeTextView therefore fails here with ClassCastException, not with the
            // missing-id error.
            MarqueeTextView marqueeText = ViewBindings.findChildViewById(rootView, id);
            if (marqueeText == null) {
                break missingId;
            }

            id = R.id.Z;
            AppCompatTextView text = ViewBindings.findChildViewById(rootView, id);
            if (text == null) {
                break missingId;
            }

            id = R.id.B2;
            AppCompatImageView action = ViewBindings.findChildViewById(rootView, id);
            if (action == null) {
                break missingId;
            }

            return new MarqueeItemBinding((ConstraintLayout) rootView, image, marqueeText, text,
                    action);
        }
        // The break leaves id on the first view not found, searched in the order image, marquee
        // text, text, action. For example, if both the text and the action are missing, the
        // message names R.id.Z.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
