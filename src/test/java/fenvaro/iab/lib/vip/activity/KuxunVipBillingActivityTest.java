/*
 * Opens the VIP billing screen through its Builder, the way a calling activity would, and checks
 * its not-purchased state: the error view is shown, the other sections are hidden, the background
 * is set, and there are three feature rows. It then clicks restore to check the toast, clicks help
 * to check the dialog message, and clicks close to check that the screen finishes.
 */
package fenvaro.iab.lib.vip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fenvaro.iab.lib.vip.R;

@RunWith(RobolectricTestRunner.class)
public class KuxunVipBillingActivityTest {

    @Test
    public void notPurchasedShowsTheErrorRestoreSaysNotVipAndHelpOpensItsDialog() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // start() only records an intent on the caller, and the test builds the real activity from
        // that intent so the background set on the Builder reaches it.
        new KuxunVipBillingActivity.Builder(caller, KuxunVipBillingActivity.class).setBackground(R.drawable.e).start();
        Intent intent = shadowOf(caller).getNextStartedActivity();
        KuxunVipBillingActivity activity = Robolectric.buildActivity(KuxunVipBillingActivity.class, intent).setup().get();

        // The store state arrives from a background collector; the main looper applies it.
        View error = activity.findViewById(R.id.i);
        // Waits at most 500 rounds of 10 ms, about five seconds of real time, because the state
        // comes from another thread. Each round idles the main looper so the state it posted gets
        // applied, and the loop stops early once the error view is visible.
        for (int i = 0; i < 500 && error.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.n).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.l).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.o).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.E).getVisibility());
        // Checks that the drawable was made from the resource passed to setBackground, not just
        // that some drawable is set.
        assertEquals(R.drawable.e, shadowOf(((ImageView) activity.findViewById(R.id.r)).getDrawable()).getCreatedFromResId());
        // The default features: a title and two rows.
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.k)).getChildCount());

        activity.findViewById(R.id.f).performClick();
        // The toast is shown from a posted step, so the looper has to run before the latest toast
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.f), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.g).performClick();
        // The help dialog is the most recently created dialog, and it is checked without idling.
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertEquals(activity.getString(R.string.h), ((TextView) help.findViewById(android.R.id.message)).getText().toString());

        activity.findViewById(R.id.d).performClick();
        assertTrue(activity.isFinishing());
    }
}
