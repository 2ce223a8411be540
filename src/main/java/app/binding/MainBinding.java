/*
 * Binds the main layout, whose root is a CoordinatorLayout, and finds its app bar, image, panel
 * and two RecyclerViews. Two included sub-layouts are wrapped in LinearHeaderBinding and
 * ThumbnailBinding and exposed as header and content. inflate builds the view tree and hands it to
 * bind, and bind can also be called on a tree inflated elsewhere. Either way every field of the
 * result is non-null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvaro.hdvideoplayer4.R;
import com.google.android.material.appbar.AppBarLayout;

import skin.support.widget.SkinCompatImageView;

public final class MainBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final AppBarLayout appBarLayout;

    @NonNull
    public final LinearHeaderBinding header;

    @NonNull
    public final SkinCompatImageView image;

    @NonNull
    public final CoordinatorLayout container;

    @NonNull
    public final ThumbnailBinding content;

    @NonNull
    public final RecyclerView list;

    @NonNull
    public final ConstraintLayout panel;

    @NonNull
    public final RecyclerView recycler;

    private MainBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appBarLayout,
                        @NonNull LinearHeaderBinding header, @NonNull SkinCompatImageView image,
                        @NonNull CoordinatorLayout container,
                        @NonNull ThumbnailBinding content, @NonNull RecyclerView list,
                        @NonNull ConstraintLayout panel, @NonNull RecyclerView recycler) {
        this.rootView = rootView;
        this.appBarLayout = appBarLayout;
        this.header = header;
        this.image = image;
        this.container = container;
        this.content = content;
        this.list = list;
        this.panel = panel;
        this.recycler = recycler;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                            boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater build layout params from the
        // parent without adding the view. It also makes inflate return the new root rather than
        // parent, which is the tree bind must search.
        View root = inflater.inflate(R.layout.o, parent, false);
        if (attachToParent) {
            // parent is marked @Nullable, but when attachToParent is true it must be non-null, or
            // this call throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MainBinding bind(@NonNull View rootView) {
        int id;
        // id is set before every lookup, so a break leaves it on the first missing view. The code
        // after the block turns that id into a resource name.
        missingId: {
            id = R.id.t;
            AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
            if (appBarLayout == null) {
                break missingId;
            }

            id = R.id.S;
            View header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }
            // The lookup above only proves that the included view exists. LinearHeaderBinding.bind
            // then checks that view's own children and throws its own missing-id error, which
            // leaves this method before the image is ever searched.
            LinearHeaderBinding binding_header = LinearHeaderBinding.bind(header);

            id = R.id.G0;
            SkinCompatImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            // container and the root passed to the constructor are the same CoordinatorLayout
            // object. findChildViewById never matches the root itself.
            CoordinatorLayout container = (CoordinatorLayout) rootView;

            id = R.id.c1;
            View content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }
            // This follows the same pattern as the header. A missing child inside content fails in
            // ThumbnailBinding.bind, and the message names that layout's id.
            ThumbnailBinding binding_content = ThumbnailBinding.bind(content);

            id = R.id.y2;
            RecyclerView list = ViewBindings.findChildViewById(rootView, id);
            if (list == null) {
                break missingId;
            }

            id = R.id.z2;
            ConstraintLayout panel = ViewBindings.findChildViewById(rootView, id);
            if (panel == null) {
                break missingId;
            }

            id = R.id.o4;
            RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
            if (recycler == null) {
                break missingId;
            }

            return new MainBinding((CoordinatorLayout) rootView, appBarLayout, binding_header, image,
                    container, binding_content, list, panel, recycler);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
