/*
 * Binds the settings layout m, whose root is a NestedScrollView, to twenty-five final view fields.
 * bind looks up twenty-five ids beneath the root in a fixed order: six rows, eleven icons, two
 * linear groups, four more rows and two version texts. It throws NullPointerException naming the
 * first id that is absent. inflate inflates layout m and delegates to bind. No one-argument
 * inflate is offered, so callers always pass a parent (which may be null) and an attach flag.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvaro.hdvideoplayer4.R;
import com.fenvaro.hdvideoplayer4.ui.widget.MyTextView;

import skin.support.widget.SkinCompatImageView;
import skin.support.widget.SkinCompatTextView;

public final class SettingsScrollBinding implements ViewBinding {
  /**
   * The scroll view returned by getRoot; none of the twenty-five public fields points to it.
   */
  @NonNull
  private final NestedScrollView root;

  /**
   * The six settings rows are found under ids F, H, I, K, L and N, in that order.
   */
  @NonNull
  public final ConstraintLayout rateRow;

  @NonNull
  public final ConstraintLayout feedbackRow;

  @NonNull
  public final ConstraintLayout networkStreamRow;

  @NonNull
  public final ConstraintLayout privacyPolicyRow;

  @NonNull
  public final ConstraintLayout themeRow;

  @NonNull
  public final ConstraintLayout videoSizeRow;

  /**
   * Looked up under id i0, the first of the eleven icon ids that run through T0.
   */
  @NonNull
  public final SkinCompatImageView rateIcon;

  @NonNull
  public final SkinCompatImageView feedbackIcon;

  @NonNull
  public final SkinCompatImageView networkStreamIcon;

  @NonNull
  public final SkinCompatImageView privacyPolicyIcon;

  @NonNull
  public final SkinCompatImageView themeIcon;

  @NonNull
  public final SkinCompatImageView videoSizeIcon;

  @NonNull
  public final SkinCompatImageView privateVideosIcon;

  @NonNull
  public final SkinCompatImageView giftIcon;

  @NonNull
  public final SkinCompatImageView shareIcon;

  @NonNull
  public final SkinCompatImageView vipIcon;

  @NonNull
  public final SkinCompatImageView versionIcon;

  /**
   * LinearLayout found under id d1; groupTwo uses e1. Both are required like every other view.
   */
  @NonNull
  public final LinearLayout groupOne;

  @NonNull
  public final LinearLayout groupTwo;

  /**
   * Rows looked up after the icons and groups, under J2, K2, L2 and V2 in that order.
   */
  @NonNull
  public final ConstraintLayout privateVideosRow;

  @NonNull
  public final ConstraintLayout giftRow;

  @NonNull
  public final ConstraintLayout shareRow;

  @NonNull
  public final ConstraintLayout vipRow;

  /**
   * Found under id L3. versionNameText, under l4, is the app's own MyTextView type rather than a
   * skin widget.
   */
  @NonNull
  public final SkinCompatTextView versionText;

  @NonNull
  public final MyTextView versionNameText;

  /**
   * Takes twenty-five views in positional order after the root, many of them sharing a type.
   * Swapping two same-typed arguments here or in the call in bind still compiles, but binds the
   * wrong views.
   */
  private SettingsScrollBinding(@NonNull NestedScrollView root,
      @NonNull ConstraintLayout rateRow, @NonNull ConstraintLayout feedbackRow,
      @NonNull ConstraintLayout networkStreamRow, @NonNull ConstraintLayout privacyPolicyRow,
      @NonNull ConstraintLayout themeRow, @NonNull ConstraintLayout videoSizeRow,
      @NonNull SkinCompatImageView rateIcon, @NonNull SkinCompatImageView feedbackIcon,
      @NonNull SkinCompatImageView networkStreamIcon, @NonNull SkinCompatImageView privacyPolicyIcon,
      @NonNull SkinCompatImageView themeIcon, @NonNull SkinCompatImageView videoSizeIcon,
      @NonNull SkinCompatImageView privateVideosIcon, @NonNull SkinCompatImageView giftIcon,
      @NonNull SkinCompatImageView shareIcon, @NonNull SkinCompatImageView vipIcon,
      @NonNull SkinCompatImageView versionIcon, @NonNull LinearLayout groupOne,
      @NonNull LinearLayout groupTwo, @NonNull ConstraintLayout privateVideosRow,
      @NonNull ConstraintLayout giftRow, @NonNull ConstraintLayout shareRow,
      @NonNull ConstraintLayout vipRow, @NonNull SkinCompatTextView versionText,
      @NonNull MyTextView versionNameText) {
    this.root = root;
    this.rateRow = rateRow;
    this.feedbackRow = feedbackRow;
    this.networkStreamRow = networkStreamRow;
    this.privacyPolicyRow = privacyPolicyRow;
    this.themeRow = themeRow;
    this.videoSizeRow = videoSizeRow;
    this.rateIcon = rateIcon;
    this.feedbackIcon = feedbackIcon;
    this.networkStreamIcon = networkStreamIcon;
    this.privacyPolicyIcon = privacyPolicyIcon;
    this.themeIcon = themeIcon;
    this.videoSizeIcon = videoSizeIcon;
    this.privateVideosIcon = privateVideosIcon;
    this.giftIcon = giftIcon;
    this.shareIcon = shareIcon;
    this.vipIcon = vipIcon;
    this.versionIcon = versionIcon;
    this.groupOne = groupOne;
    this.groupTwo = groupTwo;
    this.privateVideosRow = privateVideosRow;
    this.giftRow = giftRow;
    this.shareRow = shareRow;
    this.vipRow = vipRow;
    this.versionText = versionText;
    this.versionNameText = versionNameText;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return root;
  }

  /**
   * Works on any already inflated tree, not only on views from inflate, as long as rootView is a
   * NestedScrollView with every required id beneath it.
   */
  @NonNull
  public static SettingsScrollBinding bind(
      @NonNull View rootView) {
    // Breaks out to the error below as soon as a required view is missing.
    int id;
    missingId: {
      // Lookups follow field declaration order, so the id reported on failure is the first missing
      // one in that order.
      id = R.id.F;
      // The type is inferred from the variable, so a view under F that is not a ConstraintLayout
      // throws ClassCastException rather than reaching the error below.
      ConstraintLayout rateRow = ViewBindings.findChildViewById(rootView, id);
      if (rateRow == null) {
        break missingId;
      }

      id = R.id.H;
      ConstraintLayout feedbackRow = ViewBindings.findChildViewById(rootView, id);
      if (feedbackRow == null) {
        break missingId;
      }

      id = R.id.I;
      ConstraintLayout networkStreamRow = ViewBindings.findChildViewById(rootView, id);
      if (networkStreamRow == null) {
        break missingId;
      }

      id = R.id.K;
      ConstraintLayout privacyPolicyRow = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyRow == null) {
        break missingId;
      }

      id = R.id.L;
      ConstraintLayout themeRow = ViewBindings.findChildViewById(rootView, id);
      if (themeRow == null) {
        break missingId;
      }

      id = R.id.N;
      ConstraintLayout videoSizeRow = ViewBindings.findChildViewById(rootView, id);
      if (videoSizeRow == null) {
        break missingId;
      }

      // Icon lookups start here, after all six leading rows were found.
      id = R.id.i0;
      SkinCompatImageView rateIcon = ViewBindings.findChildViewById(rootView, id);
      if (rateIcon == null) {
        break missingId;
      }

      id = R.id.m0;
      SkinCompatImageView feedbackIcon = ViewBindings.findChildViewById(rootView, id);
      if (feedbackIcon == null) {
        break missingId;
      }

      id = R.id.q0;
      SkinCompatImageView networkStreamIcon = ViewBindings.findChildViewById(rootView, id);
      if (networkStreamIcon == null) {
        break missingId;
      }

      id = R.id.w0;
      SkinCompatImageView privacyPolicyIcon = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyIcon == null) {
        break missingId;
      }

      id = R.id.x0;
      SkinCompatImageView themeIcon = ViewBindings.findChildViewById(rootView, id);
      if (themeIcon == null) {
        break missingId;
      }

      id = R.id.E0;
      SkinCompatImageView videoSizeIcon = ViewBindings.findChildViewById(rootView, id);
      if (videoSizeIcon == null) {
        break missingId;
      }

      id = R.id.F0;
      SkinCompatImageView privateVideosIcon = ViewBindings.findChildViewById(rootView, id);
      if (privateVideosIcon == null) {
        break missingId;
      }

      id = R.id.H0;
      SkinCompatImageView giftIcon = ViewBindings.findChildViewById(rootView, id);
      if (giftIcon == null) {
        break missingId;
      }

      id = R.id.N0;
      SkinCompatImageView shareIcon = ViewBindings.findChildViewById(rootView, id);
      if (shareIcon == null) {
        break missingId;
      }

      id = R.id.Q0;
      SkinCompatImageView vipIcon = ViewBindings.findChildViewById(rootView, id);
      if (vipIcon == null) {
        break missingId;
      }

      id = R.id.T0;
      SkinCompatImageView versionIcon = ViewBindings.findChildViewById(rootView, id);
      if (versionIcon == null) {
        break missingId;
      }

      // A layout variant without this group fails here, even if every row and icon exists.
      id = R.id.d1;
      LinearLayout groupOne = ViewBindings.findChildViewById(rootView, id);
      if (groupOne == null) {
        break missingId;
      }

      id = R.id.e1;
      LinearLayout groupTwo = ViewBindings.findChildViewById(rootView, id);
      if (groupTwo == null) {
        break missingId;
      }

      id = R.id.J2;
      ConstraintLayout privateVideosRow = ViewBindings.findChildViewById(rootView, id);
      if (privateVideosRow == null) {
        break missingId;
      }

      id = R.id.K2;
      ConstraintLayout giftRow = ViewBindings.findChildViewById(rootView, id);
      if (giftRow == null) {
        break missingId;
      }

      id = R.id.L2;
      ConstraintLayout shareRow = ViewBindings.findChildViewById(rootView, id);
      if (shareRow == null) {
        break missingId;
      }

      id = R.id.V2;
      ConstraintLayout vipRow = ViewBindings.findChildViewById(rootView, id);
      if (vipRow == null) {
        break missingId;
      }

      id = R.id.L3;
      SkinCompatTextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      id = R.id.l4;
      MyTextView versionNameText = ViewBindings.findChildViewById(rootView, id);
      if (versionNameText == null) {
        break missingId;
      }

      // Reached only when all twenty-five lookups returned views. The root cast throws
      // ClassCastException if layout m's root is not a NestedScrollView.
      return new SettingsScrollBinding((NestedScrollView) rootView, rateRow, feedbackRow,
          networkStreamRow, privacyPolicyRow, themeRow, videoSizeRow, rateIcon, feedbackIcon,
          networkStreamIcon, privacyPolicyIcon, themeIcon, videoSizeIcon, privateVideosIcon,
          giftIcon, shareIcon, vipIcon,
          versionIcon, groupOne, groupTwo, privateVideosRow, giftRow, shareRow, vipRow, versionText,
          versionNameText);
    }
    // id still holds the id of the lookup that broke out. getResourceName turns it into its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static SettingsScrollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater give the root its layout params, while attachment is left
    // to addView below. With attachToParent true, parent must be non-null, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.m, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
