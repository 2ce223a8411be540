package functions;

import android.view.View;
import android.view.WindowInsets;

import app.ui.WindowMargins;
import app.ui.WindowPadding;
import kotlin.Unit;
import kotlin.jvm.functions.Function5;

/**
 * What InsetsHelper.setInsetsListener runs on each insets dispatch: the view, the insets, and the
 * padding, margins and height the view had when the listener was set.
 */
public interface InsetsBlock extends Function5<View, WindowInsets, WindowPadding, WindowMargins, Integer, Unit> {
}
