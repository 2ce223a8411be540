package listener;

import gesture.GestureListener;

/**
 * A gesture cover that is also told when the finger leaves the screen.
 */
public interface TouchGestureListener extends GestureListener {
    void onEndGesture();
}
