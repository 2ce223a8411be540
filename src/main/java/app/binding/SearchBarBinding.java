/*
 * Binds search bar layout h, whose root is a SkinCompatConstraintLayout. inflate inflates it and
 * hands the root to bind, which looks up seven ids beneath the root in a fixed order and stops at
 * the first one not found. The failing id is turned into its resource name for the
 * NullPointerException message. On success the seven views and the root go into final fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvaro.hdvideoplayer4.R;

import skin.support.constraint.SkinCompatConstraintLayout;
import skin.support.widget.SkinCompatEditText;
import skin.support.widget.SkinCompatImageView;
import skin.support.widget.SkinCompatLinearLayout;

public final class SearchBarBinding implements ViewBinding {
  @NonNull
  private final SkinCompatConstraintLayout root;

  @NonNull
  public final FrameLayout leadingFrame;

  @NonNull
  public final SkinCompatImageView searchIcon;

  @NonNull
  public final SkinCompatImageView micIcon;

  @NonNull
  public final FrameLayout inputFrame;

  @NonNull
  public final SkinCompatEditText searchInput;

  @NonNull
  public final SkinCompatImageView clearButton;

  @NonNull
  public final SkinCompatLinearLayout searchContainer;

  private SearchBarBinding(@NonNull SkinCompatConstraintLayout root,
      @NonNull FrameLayout leadingFrame, @NonNull SkinCompatImageView searchIcon,
      @NonNull SkinCompatImageView micIcon, @NonNull FrameLayout inputFrame,
      @NonNull SkinCompatEditText searchInput, @NonNull SkinCompatImageView clearButton,
      @NonNull SkinCompatLinearLayout searchContainer) {
    this.root = root;
    this.leadingFrame = leadingFrame;
    this.searchIcon = searchIcon;
    this.micIcon = micIcon;
    this.inputFrame = inputFrame;
    this.searchInput = searchInput;
    this.clearButton = clearButton;
    this.searchContainer = searchContainer;
  }

  @Override
  @NonNull
  public SkinCompatConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static SearchBarBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without container layout params and left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, because addView below does that. A true attachToParent with a null
    // parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.h, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchBarBinding bind(@NonNull View rootView) {
    // Breaks out to the error below as soon as a required view is missing.
    int id;
    // Every step assigns id before its lookup, so on a break the message names the view that was
    // missing and no later one.
    missingId: {
      id = R.id.o;
      FrameLayout leadingFrame = ViewBindings.findChildViewById(rootView, id);
      if (leadingFrame == null) {
        break missingId;
      }

      id = R.id.w;
      // findChildViewById takes its result type from the variable, so a view of another class
      // under id w throws ClassCastException instead of breaking out.
      SkinCompatImageView searchIcon = ViewBindings.findChildViewById(rootView, id);
      if (searchIcon == null) {
        break missingId;
      }

      id = R.id.O;
      SkinCompatImageView micIcon = ViewBindings.findChildViewById(rootView, id);
      if (micIcon == null) {
        break missingId;
      }

      id = R.id.a1;
      FrameLayout inputFrame = ViewBindings.findChildViewById(rootView, id);
      if (inputFrame == null) {
        break missingId;
      }

      id = R.id.j3;
      SkinCompatEditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.k3;
      SkinCompatImageView clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      id = R.id.l3;
      SkinCompatLinearLayout searchContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchContainer == null) {
        break missingId;
      }

      // Reached only when all seven lookups found a view. The root cast throws ClassCastException
      // if layout h's root is not a SkinCompatConstraintLayout.
      return new SearchBarBinding((SkinCompatConstraintLayout) rootView, leadingFrame, searchIcon,
          micIcon, inputFrame, searchInput, clearButton, searchContainer);
    }
    // Uses the resource name rather than the raw integer, so the error shows the id as written in
    // the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
