/*
 * Drives the private videos screen under Robolectric by typing a four-digit code on its PIN pad
 * and then draining the main looper. It then checks three things: that the code was stored under
 * "pin_code", that the container R.id.Z0 holds a VideoListFragment, and that view R.id.S becomes
 * visible. Teardown resets the TestMedia state shared with other tests.
 */
package com.fenvaro.hdvideoplayer4.ui.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.fenvaro.hdvideoplayer4.R;
import com.fenvaro.pinview.pin.PinLockView;
import com.fenvaro.pinview.pin.TestPin;

import app.ui.PrefsStore;
import app.videolist.VideoListFragment;
import app.videostore.TestMedia;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The private videos screen starts behind its PIN screen; a new PIN opens the (empty) private list. */
@RunWith(RobolectricTestRunner.class)
public class PrivateVideosActivityTest {

    @After
    public void tearDown() throws Exception {
        // Runs after every test, whether it passes or fails, so media state from one test never
        // reaches the next.
        TestMedia.reset(RuntimeEnvironment.getApplication());
    }

    @Test
    public void startsOnThePinScreenAndANewPinOpensThePrivateList() {
        PrivateVideosActivity activity = Robolectric.setupActivity(PrivateVideosActivity.class);
        TestPin.enter((PinLockView) activity.findViewById(R.id.hd_pin_pad), "1234");
        // Entering the PIN queues work on the main looper, so the looper is drained before the
        // stored PIN and the swapped fragment can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1234", PrefsStore.getObject(activity, "pin_code", ""));
        Fragment content = activity.getSupportFragmentManager().findFragmentById(R.id.Z0);
        assertTrue(content instanceof VideoListFragment);
        // Visibility of R.id.S is checked only through TestMedia.waitFor, because it may change
        // after the looper has already been drained.
        TestMedia.waitFor(() -> activity.findViewById(R.id.S).getVisibility() == View.VISIBLE);
    }
}
