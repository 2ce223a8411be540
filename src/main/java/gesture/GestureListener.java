package gesture;

import android.view.MotionEvent;

/**
 * A cover that takes the touch gestures made on the player's container.
 */
public interface GestureListener {
    void onDown(MotionEvent e);

    void onSingleTapConfirmed(MotionEvent e);

    void onDoubleTap(MotionEvent e);

    void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
}
