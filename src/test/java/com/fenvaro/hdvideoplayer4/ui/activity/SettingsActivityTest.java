/*
 * Drives the settings list end to end under Robolectric: each test starts the home screen over two
 * videos, taps the drawer's settings entry, and builds SettingsActivity from the intent the home
 * screen started for a result. Tests then act on the SettingsFragment's preferences and check
 * stored values, the activity's result code, started intents, toasts and bus values. RESULT_OK
 * handed back to the home screen makes it rescan, so tests that change what is scanned feed that
 * result back and wait for the listed count. Teardown destroys the screen and idles past the
 * purchase stream's stop delay before resetting the test media.
 */
package com.fenvaro.hdvideoplayer4.ui.activity;

import static app.videostore.TestMedia.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.fenvaro.hdvideoplayer4.TestScreens;
import com.fenvaro.hdvideoplayer4.ui.fragment.SettingsFragment;
import com.fenvaro.hdvideoplayer4.ui.settings.LegalActivity;
import com.google.android.material.navigation.NavigationView;

import app.settings.SettingsFragmentTest;
import app.ui.PrefsStore;
import app.videostore.TestMedia;
import bus.LiveDataBus;

import java.time.Duration;

import net.fenvaro.android.xmlparser.PrivacyActivity;
import power.hd.videoplayer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import skin.support.utils.SkinPreference;

