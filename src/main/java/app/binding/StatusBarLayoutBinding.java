/*
 * Binds layout g, a ConstraintLayout root holding a nested container, a frame, two icons, a
 * StatusBarView and a title. inflate inflates g and passes the root to bind. bind resolves six ids
 * in a fixed order and throws NullPointerException with the resource name of the first one not
 * found. The container field is a separate view under id M, not the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvaro.hdvideoplayer4.R;
import com.fenvaro.hdvideoplayer4.ui.widget.StatusBarView;

import skin.support.widget.SkinCompatImageView;
import skin.support.widget.SkinCompatTextView;

public final class StatusBarLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  /**
   * Found under id M beneath the root, so it is a different view from root even though both are
   * ConstraintLayouts.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final SkinCompatImageView leftIcon;

  @NonNull
  public final SkinCompatImageView rightIcon;

  @NonNull
  public final StatusBarView statusBar;

  @NonNull
  public final SkinCompatTextView titleText;

  private StatusBarLayoutBinding(@NonNull ConstraintLayout root,
      @NonNull ConstraintLayout container, @NonNull FrameLayout frameContainer,
      @NonNull SkinCompatImageView leftIcon, @NonNull SkinCompatImageView rightIcon,
      @NonNull StatusBarView statusBar, @NonNull SkinCompatTextView titleText) {
    this.root = root;
    this.container = container;
    this.frameContainer = frameContainer;
    this.leftIcon = leftIcon;
    this.rightIcon = rightIcon;
    this.statusBar = statusBar;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static StatusBarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with a null parent and no attachment, so the root gets no container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StatusBarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation itself never attaches, because addView below does that. parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.g, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatusBarLayoutBinding bind(@NonNull View rootView) {
    // Breaks out to the error below as soon as a required view is missing.
    int id;
    missingId: {
      id = R.id.M;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // Same id b0 as MainDrawerBinding's fragmentContainer. Each lookup searches only beneath its
      // own rootView, so the two layouts can reuse it.
      id = R.id.b0;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = R.id.f0;
      SkinCompatImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = R.id.A2;
      SkinCompatImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
      if (rightIcon == null) {
        break missingId;
      }

      id = R.id.n3;
      // The variable's type drives the generic lookup, so a view under n3 that is not a
      // StatusBarView throws ClassCastException here.
      StatusBarView statusBar = ViewBindings.findChildViewById(rootView, id);
      if (statusBar == null) {
        break missingId;
      }

      id = R.id.r3;
      SkinCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if layout g's root is not a ConstraintLayout.
      return new StatusBarLayoutBinding((ConstraintLayout) rootView, container, frameContainer,
          leftIcon, rightIcon, statusBar, titleText);
    }
    // getResourceName turns the integer id left by the failed step into its package:type/name form
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
