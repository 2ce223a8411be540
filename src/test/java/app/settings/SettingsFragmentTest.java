/*
 * Drives the home screen's settings destination under Robolectric. setUp lists two videos,
 * navigates to settings and takes the settings fragment from the nav host; each test then clicks a
 * row and checks the dialog, stored preference or started activity that follows. tap() clicks a
 * row, runs the main looper and pops the next started activity, so each call sees only the intent
 * its own click produced. startHomeOverTwoVideos and listed are public static, so other screen
 * tests can reuse them. tearDown resets the store and player singletons between tests.
 */
package app.settings;

import static app.videostore.TestMedia.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.hdvideoplayer4.R;
import com.fenvaro.hdvideoplayer4.TestScreens;
import com.fenvaro.hdvideoplayer4.ui.activity.MainActivity;
import com.fenvaro.hdvideoplayer4.ui.play.VideoPlayActivity;
import com.fenvaro.hdvideoplayer4.ui.privacy.PrivateVideosActivity;
import com.fenvaro.hdvideoplayer4.ui.theme.ThemeActivity;
import com.google.android.material.textfield.TextInputLayout;

import app.player.PlayerManager;
import app.videostore.TestMedia;
import entity.VideoEntity;
import fenvaro.iab.lib.vip.activity.KuxunVipBillingActivity;
import net.fenvaro.android.xmlparser.feedback.FeedbackActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The home screen's settings destination (#10 job 1): each row does what it says. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private static final long MB = 1024 * 1024;
    private Application app;
    private MainActivity home;
    private SettingsFragment settings;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Settings is reached from a home screen that has already listed both videos, so the scan
        // is done before any row is clicked.
        home = startHomeOverTwoVideos(app);
        Navigation.findNavController(home, R.id.fragment_main).navigate(R.id.fragment_settings);
        // Running the main looper lets the navigation commit; without it the primary navigation
        // fragment below could still be the previous destination.
        TestScreens.idle();
        NavHostFragment host = (NavHostFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_main);
        // The nav host's primary navigation fragment is the destination now shown, here the
        // settings fragment.
        settings = (SettingsFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @After
    public void tearDown() throws Exception {
        // Clears the store's database, its singletons and the player, so the next test's scan
        // starts empty instead of reusing this test's rows.
        TestMedia.reset(app);
    }

    /** Starts the home screen, storage granted, once it lists a 30 MB and a 1 MB video. */
    public static MainActivity startHomeOverTwoVideos(Application app) throws Exception {
        TestMedia media = new TestMedia();
        media.video("Movies/big.mp4", 30 * MB);
        media.video("Movies/small.mp4", MB);
        // Both storage permissions are granted up front, so the home screen scans instead of
        // asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity home = TestScreens.startHome(app);
        // Polls the main looper until the adapter reports two items; waitFor fails with "timed
        // out" after 3000 tries about 10 ms apart.
        waitFor(() -> listed(home) == 2);
        return home;
    }

    public static int listed(MainActivity home) {
        RecyclerView list = home.findViewById(R.id.rv_video);
        // Gives -1 while the list view or its adapter is missing, so a wait for a count cannot
        // pass early on a screen that has not bound its list yet.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private String tap(int row) {
        settings.requireView().findViewById(row).performClick();
        TestScreens.idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        // getNextStartedActivity consumes the intent; null means the click started no activity,
        // for example because it opened a dialog instead.
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void networkStreamRefusesABadUrlAndPlaysAGoodOneNamedAfterItsLastPart() {
        assertFalse(TestScreens.optionsMenu(home).findItem(R.id.menu_view).isVisible());
        assertNull(tap(R.id.I));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText url = dialog.findViewById(R.id.url_edit_text);
        TextInputLayout layout = dialog.findViewById(R.id.url_input_layout);
        // The field starts with only the scheme, which is refused: the error appears on the input
        // layout, the dialog stays open and no activity starts.
        assertEquals("https://", url.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.invalid_url), layout.getError().toString());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Surrounding spaces are trimmed before use, as the stored path shows, and the display
        // name is the URL's last path segment, "v.mp4".
        url.setText(" https://a.com/v.mp4 ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(VideoPlayActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        VideoEntity stream = (VideoEntity) PlayerManager.getInstance().getPlaylist().get(0);
        assertEquals("https://a.com/v.mp4", stream.getPath());
        assertEquals("v.mp4", stream.getDisplayName());
        assertEquals("network_stream", PlayerManager.getInstance().getTitle());
        assertTrue(PlayerManager.getInstance().isNetworkStream());
    }

    @Test
    public void videoSizeShowsTheStoredChoiceStoresTheNewOneAndRescans() {
        // A stored "10" shows as checked position 2; clicking position 3 and confirming stores
        // "20".
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("list_preference_video_size", "10").commit();
        tap(R.id.N);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, dialog.getListView().getCheckedItemPosition());
        ListView sizes = dialog.getListView();
        // performItemClick needs a view for the row, so one is taken from the adapter; both the
        // position and the id are 3.
        sizes.performItemClick(sizes.getAdapter().getView(3, null, sizes), 3, 3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestScreens.idle();
        assertEquals("20", PreferenceManager.getDefaultSharedPreferences(app).getString("list_preference_video_size", null));

        // Back on the home list, the rescan with the new minimum leaves one video: with "20"
        // stored, the 30 MB file stays and the 1 MB file drops out.
        Navigation.findNavController(home, R.id.fragment_main).popBackStack();
        waitFor(() -> listed(home) == 1);
    }

    @Test
    public void feedbackIsMailedToTheAppsContactAddress() {
        settings.requireView().findViewById(R.id.H).performClick();
        TestScreens.idle();
        // The feedback screen is built from the intent the click started and taken through
        // setup(), so its layout exists before it is searched.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The form is the first child of the content view; its first child is the text field and
        // its second child is the one clicked to send.
        ViewGroup form = (ViewGroup) ((ViewGroup) feedback.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("No sound");
        form.getChildAt(1).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        // The mail goes out as a mailto intent, with the typed text carried in EXTRA_TEXT.
        assertEquals("mailto:contact@videoplayer.example", mail.getDataString());
        assertEquals("No sound", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rowsOpenThemePrivateVideosAndVipScreens() {
        // Each tap pops its own started intent, so the three checks never see each other's starts.
        assertEquals(ThemeActivity.class.getName(), tap(R.id.L));
        assertEquals(PrivateVideosActivity.class.getName(), tap(R.id.J2));
        assertEquals(KuxunVipBillingActivity.class.getName(), tap(R.id.V2));
    }
}