/**
 * The old settings list in SettingsActivity, opened from the home screen's drawer, the
 * legal page it leads to, and its video formats, theme colour and privacy policy.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private Application app;
    private MainActivity home;
    /**
     * The home screen's start-for-result record; its intent builds every SettingsActivity in a
     * test, and its request code must match the one routed back with receiveResult.
     */
    private ShadowActivity.IntentForResult opened;
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity activity;
    /**
     * Looked up by SettingsFragment.TAG right after setup, so the fragment must already be
     * attached when setup() returns.
     */
    private SettingsFragment settings;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        home = SettingsFragmentTest.startHomeOverTwoVideos(app);
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        opened = shadowOf(home).getNextStartedActivityForResult();
        // setup() runs create, start and resume, so the fragment and its preferences exist before
        // any test reads them.
        controller = Robolectric.buildActivity(SettingsActivity.class, opened.intent).setup();
        activity = controller.get();
        settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag(SettingsFragment.TAG);
    }

    @After
    public void tearDown() throws Exception {
        // Ends the list's purchase listener with its screen; the purchases' LiveData stops collecting
        // 5 s after its last observer left, which must happen before the next test.
        controller.destroy();
        // Six seconds of looper time runs one second past the five second delay, so the delayed
        // stop has happened before the media is reset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        TestMedia.reset(app);
    }

    /**
     * Clicks the preference with that key, idles so posted work runs, and returns the next
     * activity the application started, or null if none; an unknown key makes findPreference
     * return null and performClick throw.
     */
    private Intent click(String key) {
        settings.findPreference(key).performClick();
        TestScreens.idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void orientationAndSizeAreStoredAndASizeChangeMakesTheHomeScreenRescan() {
        assertEquals(17, opened.requestCode);
        assertEquals(app.getString(R.string.screen_orientation_auto), settings.orientationPreference.getSummary().toString());
        // callChangeListener runs the preference's listener with "2" directly, with no dialog, so
        // the summary and stored value change at once.
        settings.orientationPreference.callChangeListener("2");
        assertEquals(app.getString(R.string.screen_orientation_landscape), settings.orientationPreference.getSummary().toString());
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(app).getString("list_preference_screen_orientation", null));
        // An orientation change alone leaves the result CANCELED, so the home screen has no reason
        // to rescan.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        settings.videoSizePreference.callChangeListener("5");
        assertEquals("5", PreferenceManager.getDefaultSharedPreferences(app).getString("list_preference_video_size", null));
        // A size change sets RESULT_OK, the result the home screen rescans on.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        shadowOf(home).receiveResult(opened.intent, Activity.RESULT_OK, null);
        // After the rescan the home screen lists one video, against the two it started with.
        waitFor(() -> SettingsFragmentTest.listed(home) == 1);
    }

    @Test
    public void videoFormatsShowAllWhileUnsetAndTheRescanListsOnlyTheTickedOnes() throws Exception {
        // The device now holds an .mp4 and an .mkv video.
        TestMedia media = new TestMedia();
        media.video("Movies/small.mp4", 1024 * 1024);
        media.video("Movies/clip.mkv", 1024 * 1024);
        // The format dialog is an AlertDialog whose multi-choice list is read through getListView.
        settings.videoFormatPreference.performClick();
        TestScreens.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView formats = dialog.getListView();
        // Every format is ticked while unset; all but .mkv are unticked.
        for (int i = 0; i < 9; i++) {
            // getView builds a row so performItemClick has a view to pass along with the position.
            View row = formats.getAdapter().getView(i, null, formats);
            assertTrue(formats.isItemChecked(i));
            if (i != 3) {
                formats.performItemClick(row, i, i);
            }
        }
        // Only the positive button stores the ticked set and sets RESULT_OK.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestScreens.idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        shadowOf(home).receiveResult(opened.intent, Activity.RESULT_OK, null);
        // Of the videos on the device only clip.mkv has the ticked format, so one is listed.
        waitFor(() -> SettingsFragmentTest.listed(home) == 1);
    }

    @Test
    public void themeColourPickIsStoredSkinnedAndToldAndStaysAfterNightModeAndReopening() {
        settings.colorThemePreference.performClick();
        TestScreens.idle();
        ListView colours = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Row 2 is green. The preference keeps the colour int from getColor, while the bus and
        // PrefsStore keep the resource id R.color.greenPrimary; the asserts check both forms.
        colours.performItemClick(colours.getAdapter().getView(2, null, colours), 2, 2);
        assertEquals(app.getColor(R.color.greenPrimary), settings.colorThemePreference.getValue());
        assertEquals("skin_green.skin", SkinPreference.getInstance().getSkinName());
        assertEquals(R.color.greenPrimary, (int) LiveDataBus.get().with("theme_change", Integer.class).getValue());
        assertEquals(R.color.greenPrimary, (int) PrefsStore.getObject(app, "theme_color_primary", 0));

        NavigationView drawer = home.findViewById(R.id.navigation_view);
        // Toggling night mode twice returns to day mode, and the green skin must survive the round
        // trip.
        drawer.getMenu().performIdentifierAction(R.id.nav_night_mode, 0);
        drawer.getMenu().performIdentifierAction(R.id.nav_night_mode, 0);
        assertEquals("skin_green.skin", SkinPreference.getInstance().getSkinName());
        // A second SettingsActivity from the same intent reads the stored colour back into its
        // preference.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class, opened.intent).setup().get();
        assertEquals(app.getColor(R.color.greenPrimary), ((SettingsFragment) again.getSupportFragmentManager()
                .findFragmentByTag(SettingsFragment.TAG)).colorThemePreference.getValue());
    }

    @Test
    public void privacyPolicyRowShowsTheAppsPolicy() {
        // The WebView is taken as the first child of the content view, so PrivacyActivity must set
        // it as its only root.
        PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class, click("preference_privacy_policy")).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // getLastLoadedUrl records what the WebView was told to load; nothing is fetched.
        assertEquals("https://apps.example/privacy-policy", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void privacyLegalRateAndRestoreDoWhatTheySay() {
        // Each click consumes the next started intent, so the checks follow the order of clicks.
        assertEquals(PrivacyActivity.class.getName(), click("preference_privacy_policy").getComponent().getClassName());

        Intent legal = click("preference_legal");
        LegalActivity page = Robolectric.buildActivity(LegalActivity.class, legal).setup().get();
        assertEquals(app.getString(R.string.legal), ((Toolbar) page.findViewById(R.id.toolbar)).getTitle().toString());

        Intent rate = click("preference_rate_for_us");
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), rate.getDataString());

        // The restore row starts no activity; it shows a restoring toast and then, with nothing
        // bought, a not purchased toast and false on is_purchased.
        click("preference_restore_purchase");
        assertTrue(ShadowToast.showedToast(app.getString(R.string.purchases_restoring)));
        assertEquals(app.getString(R.string.purchases_not_purchased), ShadowToast.getTextOfLatestToast());
        assertFalse(LiveDataBus.get().with("is_purchased", Boolean.class).getValue());
    }
}
