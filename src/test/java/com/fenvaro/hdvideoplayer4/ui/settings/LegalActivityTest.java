/*
 * Sets up the legal screen in one step and checks its toolbar: the title must equal R.string.legal
 * and the up arrow must be on. Selecting the home item must then finish the activity.
 */
package com.fenvaro.hdvideoplayer4.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import power.hd.videoplayer.R;

@RunWith(RobolectricTestRunner.class)
public class LegalActivityTest {

    @Test
    public void showsTitleAndUpFinishes() {
        ActivityController<LegalActivity> controller = Robolectric.buildActivity(LegalActivity.class).setup();
        LegalActivity activity = controller.get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.legal), toolbar.getTitle().toString());
        // DISPLAY_HOME_AS_UP is a single bit in the display options mask, so it is masked out
        // rather than compared with the whole value.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // Calling onOptionsItemSelected directly with the android.R.id.home id tests the up
        // handling without inflating a real menu.
        MenuItem home = new RoboMenuItem(android.R.id.home);
        activity.onOptionsItemSelected(home);
        assertTrue(activity.isFinishing());
    }
}
