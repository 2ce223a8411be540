/*
 * Tests the seven-colour theme picker as a full screen and as a ThemeFragment dialog. setUp saves
 * "pink" under "tm" before building the activity, so the fifth row starts marked. Each tap is
 * checked through several shared stores: the saved "tm" value, the SkinPreference skin name, the
 * window bar colours, and values posted to LiveDataBus, which the home screen also follows.
 * Teardown clears the media state and posts R.color.e back to "theme_change", because the bus is
 * reached through a static get() and would otherwise carry the last colour into later tests.
 */
package com.fenvaro.hdvideoplayer4.ui.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.hdvideoplayer4.R;
import com.fenvaro.hdvideoplayer4.TestScreens;
import com.fenvaro.hdvideoplayer4.ui.activity.MainActivity;

import app.ui.PrefsStore;
import app.videostore.TestMedia;
import bus.LiveDataBus;
import skin.support.utils.SkinPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The theme picker, as a screen and as a dialog (#10 job 4). */
@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {
    /**
     * Application context used for preferences, colours and starting the home screen.
     */
    private Application app;
    /**
     * Picker built fresh in setUp for each test, after "tm" has been saved.
     */
    private ThemeActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Must happen before the activity is built, because the picker reads the saved theme when
        // it first lays out its rows.
        PrefsStore.putObject(app, "tm", "pink");
        activity = Robolectric.buildActivity(ThemeActivity.class, new Intent(app, ThemeActivity.class)).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        TestMedia.reset(app);
        LiveDataBus.get().with("theme_change", Integer.class).setValue(R.color.e);
    }

    private static View check(RecyclerView list, int position) {
        // Returns the R.id.M0 view inside the row at that position; the tests read its visibility
        // as the row's selected mark.
        return TestScreens.row(list, position).findViewById(R.id.M0);
    }

    @Test
    public void listsSevenColoursWithTheSavedOneMarkedAndATapRethemesTheBarsAndTheHomeScreen() {
        // Home is started before any tap, so the test can later check that a theme change reaches
        // an activity that is already open.
        MainActivity home = TestScreens.startHome(app);
        RecyclerView list = activity.findViewById(R.id.a3);
        assertEquals(7, list.getAdapter().getItemCount());
        for (int i = 0; i < 7; i++) {
            // Only index 4, the saved "pink" row, is VISIBLE; the other six rows are GONE.
            assertEquals(i == 4 ? View.VISIBLE : View.GONE, check(list, i).getVisibility());
        }

        TestScreens.row(list, 2).performClick();
        // Idle before asserting, because the new theme reaches the home screen through queued
        // work.
        TestScreens.idle();
        int green = app.getColor(R.color.greenPrimary);
        assertEquals("green", PrefsStore.getObject(app, "tm", ""));
        assertEquals("green", SkinPreference.getInstance().getSkinName());
        assertEquals(View.VISIBLE, check(list, 2).getVisibility());
        assertEquals(View.GONE, check(list, 4).getVisibility());
        assertEquals(green, activity.getWindow().getStatusBarColor());
        assertEquals(green, activity.getWindow().getNavigationBarColor());
        // Tapping row 2 posts R.color.h on "theme_change" and false on "is_night_mode".
        assertEquals(R.color.h, (int) LiveDataBus.get().with("theme_change", Integer.class).getValue());
        assertFalse(LiveDataBus.get().with("is_night_mode", Boolean.class).getValue());
        assertEquals(green, home.getWindow().getNavigationBarColor());

        // Row 0 clears the skin name to "" and returns the status bar to R.color.e, with no idle
        // needed in between.
        TestScreens.row(list, 0).performClick();
        assertEquals("", SkinPreference.getInstance().getSkinName());
        assertEquals(app.getColor(R.color.e), activity.getWindow().getStatusBarColor());
    }

    @Test
    public void backAndDoneReturnToTheHomeScreen() {
        // Back does not just close the screen; it starts MainActivity and finishes.
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A second instance, built without an explicit intent, checks that the toolbar's R.id.e
        // action ends the same way as back.
        ThemeActivity again = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        ((Toolbar) again.findViewById(R.id.s3)).getMenu().performIdentifierAction(R.id.e, 0);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void dialogFormListsTheColoursAndATapLoadsThatSkin() {
        // The same picker shown as a dialog inside the already-built activity, under
        // ThemeFragment.TAG.
        ThemeFragment dialog = new ThemeFragment();
        dialog.show(activity.getSupportFragmentManager(), ThemeFragment.TAG);
        TestScreens.idle();
        RecyclerView list = dialog.requireView().findViewById(R.id.a3);
        assertEquals(7, list.getAdapter().getItemCount());
        // The dialog also reads "tm", so the "pink" row is still the one marked.
        assertEquals(View.VISIBLE, check(list, 4).getVisibility());

        // Row 1 loads "blue", posts R.color.b, and colours the dialog's own window with
        // R.color.f_blue.
        TestScreens.row(list, 1).performClick();
        assertEquals("blue", SkinPreference.getInstance().getSkinName());
        assertEquals(R.color.b, (int) LiveDataBus.get().with("theme_change", Integer.class).getValue());
        assertEquals(app.getColor(R.color.f_blue), dialog.getDialog().getWindow().getStatusBarColor());

        Toolbar bar = dialog.requireView().findViewById(R.id.s3);
        // The toolbar's navigation button has no id, so each ImageButton child is clicked to find
        // it.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        TestScreens.idle();
        // Closing the dialog removes it from the fragment manager, so looking it up by its tag
        // returns null.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ThemeFragment.TAG));
    }
}
