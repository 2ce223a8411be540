/*
 * Follows the device's physical angle through an OrientationEventListener and requests a fixed
 * orientation on the activity when the angle enters one of four bands. The autoRotate flag, read
 * and written by the listener through the static helpers and open to callers through a getter and
 * setter, records which side was last applied, so a band triggers one request until the opposite
 * state is reached. The listener reports only while startListening has enabled it and
 * stopListening has not disabled it.
 */
package app.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

public class OrientationLocker {
    private Activity activity;
    private OrientationEventListener orientationListener;
    private boolean autoRotate = true;

    public OrientationLocker(Activity activity) {
        this.activity = activity;
        this.orientationListener = new OrientationEventListener(activity) {
            // Requests a new orientation when the sensor angle enters one of these ranges,
            // switching only between portrait-like and landscape-like states
            @Override
            public void onOrientationChanged(int orientation) {
                // Angles are OrientationEventListener degrees: 90 gives reverse landscape, 270
                // landscape, 180 full sensor and near 0 portrait, while angles in the gaps such as
                // 45 or 130 change nothing.
                if (orientation >= 70 && orientation <= 110) {
                    if (getAutoRotateState(OrientationLocker.this)) {
                        // From here on the flag means the screen is landscape-like.
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        OrientationLocker.setAutoRotateState(OrientationLocker.this, false);
                    }
                } else if (orientation > 160 && orientation <= 200) {
                    if (!getAutoRotateState(OrientationLocker.this)) {
                        // The upside-down band requests full sensor, not a fixed portrait.
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                        OrientationLocker.setAutoRotateState(OrientationLocker.this, true);
                    }
                } else if (orientation > 250 && orientation <= 290) {
                    if (getAutoRotateState(OrientationLocker.this)) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        OrientationLocker.setAutoRotateState(OrientationLocker.this, false);
                    }
                } else if ((orientation >= 340 && orientation <= 360 || orientation >= 0 && orientation < 20) && !getAutoRotateState(OrientationLocker.this)) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    OrientationLocker.setAutoRotateState(OrientationLocker.this, true);
                }

            }
        };
    }

    static boolean getAutoRotateState(OrientationLocker locker) {
        return locker.autoRotate;
    }

    static void setAutoRotateState(OrientationLocker locker, boolean autoRotate) {
        locker.autoRotate = autoRotate;
    }

    public void stopListening() {
        this.orientationListener.disable();
    }

    public void startListening() {
        this.orientationListener.enable();
    }

    public boolean isAutoRotate() {
        return this.autoRotate;
    }

    /**
     * Setting the flag by hand changes which band the listener reacts to next; for example, false
     * makes the next portrait band request portrait.
     */
    public void setAutoRotate(boolean autoRotate) {
        this.autoRotate = autoRotate;
    }
}
