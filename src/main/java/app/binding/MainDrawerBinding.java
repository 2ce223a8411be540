/*
 * Binds the drawer-based layout e: inflate inflates it and bind looks up twelve ids beneath the
 * root in a fixed order. If any of them is absent, bind throws NullPointerException naming the
 * first. Two of the found views are passed on to ToolbarBinding.bind and ButtonRowBinding.bind,
 * and the returned bindings, not the raw views, are stored as navHeader and navContent. The root
 * DrawerLayout needs no lookup and is stored twice, as root and as drawerLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager2.widget.ViewPager2;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvaro.hdvideoplayer4.R;
import com.fenvaro.hdvideoplayer4.ui.widget.NoScrollTabLayout;
import com.google.android.material.navigation.NavigationView;

import skin.support.widget.SkinCompatButton;

public final class MainDrawerBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout root;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final SkinCompatButton compactButton;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final ConstraintLayout infoLayout;

  @NonNull
  public final View dividerView;

  @NonNull
  public final CoordinatorLayout appBarCoordinator;

  /**
   * Same object as root: bind fills both from the cast rootView.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FrameLayout fragmentContainer;

  /**
   * Binding returned for the view found under id b1, not the view itself.
   */
  @NonNull
  public final ToolbarBinding navHeader;

  @NonNull
  public final NavigationView navigationView;

  /**
   * Binding returned for the view found under id G1, not the view itself.
   */
  @NonNull
  public final ButtonRowBinding navContent;

  @NonNull
  public final NoScrollTabLayout tabLayout;

  @NonNull
  public final ViewPager2 viewPager;

  private MainDrawerBinding(@NonNull DrawerLayout root, @NonNull FrameLayout contentFrame,
      @NonNull SkinCompatButton compactButton, @NonNull AppCompatTextView titleText,
      @NonNull ConstraintLayout infoLayout, @NonNull View dividerView,
      @NonNull CoordinatorLayout appBarCoordinator, @NonNull DrawerLayout drawerLayout,
      @NonNull FrameLayout fragmentContainer, @NonNull ToolbarBinding navHeader,
      @NonNull NavigationView navigationView, @NonNull ButtonRowBinding navContent,
      @NonNull NoScrollTabLayout tabLayout, @NonNull ViewPager2 viewPager) {
    this.root = root;
    this.contentFrame = contentFrame;
    this.compactButton = compactButton;
    this.titleText = titleText;
    this.infoLayout = infoLayout;
    this.dividerView = dividerView;
    this.appBarCoordinator = appBarCoordinator;
    this.drawerLayout = drawerLayout;
    this.fragmentContainer = fragmentContainer;
    this.navHeader = navHeader;
    this.navigationView = navigationView;
    this.navContent = navContent;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return root;
  }

  @NonNull
  public static MainDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no container layout params and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the root, while attachment is left
    // to addView below. When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.e, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainDrawerBinding bind(@NonNull View rootView) {
    // Breaks out to the error below as soon as a required view is missing.
    int id;
    // Each step stores its id before the lookup, so after a break id names exactly the view that
    // was not found. Only the first missing view in this order is reported.
    missingId: {
      id = R.id.o;
      // The generic result type is inferred from the variable, so a view of another class under
      // this id throws ClassCastException here instead of reaching the error below.
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = R.id.q;
      SkinCompatButton compactButton = ViewBindings.findChildViewById(rootView, id);
      if (compactButton == null) {
        break missingId;
      }

      id = R.id.r;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.s;
      ConstraintLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      id = R.id.A;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.Q;
      CoordinatorLayout appBarCoordinator = ViewBindings.findChildViewById(rootView, id);
      if (appBarCoordinator == null) {
        break missingId;
      }

      // The root itself is the drawer. This cast throws ClassCastException if the inflated root is
      // not a DrawerLayout.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.b0;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.b1;
      View navHeader = ViewBindings.findChildViewById(rootView, id);
      if (navHeader == null) {
        break missingId;
      }
      // The found view is handed to ToolbarBinding.bind, and the returned binding is what the
      // constructor receives.
      ToolbarBinding binding_navHeader = ToolbarBinding.bind(navHeader);

      id = R.id.C1;
      NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

      id = R.id.G1;
      View navContent = ViewBindings.findChildViewById(rootView, id);
      if (navContent == null) {
        break missingId;
      }
      // Same pattern as navHeader: ButtonRowBinding.bind gets the view found under G1, and its
      // binding is stored.
      ButtonRowBinding binding_navContent = ButtonRowBinding.bind(navContent);

      id = R.id.p3;
      NoScrollTabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.q4;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new MainDrawerBinding((DrawerLayout) rootView, contentFrame, compactButton, titleText,
          infoLayout, dividerView, appBarCoordinator, drawerLayout, fragmentContainer,
          binding_navHeader, navigationView, binding_navContent, tabLayout, viewPager);
    }
    // getResourceName turns the integer id into its package:type/name form, so the message shows
    // the id as written in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
