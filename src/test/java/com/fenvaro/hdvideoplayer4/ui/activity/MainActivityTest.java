/*
 * Drives MainActivity under Robolectric through its launcher start, its storage-permission prompt,
 * its media scan and its navigation-drawer actions, and checks the results through views, started
 * Intents, toasts, dialogs and the PlayerManager singleton. setUp writes two videos through
 * TestMedia and turns off floating and background playback on that singleton, and tearDown
 * releases the player and resets TestMedia. Each test calls start or startGranted first, because
 * activity is only assigned there and every view helper reads it. Work that runs off the main
 * thread, such as scanning and saving watch times, is awaited with waitFor and not asserted at
 * once.
 */
package com.fenvaro.hdvideoplayer4.ui.activity;

import static app.videostore.TestMedia.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvaro.hdvideoplayer4.TestScreens;
import com.fenvaro.hdvideoplayer4.app.VideoApplication;
import com.fenvaro.hdvideoplayer4.ui.play.VideoPlayActivity;
import com.fenvaro.iab.ui.PurchasesActivity;
import com.fenvaro.videostorecompat.db.VideoStoreDatabase;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;

import app.AppContextHolder;
import app.player.PlayerManager;
import app.ui.PrefsStore;
import app.videostore.TestMedia;
import entity.VideoEntity;
import playerkit.PlayerRegistry;
import power.hd.videoplayer.R;
import skin.support.SkinCompatManager;
import skin.support.utils.SkinPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/**
 * The home screen started by the launcher Intent with the manifest's application, after the test wrote
 * video files and listed them in its media store: the start with the storage permission and
 * the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Both storage permissions are granted together, and each onRequestPermissionsResult call
     * passes this same array so that its grant results line up with it index by index.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * One mebibyte is 1,048,576 bytes, so alpha is written as 2,097,152 bytes and beta as
     * 1,048,576 bytes.
     */
    private static final long MB = 1024 * 1024;
    private Application app;
    private TestMedia media;
    /**
     * This is null until start runs, and every view helper below dereferences it.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        media = new TestMedia();
        // The two videos sit in different folders, and the granted tests expect exactly these two
        // rows after the first scan.
        media.video("Movies/Trip/alpha.mp4", 2 * MB);
        media.video("Movies/Home/beta.mp4", MB);
        // PlayerManager is one instance shared by the whole process. A floating-window or
        // background flag left on by another test would change what tapping a row or pressing back
        // does here.
        PlayerManager.getInstance().setInFloatingWindow(false);
        PlayerManager.getInstance().setBackgroundPlayback(false);
    }

    @After
    public void tearDown() throws Exception {
        // Because this is @After, it runs even when a test fails, so neither the player nor the
        // files written in setUp carry over into the next test.
        TestMedia.releasePlayer();
        TestMedia.reset(app);
    }

    private void start() {
        // The Intent is the ACTION_MAIN plus CATEGORY_LAUNCHER pair that a launcher sends, with
        // the class set explicitly. setup() takes the activity through create, start and resume,
        // and makes it visible.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, MainActivity.class.getName())).setup().get();
    }

    private void startGranted() {
        // The permissions are granted before the activity starts, so it finds storage already
        // allowed. The wait then holds until the adapter reports both setUp videos.
        shadowOf(app).grantPermissions(STORAGE);
        start();
        waitFor(() -> listed() == 2);
    }

    private int listed() {
        RecyclerView list = activity.findViewById(R.id.rv_video);
        // This returns -1 when the list view or its adapter does not exist yet, so the callers
        // comparing against 2 or 3 just keep polling and never hit a NullPointerException.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private SwipeRefreshLayout refresh() {
        return activity.findViewById(R.id.refresh_layout);
    }

    private Menu drawer() {
        return ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
    }

    private void tapDrawer(int id) {
        // performIdentifierAction fires the item's listener the way a tap does. The main looper is
        // then idled so that posted work, such as a toast, a dialog or a started activity, is in
        // place before the caller asserts.
        drawer().performIdentifierAction(id, 0);
        idle();
    }

    /** Waits for the player's own thread to store the video left, as it does before last play is tapped. */
    private void savedSince(VideoEntity video, long time) {
        // This polls the video table until this video's row has a last_watch_time at or after the
        // given time. The caller takes that time before pressing back, so a value stored by an
        // earlier play cannot satisfy it. try-with-resources closes the cursor on every poll.
        waitFor(() -> {
            try (Cursor row = VideoStoreDatabase.getInstance(app).getOpenHelper().getReadableDatabase()
                    .query("SELECT last_watch_time FROM video WHERE video_id = ?", new Object[]{video.getId()})) {
                return row.moveToFirst() && row.getLong(0) >= time;
            }
        });
    }

    private static void idle() {
        // This runs every task that is due on the paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startSetsUpTheAppAsksForStorageAndScansOnceGranted() {
        // The manifest's application class is in use, and its setup ran before any activity
        // existed: the default player is 1, the context holder holds this app, and the skin
        // manager exists.
        assertTrue(app instanceof VideoApplication);
        assertEquals(1, PlayerRegistry.getDefaultPlayer());
        assertSame(app, AppContextHolder.getContext());
        assertTrue(SkinCompatManager.getInstance() != null);

        start();
        // Without the grant, starting asks for storage with request code 1. Nothing is listed yet,
        // and the refresh spinner shows while the activity waits.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertTrue(listed() <= 0);
        assertTrue(refresh().isRefreshing());

        shadowOf(app).grantPermissions(STORAGE);
        // Robolectric does not deliver the result by itself, so the test grants the permissions
        // and then calls the callback with the same request code 1.
        activity.onRequestPermissionsResult(1, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Success means both videos are listed and the spinner has stopped.
        waitFor(() -> listed() == 2 && !refresh().isRefreshing());
    }

    @Test
    public void deniedShowsTheSnackbarThatLeadsToTheAppSettings() {
        start();
        // When both permissions are denied, the spinner stops and a Snackbar shows no_permission.
        // Its action starts this package's details page in the system settings for a result, with
        // request code 16.
        activity.onRequestPermissionsResult(1, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
        assertFalse(refresh().isRefreshing());
        TextView action = activity.findViewById(com.google.android.material.R.id.snackbar_action);
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.no_permission), text.getText().toString());
        action.performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(16, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());
    }

    @Test
    public void pullToRefreshRescans() throws Exception {
        startGranted();
        // A third file written after the first scan appears only if onRefresh scans again, so a
        // count that goes from 2 to 3 shows that a rescan happened.
        media.video("Movies/Home/gamma.mp4", MB);
        activity.onRefresh();
        waitFor(() -> listed() == 3 && !refresh().isRefreshing());
    }

    @Test
    public void networkStreamRefusesABadAddressAndPlaysAGoodOne() {
        startGranted();
        tapDrawer(R.id.nav_network_stream);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView url = dialog.findViewById(R.id.et_network_stream);
        TextInputLayout layout = dialog.findViewById(R.id.text_input_layout);
        url.setText("http://");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.url_error), layout.getError().toString());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        url.setText("http://127.0.0.1:8080/live/movie.mp4");
        // Editing the text clears the earlier error before the next click.
        assertNull(layout.getError());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        // The accepted URL closes the dialog, starts VideoPlayActivity, becomes playlist entry 0
        // and marks the playlist as a network stream.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), started.getComponent().getClassName());
        VideoEntity stream = (VideoEntity) PlayerManager.getInstance().getPlaylist().get(0);
        assertEquals("http://127.0.0.1:8080/live/movie.mp4", stream.getPath());
        assertTrue(PlayerManager.getInstance().isNetworkStream());
        TestScreens.bindPlayer(app);
        // The player screen is built from the very Intent the home screen started, and its title
        // is the last path segment of the URL, movie.mp4.
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, started).setup().get();
        TextView title = player.findViewById(com.fenvaro.hdvideoplayer4.R.id.title_text);
        assertEquals("movie.mp4", title.getText().toString());
    }

    @Test
    public void lastPlayPlaysTheVideoLeftInThePlayerScreenWithBack() {
        startGranted();
        TestScreens.bindPlayer(app);
        RecyclerView list = activity.findViewById(R.id.rv_video);
        // Adapter position 1 is the second row. The test reads the played entity back from the
        // playlist instead of assuming which file that row holds.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        VideoEntity played = (VideoEntity) PlayerManager.getInstance().getPlaylist().get(1);
        // The time is taken before back is pressed, so savedSince accepts only the save made on
        // leaving the player.
        long left = System.currentTimeMillis();
        player.onBackPressed();
        // Last play reads the stored watch time. If the drawer were tapped before the player's
        // thread wrote it, something else, or nothing, could be replayed.
        savedSince(played, left);

        tapDrawer(R.id.nav_last_play);
        // Last play starts the player only after work off the main thread, so the test waits for
        // the Intent to appear.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), started.getComponent().getClassName());
        // The entry at the playlist's current index is the video that was replayed.
        VideoEntity current = (VideoEntity) PlayerManager.getInstance().getPlaylist().get(PlayerManager.getInstance().getIndex());
        assertEquals(played.getId(), current.getId());
    }

    @Test
    public void lastPlayReplaysTheLastPlayedVideoInItsListOnceOneWasPlayed() {
        startGranted();
        // With nothing played yet, last play only shows the watch_video toast.
        tapDrawer(R.id.nav_last_play);
        assertEquals(activity.getString(R.string.watch_video), ShadowToast.getTextOfLatestToast());

        // The first video plays, then goes on in the floating window while another one is picked.
        ShadowSettings.setCanDrawOverlays(true);
        TestScreens.bindPlayer(app);
        RecyclerView list = activity.findViewById(R.id.rv_video);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        VideoEntity first = (VideoEntity) PlayerManager.getInstance().getPlaylist().get(0);
        // Once drawing over other apps is allowed, the aspect button moves playback into the
        // floating window, which leaves the home list usable.
        player.findViewById(com.fenvaro.hdvideoplayer4.R.id.aspect_button).performClick();
        assertTrue(PlayerManager.getInstance().isInFloatingWindow());
        long left = System.currentTimeMillis();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // By the time another row has been picked, the first video's id is already stored under
        // video_last_play.
        assertEquals(first.getId(), (long) PrefsStore.getObject(app, "video_last_play", 0L));
        savedSince(first, left);

        tapDrawer(R.id.nav_last_play);
        // Last play rebuilds the playlist from the first video's list: two entries, with the first
        // video at index 0.
        waitFor(() -> PlayerManager.getInstance().getIndex() == 0);
        assertEquals(2, PlayerManager.getInstance().getPlaylist().size());
        VideoEntity current = (VideoEntity) PlayerManager.getInstance().getPlaylist().get(0);
        assertEquals(first.getId(), current.getId());

        assertTrue(new File(first.getPath()).delete());
        // Once that file is deleted, last play shows video_not_exist and does not play.
        tapDrawer(R.id.nav_last_play);
        waitFor(() -> activity.getString(R.string.video_not_exist).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void nightModeSwitchesTheSkinAndFlipsTheItem() {
        startGranted();
        tapDrawer(R.id.nav_night_mode);
        // The first tap selects skin_night.skin, relabels the item to nav_light_mode and stores
        // is_night; the second tap reverses all three.
        assertEquals("skin_night.skin", SkinPreference.getInstance().getSkinName());
        assertEquals(activity.getString(R.string.nav_light_mode), drawer().findItem(R.id.nav_night_mode).getTitle().toString());
        // The default passed to getObject is the opposite of the expected value, so this passes
        // only if is_night was really written. The check after the second tap uses the same trick
        // with a default of true.
        assertEquals(true, PrefsStore.getObject(app, "is_night", false));

        tapDrawer(R.id.nav_night_mode);
        assertEquals("", SkinPreference.getInstance().getSkinName());
        assertEquals(activity.getString(R.string.nav_night_mode), drawer().findItem(R.id.nav_night_mode).getTitle().toString());
        assertEquals(false, PrefsStore.getObject(app, "is_night", true));
    }

    @Test
    public void upgradeVipOpensThePurchaseScreenWhenNotPurchased() {
        startGranted();
        // Without a purchase the item reads purchases_title, and tapping it starts
        // PurchasesActivity.
        assertEquals(activity.getString(R.string.purchases_title), drawer().findItem(R.id.nav_upgrade_vip).getTitle().toString());
        tapDrawer(R.id.nav_upgrade_vip);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PurchasesActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void backClosesTheDrawerThenAsksBeforeLeaving() {
        startGranted();
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        drawerLayout.openDrawer(Gravity.START, false);
        assertTrue(drawerLayout.isDrawerOpen(Gravity.START));
        // The first back only starts closing the drawer (its slide needs drawn frames here).
        activity.onBackPressed();
        // While the drawer is open, back shows no exit dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // The drawer is closed without animation so that the next back press sees it shut.
        drawerLayout.closeDrawer(Gravity.START, false);

        activity.onBackPressed();
        // With the drawer shut, back shows a confirmation dialog and the activity keeps running
        // until its positive button is clicked.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled after the click so that any work the click posted has run before
        // finishing is checked.
        idle();
        assertTrue(activity.isFinishing());
    }
}
