/*
 * Applies system window insets as view padding and recolors the action mode bar. setInsetsListener
 * captures a view's padding, margins and layout height once, then installs an
 * OnApplyWindowInsetsListener that hands the insets and those captured values to a block. It also
 * makes sure insets are requested once the view is attached. applyInsetsPadding builds such a
 * block from four side flags, and applyPadding adds the chosen insets to the captured padding.
 * styleActionModeCloseView defers to a later message-loop turn, then turns the title, close button
 * and menu text of an ActionBarContextView white.
 */
package app.ui;

import kotlin.Unit;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.R;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionMenuView;

import functions.InsetsBlock;
import kotlin.jvm.internal.Intrinsics;

public abstract class InsetsHelper {
    
    public static final void applyInsetsPadding(final View view, final boolean oldLeft, final boolean oldTop, final boolean oldRight, final boolean oldBottom, final boolean left, final boolean top, final boolean right, final boolean bottom) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        // The listener is (re)installed only when at least one side flag changed; with identical
        // old and new flags, the view keeps whatever listener it already has.
        if (oldLeft != left || oldTop != top || oldRight != right || oldBottom != bottom) {
            setInsetsListener(view, (v, insets, padding, margins, height) -> applyPadding(left, top, right, bottom, v, insets, padding, margins, height));
        }
    }
    
    /**
     * Each side uses its inset only when its flag is set, and zero otherwise, and adds it to the
     * padding captured at install time rather than to the current padding. For example, a captured
     * top padding of 16 and a top inset of 24 give 40 on every dispatch, instead of 40, 64, 88 as
     * insets arrive again. Margins and height are not used.
     */
    private static final Unit applyPadding(final boolean left, final boolean top, final boolean right, final boolean bottom, final View view, final WindowInsets windowInsets, final WindowPadding windowPadding, final WindowMargins windowMargins, final int height) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(windowInsets, "windowInsets");
        Intrinsics.checkNotNullParameter(windowPadding, "padding");
        Intrinsics.checkNotNullParameter(windowMargins, "<unused var>");
        int systemWindowInsetLeft;
        if (left) {
            systemWindowInsetLeft = windowInsets.getSystemWindowInsetLeft();
        }
        else {
            systemWindowInsetLeft = 0;
        }
        int systemWindowInsetTop;
        if (top) {
            systemWindowInsetTop = windowInsets.getSystemWindowInsetTop();
        }
        else {
            systemWindowInsetTop = 0;
        }
        int systemWindowInsetRight;
        if (right) {
            systemWindowInsetRight = windowInsets.getSystemWindowInsetRight();
        }
        else {
            systemWindowInsetRight = 0;
        }
        int systemWindowInsetBottom;
        if (bottom) {
            systemWindowInsetBottom = windowInsets.getSystemWindowInsetBottom();
        }
        else {
            systemWindowInsetBottom = 0;
        }
        view.setPadding(windowPadding.getLeft() + systemWindowInsetLeft, windowPadding.getTop() + systemWindowInsetTop, windowPadding.getRight() + systemWindowInsetRight, windowPadding.getBottom() + systemWindowInsetBottom);
        return Unit.INSTANCE;
    }
    
    public static final void setInsetsListener(final View view, final InsetsBlock insetsBlock) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        Intrinsics.checkNotNullParameter(insetsBlock, "block");
        // These values are captured before the listener exists, so later padding set by the block
        // never becomes the base. captureMargins throws IllegalArgumentException unless the layout
        // params are MarginLayoutParams, and getLayoutHeight reads layout params directly, so the
        // view needs its layout params before this call.
        final WindowPadding capturePadding = capturePadding(view);
        final WindowMargins captureMargins = captureMargins(view);
        final int layoutHeight = getLayoutHeight(view);
        // The block's result is discarded, and the received insets are returned as they came.
        view.setOnApplyWindowInsetsListener((v, insets) -> dispatchInsets(insetsBlock, capturePadding, captureMargins, layoutHeight, v, insets));
        requestInsetsWhenAttached(view);
    }
    
    // Passes the insets to the block together with the values captured before the first layout
    private static final WindowInsets dispatchInsets(final InsetsBlock block, final WindowPadding initialPadding, final WindowMargins initialMargin, final int height, final View view, final WindowInsets insets) {
        Intrinsics.checkNotNullParameter(block, "$block");
        Intrinsics.checkNotNullParameter(initialPadding, "$initialPadding");
        Intrinsics.checkNotNullParameter(initialMargin, "$initialMargin");
        Intrinsics.checkNotNullParameter(view, "v");
        Intrinsics.checkNotNullParameter(insets, "insets");
        block.invoke(view, insets, initialPadding, initialMargin, height);
        return insets;
    }
    
    private static final int getLayoutHeight(final View view) {
        // Returns the raw height from the layout params, which can be a pixel size or a negative
        // constant such as MATCH_PARENT or WRAP_CONTENT.
        return view.getLayoutParams().height;
    }
    
    private static final WindowMargins captureMargins(final View view) {
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        ViewGroup.MarginLayoutParams marginLayoutParams;
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginLayoutParams = (ViewGroup.MarginLayoutParams)layoutParams;
        }
        else {
            marginLayoutParams = null;
        }
        if (marginLayoutParams != null) {
            return new WindowMargins(marginLayoutParams.leftMargin, marginLayoutParams.topMargin, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);
        }
        throw new IllegalArgumentException("Invalid view layout params");
    }
    
    private static final WindowPadding capturePadding(final View view) {
        return new WindowPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
    }
    
    public static final void requestInsetsWhenAttached(final View view) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        // An attached view gets an immediate request; otherwise the request waits for attachment,
        // because a detached view has no window to dispatch insets from.
        if (view.isAttachedToWindow()) {
            view.requestApplyInsets();
        }
        else {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(final View view) {
                    Intrinsics.checkNotNullParameter(view, "v");
                    // The listener removes itself before requesting, so each call to
                    // requestInsetsWhenAttached produces exactly one request, on the first attach.
                    view.removeOnAttachStateChangeListener(this);
                    view.requestApplyInsets();
                }
                
                @Override
                public void onViewDetachedFromWindow(final View view) {
                    Intrinsics.checkNotNullParameter(view, "v");
                }
            });
        }
    }
    
    public static final void styleActionModeCloseView(final ActionBarContextView view) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        // Posting moves the walk over the children to a later turn of the view's message queue,
        // instead of running it during this call.
        view.post(() -> styleActionModeChildren(view));
    }
    
    private static final void styleActionModeChildren(final ActionBarContextView actionBarContextView) {
        Intrinsics.checkNotNullParameter(actionBarContextView, "$this_styleActionModeCloseView");
        // Only direct children are walked. The title lookup applies to LinearLayout children,
        // while the close-button lookup applies to every child. Menu recoloring reaches only
        // TextView items directly inside an ActionMenuView.
        for (int childCount = actionBarContextView.getChildCount(), i = 0; i < childCount; ++i) {
            final View child = actionBarContextView.getChildAt(i);
            if (child instanceof LinearLayout) {
                // The ids come from androidx.appcompat.R, while the drawable below uses the
                // app's R by its full name.
                final TextView textView = child.findViewById(R.id.action_bar_title);
                if (textView != null) {
                    textView.setTextColor(Color.WHITE);
                }
            }
            final ImageView imageView = child.findViewById(R.id.action_mode_close_button);
            if (imageView != null) {
                // The image is set before tinting so the filter lands on the new drawable.
                imageView.setImageResource(com.fenvaro.hdvideoplayer4.R.drawable.m);
                final Drawable drawable = imageView.getDrawable();
                if (drawable != null) {
                    drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                }
            }
            if (child instanceof ActionMenuView) {
                final ActionMenuView actionMenuView = (ActionMenuView)child;
                for (int childCount2 = actionMenuView.getChildCount(), j = 0; j < childCount2; ++j) {
                    final View child2 = actionMenuView.getChildAt(j);
                    if (child2 instanceof TextView) {
                        ((TextView)child2).setTextColor(Color.WHITE);
                    }
                }
            }
        }
    }
}
