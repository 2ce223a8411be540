/*
 * Exercises the folder list shown in MainActivity's navigation host when folder view is stored as
 * on. Setup grants storage permissions, writes three videos in two folders, disables the player's
 * floating and background modes and starts the launcher activity. start() then waits until both
 * folders are listed. Helpers find the fragment the host shows, read folder names from the
 * FolderListController adapter, lay out the RecyclerView so rows exist, open a row's popup and
 * answer dialogs and the system delete consent. Tests cover counts, sorting, list and grid,
 * playing, opening, info and deleting.
 */
package com.fenvaro.hdvideoplayer4.ui.folder;

import static app.videostore.TestMedia.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.hdvideoplayer4.R;
import com.fenvaro.hdvideoplayer4.TestScreens;
import com.fenvaro.hdvideoplayer4.ui.activity.MainActivity;
import com.fenvaro.hdvideoplayer4.ui.fragment.VideoFragment;
import com.fenvaro.hdvideoplayer4.ui.play.VideoPlayActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.player.PlayerManager;
import app.ui.PrefsStore;
import app.videostore.TestMedia;
import bus.LiveDataBus;
import entity.VideoEntity;
import listitem.PermissionItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The folder list (#6 job 3), started by the launcher Intent in folder view after three videos in
 * two folders were written: Trip (alpha 2 MB, beta 3 MB) and Home (gamma 1 MB).
 */
@RunWith(RobolectricTestRunner.class)
public class FolderListTest {
    /**
     * Sizes are given in MB, so Trip's alpha (2 MB) plus beta (3 MB) makes the 5.0 MB its info
     * dialog shows.
     */
    private static final long MB = 1024 * 1024;
    private Application app;
    /**
     * Kept so tests can derive Trip's path with getParent and Trip's parent with
     * getParentFile().getParent().
     */
    private File beta;
    private MainActivity activity;
    private RecyclerView recycler;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_VIDEO);
        TestMedia media = new TestMedia();
        media.video("Movies/Trip/alpha.mp4", 2 * MB);
        beta = media.video("Movies/Trip/beta.mp4", 3 * MB);
        media.video("Movies/Home/gamma.mp4", MB);
        LiveDataBus.get().with("video_view_changed").setValue(true);
        PlayerManager.getInstance().setInFloatingWindow(false);
        PlayerManager.getInstance().setBackgroundPlayback(false);
        // Stored before start so MainActivity opens on the folder fragment; start() only looks up
        // the recycler when that fragment is shown.
        PrefsStore.putObject(app, "is_folder_view", true);
        start();
    }

    @After
    public void tearDown() throws Exception {
        TestMedia.reset(app);
    }

    /**
     * Builds a fresh MainActivity from a launcher intent on each call, so repeated calls check
     * what the stored view choice restores. When the folder fragment shows, it caches its
     * RecyclerView and waits for both folders; otherwise recycler keeps its previous value.
     */
    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, MainActivity.class.getName())).setup().get();
        if (shown() instanceof FolderFragment) {
            recycler = shown().requireView().findViewById(R.id.a0);
            waitFor(() -> names().contains("Home") && names().contains("Trip"));
        }
    }

    @Test
    public void listsFoldersWithCountsAndSwitchesToFileViewKeptForTheNextStart() {
        // Trip comes first in the starting order, so row 0 in the next asserts is Trip.
        assertEquals(Arrays.asList("Trip", "Home"), names());
        assertEquals("2 folders", barText(R.id.j4));
        // Row 0 is Trip, so its count reads two videos and its path field equals beta's parent
        // directory.
        assertEquals("2 videos", ((TextView) row(0).findViewById(R.id.N3)).getText().toString());
        assertEquals(beta.getParent(), ((TextView) row(0).findViewById(R.id.Q3)).getText().toString());

        // Switching to file view stores false under is_folder_view, and each later start() shows
        // whichever view was stored last.
        menu(power.hd.videoplayer.R.id.menu_file);
        assertTrue(shown() instanceof VideoFragment);
        assertEquals(false, PrefsStore.getObject(app, "is_folder_view", true));
        start();
        assertTrue(shown() instanceof VideoFragment);
        menu(power.hd.videoplayer.R.id.menu_folder);
        assertTrue(shown() instanceof FolderFragment);
        start();
        assertTrue(shown() instanceof FolderFragment);
    }

    @Test
    public void showsAPermissionRowFirstWithoutTheMediaPermissionThatAsksForItAndGoesOnceGranted() {
        // Only the media permission is denied; the storage permissions from setup stay, so both
        // folders still load and a permission row is added above them: three items, while the
        // header still counts two folders.
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        start();
        assertEquals(3, adapter().getData().size());
        assertTrue(adapter().getData().get(0) instanceof PermissionItem);
        assertEquals("2 folders", barText(R.id.j4));

        row(0).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_MEDIA_VIDEO));
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, and zero is PERMISSION_GRANTED, so every requested
        // permission is reported granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        // Once granted, the permission row is dropped and only the two folders remain.
        waitFor(() -> adapter().getData().size() == 2 && !(adapter().getData().get(0) instanceof PermissionItem));
    }

    @Test
    public void sortsFromTheDialogWhoseDefaultIsTheListsAndFromTheMenuWhoseTitlesFlip() {
        // The dialog's two radio groups are checked at their starting selections before anything
        // is changed.
        shown().requireView().findViewById(R.id.S0).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(R.id.Y1, ((RadioGroup) dialog.findViewById(R.id.H2)).getCheckedRadioButtonId());
        assertEquals(R.id.Z1, ((RadioGroup) dialog.findViewById(R.id.C2)).getCheckedRadioButtonId());
        // These clicks change both groups and confirm; the stored key "folder_name asc" and the
        // Home-first order show what was applied.
        dialog.findViewById(R.id.b2).performClick();
        dialog.findViewById(R.id.X1).performClick();
        dialog.findViewById(R.id.O3).performClick();
        idle();
        waitFor(() -> names().equals(Arrays.asList("Home", "Trip")));
        assertEquals("folder_name asc", PrefsStore.getObject(app, "folder_sort", ""));

        // The name menu item reverses the name order set by the dialog, giving Trip before Home,
        // and its title changes.
        menu(power.hd.videoplayer.R.id.menu_sort_name);
        waitFor(() -> names().equals(Arrays.asList("Trip", "Home")));
        assertEquals(app.getString(R.string.M), title(power.hd.videoplayer.R.id.menu_sort_name));
        // The first tap on video count stores descending; the second flips it, so Home with one
        // video comes before Trip with two.
        menu(power.hd.videoplayer.R.id.menu_sort_video_num);
        assertEquals("video_count desc", PrefsStore.getObject(app, "folder_sort", ""));
        menu(power.hd.videoplayer.R.id.menu_sort_video_num);
        waitFor(() -> names().equals(Arrays.asList("Home", "Trip")));
        // Date behaves the same way: the first tap stores ascending and the next tap descending.
        menu(power.hd.videoplayer.R.id.menu_sort_date);
        assertEquals("date_modified asc", PrefsStore.getObject(app, "folder_sort", ""));
        menu(power.hd.videoplayer.R.id.menu_sort_date);
        assertEquals("date_modified desc", PrefsStore.getObject(app, "folder_sort", ""));

        // Without storage permission the dialog applies nothing.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_VIDEO);
        shown().requireView().findViewById(R.id.S0).performClick();
        idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.c2).performClick();
        dialog.findViewById(R.id.O3).performClick();
        assertEquals("date_modified desc", PrefsStore.getObject(app, "folder_sort", ""));
    }

    @Test
    public void theToolbarsViewItemTogglesListAndGrid() {
        // The toolbar's view item switches to a three-column grid and stores false under is_list.
        menu(power.hd.videoplayer.R.id.menu_view);
        assertEquals(3, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        // The default passed to getObject is the opposite of the expected value, so the check
        // fails if nothing was stored.
        assertEquals(false, PrefsStore.getObject(app, "is_list", true));
    }

    @Test
    public void togglesListAndGridAndKeepsTheChoice() {
        // Each click flips the layout: span 3 with TYPE_GRID, then span 1 with TYPE_LIST, and
        // is_list follows.
        shown().requireView().findViewById(R.id.R0).performClick();
        idle();
        assertEquals(3, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        assertEquals(FolderListController.TYPE_GRID, adapter().getItemViewType(0));
        assertEquals(false, PrefsStore.getObject(app, "is_list", true));
        shown().requireView().findViewById(R.id.R0).performClick();
        idle();
        assertEquals(1, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        assertEquals(FolderListController.TYPE_LIST, adapter().getItemViewType(0));
        assertEquals(true, PrefsStore.getObject(app, "is_list", false));
    }

    @Test
    public void playsAllVideosOfAFolderAndOpensAFolderOnTap() {
        // Popup entry 0 plays all of Trip: the playlist holds its two videos and the current index
        // points at one of them.
        popup("Trip", 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), started.getComponent().getClassName());
        List<VideoEntity> playlist = PlayerManager.getInstance().getPlaylist();
        assertEquals(2, playlist.size());
        assertEquals(beta.getParent(), playlist.get(PlayerManager.getInstance().getIndex()).getFolderPath());

        // Tapping the row body, not its more button, opens FolderDetailActivity for that folder.
        row(names().indexOf("Home")).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FolderDetailActivity.class.getName(), started.getComponent().getClassName());
        FolderDetailActivity detail = Robolectric.buildActivity(FolderDetailActivity.class, started).setup().get();
        assertEquals("Home", ((TextView) detail.findViewById(R.id.hd_folder_name)).getText().toString());
    }

    @Test
    public void showsTheFolderInformation() {
        // Entry 2 shows info: the name, the folder's parent path, 2 MB plus 3 MB as "5.0 MB", and
        // two videos.
        popup("Trip", 2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Trip", text(dialog, R.id.H3));
        assertEquals(beta.getParentFile().getParent(), text(dialog, R.id.G3));
        assertEquals("5.0 MB", text(dialog, R.id.J3));
        assertEquals("2 videos", text(dialog, R.id.m4));
    }

    @Test
    public void deletesSelectedFoldersOnlyOnceTheUserConsents() {
        // Entry 1 deletes; after the positive button the store asks for system consent, and a
        // canceled answer leaves both folders listed.
        popup("Home", 1);
        button(DialogInterface.BUTTON_POSITIVE);
        // Kept so the second consent waits for a new request rather than answering this one again.
        ShadowActivity.IntentSenderRequest first = consent(null, Activity.RESULT_CANCELED);
        assertEquals(2, names().size());

        // Trip's videos play on in the floating window while both folders are deleted.
        TestScreens.bindPlayer(app);
        // Trip is played and the player built so a playlist exists while its folder is deleted.
        popup("Trip", 0);
        Robolectric.buildActivity(VideoPlayActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        PlayerManager.getInstance().setInFloatingWindow(true);
        // A long press starts selection with nothing selected (0/2); item j then selects both
        // (2/2) and item b asks to delete them.
        row(0).performLongClick();
        idle();
        FolderFragment folders = (FolderFragment) shown();
        ActionMode mode = actionMode(folders);
        assertEquals("0/2", mode.getTitle().toString());
        folders.onActionItemClicked(mode, mode.getMenu().findItem(R.id.j));
        assertEquals("2/2", mode.getTitle().toString());
        folders.onActionItemClicked(mode, mode.getMenu().findItem(R.id.b));
        button(DialogInterface.BUTTON_POSITIVE);
        consent(first, Activity.RESULT_OK);
        waitFor(() -> names().isEmpty());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        // One video is taken out of the playlist; at the last one the floating window is closed.
        assertEquals(1, PlayerManager.getInstance().getPlaylist().size());
        // The close is checked as a broadcast with that action sent through the application.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(sent -> "power.hd.videoplayer.FLOATING_WINDOW_CLOSE".equals(sent.getAction())));
    }

    /**
     * Idles first so pending navigation has committed, then returns the host's primary fragment;
     * the cast assumes fragment_main holds a NavHostFragment.
     */
    private Fragment shown() {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(power.hd.videoplayer.R.id.fragment_main);
        idle();
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private FolderListController adapter() {
        return (FolderListController) recycler.getAdapter();
    }

    /**
     * Names follow the adapter's data order, so comparing lists checks the sort as well as the
     * contents.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (VideoEntity folder : adapter().getData()) {
            names.add(folder.getFolderName());
        }
        return names;
    }

    private String barText(int id) {
        return ((TextView) shown().requireView().findViewById(id)).getText().toString();
    }

    private void idle() {
        // Fifty milliseconds of main looper time runs posted work and short delays; anything
        // scheduled later stays pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private Menu optionsMenu() {
        idle();
        // Read after idling so the menu reflects titles changed by the last action.
        return ((Toolbar) activity.findViewById(power.hd.videoplayer.R.id.toolbar)).getMenu();
    }

    private void menu(int id) {
        optionsMenu().performIdentifierAction(id, 0);
        idle();
    }

    private String title(int id) {
        return optionsMenu().findItem(id).getTitle().toString();
    }

    private View row(int position) {
        // Measuring and laying out at 1080 by 1920 makes the RecyclerView bind view holders;
        // without it findViewHolderForAdapterPosition returns null, as it still does for rows
        // outside that area.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the folder's more menu and picks the entry at that position (play all, delete, info). */
    private void popup(String folder, int position) {
        // The row is found by folder name, so callers do not depend on the current sort order.
        row(names().indexOf(folder)).findViewById(R.id.u0).performClick();
        idle();
        // The popup's content may wrap its list in layouts, so the ListView is searched for.
        ListView entries = listView(shadowOf(app).getLatestPopupWindow().getContentView());
        // A null view is passed; the list's item click listener acts on the position alone.
        entries.performItemClick(null, position, 0);
        idle();
    }

    /**
     * Depth-first search that returns the first ListView found or null; children that are not
     * ViewGroups are skipped, and a root that is neither throws ClassCastException.
     */
    private static ListView listView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ViewGroup) {
                ListView found = listView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Clicks the given button of the latest dialog shown, then idles so its action runs.
     */
    private void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /** Answers the system's delete consent the store asked for (a request other than the previous one). */
    private ShadowActivity.IntentSenderRequest consent(ShadowActivity.IntentSenderRequest previous, int result) {
        // The identity check against previous keeps an already-answered request from being
        // answered again; waitFor polls until a new one appears.
        waitFor(() -> shadowOf(activity).getLastIntentSenderRequest() != null
                && shadowOf(activity).getLastIntentSenderRequest() != previous);
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        // The answer arrives as the activity's result for that request code, with an empty data
        // intent.
        shadowOf(activity).callOnActivityResult(request.requestCode, result, new Intent());
        idle();
        return request;
    }

    private static ActionMode actionMode(FolderFragment folders) {
        try {
            // The field is read by its name "actionMode"; if FolderFragment has no such field, the
            // test fails with an AssertionError.
            Field field = FolderFragment.class.getDeclaredField("actionMode");
            field.setAccessible(true);
            return (ActionMode) field.get(folders);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
