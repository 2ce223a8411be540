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

/**
 * Binds layout m: a scroll root with 25 required views. They are six settings rows, eleven icons,
 * two groups, four more rows and two texts. Only bind and a three-argument inflate exist.
 */
public final class SettingsScrollBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView root;

  /**
   * The six settingsItem rows are found under ids F, H, I, K, L and N, in that order.
   */
  @NonNull
  public final ConstraintLayout settingsItemOne;

  @NonNull
  public final ConstraintLayout settingsItemTwo;

  @NonNull
  public final ConstraintLayout settingsItemThree;

  @NonNull
  public final ConstraintLayout settingsItemFour;

  @NonNull
  public final ConstraintLayout settingsItemFive;

  @NonNull
  public final ConstraintLayout settingsItemSix;

  /**
   * The eleven icons are found under ids i0 through T0, in declaration order.
   */
  @NonNull
  public final SkinCompatImageView iconOne;

  @NonNull
  public final SkinCompatImageView iconTwo;

  @NonNull
  public final SkinCompatImageView iconThree;

  @NonNull
  public final SkinCompatImageView iconFour;

  @NonNull
  public final SkinCompatImageView iconFive;

  @NonNull
  public final SkinCompatImageView iconSix;

  @NonNull
  public final SkinCompatImageView iconSeven;

  @NonNull
  public final SkinCompatImageView iconEight;

  @NonNull
  public final SkinCompatImageView iconNine;

  @NonNull
  public final SkinCompatImageView iconTen;

  @NonNull
  public final SkinCompatImageView iconEleven;

  /**
   * The two groups are LinearLayouts found under ids d1 and e1.
   */
  @NonNull
  public final LinearLayout groupOne;

  @NonNull
  public final LinearLayout groupTwo;

  /**
   * The four item rows are found under ids J2, K2, L2 and V2.
   */
  @NonNull
  public final ConstraintLayout itemNine;

  @NonNull
  public final ConstraintLayout itemTen;

  @NonNull
  public final ConstraintLayout itemEleven;

  @NonNull
  public final ConstraintLayout itemTwelve;

  @NonNull
  public final SkinCompatTextView versionText;

  @NonNull
  public final MyTextView descriptionText;

  /**
   * Takes all 26 views by position, and many share a type. A swapped argument still compiles and
   * silently binds the wrong view, so keep the field, parameter, lookup and argument orders
   * aligned.
   */
  private SettingsScrollBinding(@NonNull NestedScrollView root,
      @NonNull ConstraintLayout settingsItemOne, @NonNull ConstraintLayout settingsItemTwo,
      @NonNull ConstraintLayout settingsItemThree, @NonNull ConstraintLayout settingsItemFour,
      @NonNull ConstraintLayout settingsItemFive, @NonNull ConstraintLayout settingsItemSix,
      @NonNull SkinCompatImageView iconOne, @NonNull SkinCompatImageView iconTwo,
      @NonNull SkinCompatImageView iconThree, @NonNull SkinCompatImageView iconFour,
      @NonNull SkinCompatImageView iconFive, @NonNull SkinCompatImageView iconSix,
      @NonNull SkinCompatImageView iconSeven, @NonNull SkinCompatImageView iconEight,
      @NonNull SkinCompatImageView iconNine, @NonNull SkinCompatImageView iconTen,
      @NonNull SkinCompatImageView iconEleven, @NonNull LinearLayout groupOne,
      @NonNull LinearLayout groupTwo, @NonNull ConstraintLayout itemNine,
      @NonNull ConstraintLayout itemTen, @NonNull ConstraintLayout itemEleven,
      @NonNull ConstraintLayout itemTwelve, @NonNull SkinCompatTextView versionText,
      @NonNull MyTextView descriptionText) {
    this.root = root;
    this.settingsItemOne = settingsItemOne;
    this.settingsItemTwo = settingsItemTwo;
    this.settingsItemThree = settingsItemThree;
    this.settingsItemFour = settingsItemFour;
    this.settingsItemFive = settingsItemFive;
    this.settingsItemSix = settingsItemSix;
    this.iconOne = iconOne;
    this.iconTwo = iconTwo;
    this.iconThree = iconThree;
    this.iconFour = iconFour;
    this.iconFive = iconFive;
    this.iconSix = iconSix;
    this.iconSeven = iconSeven;
    this.iconEight = iconEight;
    this.iconNine = iconNine;
    this.iconTen = iconTen;
    this.iconEleven = iconEleven;
    this.groupOne = groupOne;
    this.groupTwo = groupTwo;
    this.itemNine = itemNine;
    this.itemTen = itemTen;
    this.itemEleven = itemEleven;
    this.itemTwelve = itemTwelve;
    this.versionText = versionText;
    this.descriptionText = descriptionText;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return root;
  }

  @NonNull
  public static SettingsScrollBinding bind(
      @NonNull View rootView) {
    // Breaks out to the error below as soon as a required view is missing.
    int id;
    // Lookups run in field order and stop at the first missing view. id keeps that view's id for
    // the message, and the views after it are not checked.
    missingId: {
      id = R.id.F;
      ConstraintLayout settingsItemOne = ViewBindings.findChildViewById(rootView, id);
      if (settingsItemOne == null) {
        break missingId;
      }

      id = R.id.H;
      ConstraintLayout settingsItemTwo = ViewBindings.findChildViewById(rootView, id);
      if (settingsItemTwo == null) {
        break missingId;
      }

      id = R.id.I;
      ConstraintLayout settingsItemThree = ViewBindings.findChildViewById(rootView, id);
      if (settingsItemThree == null) {
        break missingId;
      }

      id = R.id.K;
      ConstraintLayout settingsItemFour = ViewBindings.findChildViewById(rootView, id);
      if (settingsItemFour == null) {
        break missingId;
      }

      id = R.id.L;
      ConstraintLayout settingsItemFive = ViewBindings.findChildViewById(rootView, id);
      if (settingsItemFive == null) {
        break missingId;
      }

      id = R.id.N;
      ConstraintLayout settingsItemSix = ViewBindings.findChildViewById(rootView, id);
      if (settingsItemSix == null) {
        break missingId;
      }

      id = R.id.i0;
      SkinCompatImageView iconOne = ViewBindings.findChildViewById(rootView, id);
      if (iconOne == null) {
        break missingId;
      }

      id = R.id.m0;
      SkinCompatImageView iconTwo = ViewBindings.findChildViewById(rootView, id);
      if (iconTwo == null) {
        break missingId;
      }

      id = R.id.q0;
      SkinCompatImageView iconThree = ViewBindings.findChildViewById(rootView, id);
      if (iconThree == null) {
        break missingId;
      }

      id = R.id.w0;
      SkinCompatImageView iconFour = ViewBindings.findChildViewById(rootView, id);
      if (iconFour == null) {
        break missingId;
      }

      id = R.id.x0;
      SkinCompatImageView iconFive = ViewBindings.findChildViewById(rootView, id);
      if (iconFive == null) {
        break missingId;
      }

      id = R.id.E0;
      SkinCompatImageView iconSix = ViewBindings.findChildViewById(rootView, id);
      if (iconSix == null) {
        break missingId;
      }

      id = R.id.F0;
      SkinCompatImageView iconSeven = ViewBindings.findChildViewById(rootView, id);
      if (iconSeven == null) {
        break missingId;
      }

      id = R.id.H0;
      SkinCompatImageView iconEight = ViewBindings.findChildViewById(rootView, id);
      if (iconEight == null) {
        break missingId;
      }

      id = R.id.N0;
      SkinCompatImageView iconNine = ViewBindings.findChildViewById(rootView, id);
      if (iconNine == null) {
        break missingId;
      }

      id = R.id.Q0;
      SkinCompatImageView iconTen = ViewBindings.findChildViewById(rootView, id);
      if (iconTen == null) {
        break missingId;
      }

      id = R.id.T0;
      SkinCompatImageView iconEleven = ViewBindings.findChildViewById(rootView, id);
      if (iconEleven == null) {
        break missingId;
      }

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
      ConstraintLayout itemNine = ViewBindings.findChildViewById(rootView, id);
      if (itemNine == null) {
        break missingId;
      }

      id = R.id.K2;
      ConstraintLayout itemTen = ViewBindings.findChildViewById(rootView, id);
      if (itemTen == null) {
        break missingId;
      }

      id = R.id.L2;
      ConstraintLayout itemEleven = ViewBindings.findChildViewById(rootView, id);
      if (itemEleven == null) {
        break missingId;
      }

      id = R.id.V2;
      ConstraintLayout itemTwelve = ViewBindings.findChildViewById(rootView, id);
      if (itemTwelve == null) {
        break missingId;
      }

      id = R.id.L3;
      SkinCompatTextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      // The result is cast to the declared type on assignment. A view of another class under l4
      // throws ClassCastException here instead of reaching the missing-view error.
      id = R.id.l4;
      MyTextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      // The root must be a NestedScrollView, or the cast throws ClassCastException. Argument order
      // must match the constructor.
      return new SettingsScrollBinding((NestedScrollView) rootView, settingsItemOne, settingsItemTwo,
          settingsItemThree, settingsItemFour, settingsItemFive, settingsItemSix, iconOne, iconTwo,
          iconThree, iconFour, iconFive, iconSix, iconSeven, iconEight, iconNine, iconTen,
          iconEleven, groupOne, groupTwo, itemNine, itemTen, itemEleven, itemTwelve, versionText,
          descriptionText);
    }
    // Reached only through a break, so id is the first view not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * There is no one-argument overload. Callers pass a parent, which may be null when
   * attachToParent is false.
   */
  @NonNull
  public static SettingsScrollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so addView below adds the root exactly once. parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.m, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
