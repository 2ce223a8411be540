/*
 * Shows a view in its own window through the window manager, inside a frame that turns drags into
 * window moves. One LayoutParams holds position and size. show and dismiss add and remove the
 * frame. resize and dragging change the params and push them to the window only while it is shown,
 * so changes made earlier apply on the next show.
 */
package floating;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * A view shown above other apps through the window manager. While dragging is enabled, a finger
 * moved past the touch slop moves the window; shorter touches reach the view's children.
 */
public class FloatingWindow {

    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;
    private final DragLayout layout;
    private boolean showing;
    private boolean dragEnable = true;

    public FloatingWindow(Context context, View root, FloatingWindowConfig config) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Not focusable, so key input stays with the app behind; no layout limits, so the window
        // may sit partly off screen.
        params = new WindowManager.LayoutParams(config.width, config.height, config.type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        // Top-start gravity makes x and y offsets from the top-left corner, which is what moveBy
        // adds to.
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = config.x;
        params.y = config.y;
        layout = new DragLayout(context);
        layout.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void show() {
        if (!showing) {
            windowManager.addView(layout, params);
            showing = true;
        }
    }

    public void dismiss() {
        if (showing) {
            windowManager.removeView(layout);
            showing = false;
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public void setDragEnable(boolean dragEnable) {
        this.dragEnable = dragEnable;
    }

    public int getWindowWidth() {
        return params.width;
    }

    public void resize(int width, int height) {
        params.width = width;
        params.height = height;
        if (showing) {
            windowManager.updateViewLayout(layout, params);
        }
    }

    /**
     * The casts drop fractions: a dx of 2.7 moves the window 2 pixels, while lastX still advances
     * by 2.7.
     */
    private void moveBy(float dx, float dy) {
        params.x += (int) dx;
        params.y += (int) dy;
        if (showing) {
            windowManager.updateViewLayout(layout, params);
        }
    }

    private class DragLayout extends FrameLayout {
        private final int touchSlop;
        private float downX;
        private float downY;
        private float lastX;
        private float lastY;

        DragLayout(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // The down always passes through here, so the start and last points are set
                    // even when a child then takes the gesture.
                    downX = lastX = event.getRawX();
                    downY = lastY = event.getRawY();
                    return false;
                case MotionEvent.ACTION_MOVE:
                    // Taking the gesture once the finger is past the slop from its start point
                    // sends the children a cancel and the following moves to onTouchEvent; the
                    // first drag step then covers the whole distance from the down point.
                    return dragEnable && Math.hypot(event.getRawX() - downX, event.getRawY() - downY) > touchSlop;
                default:
                    return false;
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && dragEnable) {
                moveBy(event.getRawX() - lastX, event.getRawY() - lastY);
                lastX = event.getRawX();
                lastY = event.getRawY();
            }
            // Returning true keeps the rest of the gesture here; if no child took the down, later
            // moves come straight here and drag with no slop check.
            return true;
        }
    }
}
