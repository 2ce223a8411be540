/*
 * Drives the home screen's video list and the folder list through Robolectric. setUp seeds three
 * videos, two under Trip and one under Home, starts MainActivity and waits until the list adapter
 * holds all three. Each test acts as a user would, through options-menu ids, row popup entries,
 * dialog buttons and the delete-consent result. It then checks adapter data, stored preferences,
 * toasts and files on disk. Helpers share the activity and the current list fragment, and results
 * that arrive later are polled with waitFor rather than asserted at once.
 */
package com.fenvaro.hdvideoplayer4.ui.fragment;

import static app.videostore.TestMedia.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.hdvideoplayer4.ShareViewModel;
import com.fenvaro.hdvideoplayer4.TestScreens;
import com.fenvaro.hdvideoplayer4.ui.activity.MainActivity;
import com.fenvaro.hdvideoplayer4.ui.play.VideoPlayActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import app.player.PlayerManager;
import app.ui.PrefsStore;
import ads.AdItem;
import app.videostore.TestMedia;
import bus.LiveDataBus;
import entity.VideoEntity;
import power.hd.videoplayer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * The home screen's old lists, started by the launcher Intent after a scan of three videos in two
 * folders: the video list (#6 job 2) and the old folder list, shown in the home screen's list host.
 */
@RunWith(RobolectricTestRunner.class)
public class ListFragmentsTest {
    /**
     * One mebibyte, 1024 * 1024 = 1,048,576, computed in int and widened to long; the seeded sizes
     * of 1, 2 and 3 MB give the size sort a strict order.
     */
    private static final long MB = 1024 * 1024;
    private Application app;
    /**
     * Kept so tests can delete gamma's file and reach the shared Movies directory by calling
     * getParentFile() twice.
     */
    private File gamma;
    private MainActivity activity;
    /**
     * The VideoFragment currently shown in the list host; reassigned when navigation replaces it,
     * and read by the title and row helpers.
     */
    private VideoFragment list;
    /**
     * The delete-consent request answered last, compared by identity so consent waits for a new
     * one; null until the first answer.
     */
    private ShadowActivity.IntentSenderRequest consent;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted before the activity starts, so they are already held
        // when it first loads.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestMedia media = new TestMedia();
        media.video("Movies/Trip/alpha.mp4", 2 * MB);
        media.video("Movies/Trip/beta.mp4", 3 * MB);
        gamma = media.video("Movies/Home/gamma.mp4", MB);
        // The bus is reached through a static get(), so a channel's value can outlive a test;
        // writing null replaces any sort-change value an earlier test left behind.
        LiveDataBus.get().with("video_sort_changed").setValue(null);
        TestMedia.releasePlayer();
        activity = TestScreens.startHome(app);
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_main);
        // The host's first child fragment is taken as the list; the cast fails if another fragment
        // is shown first.
        list = (VideoFragment) host.getChildFragmentManager().getFragments().get(0);
        // Loading finishes later, so setUp waits until all three seeded videos are in the adapter
        // before any test runs.
        waitFor(() -> list.adapter.getItemCount() == 3);
    }

    @After
    public void tearDown() throws Exception {
        TestMedia.reset(app);
    }

    @Test
    public void switchesBetweenListAndGridAndKeepsTheChoice() {
        // menu_view toggles the layout: the first call gives a two-span grid with item view type
        // 1, and the second returns to one span and type 0.
        menu(R.id.menu_view);
        assertEquals(2, ((GridLayoutManager) list.recyclerView.getLayoutManager()).getSpanCount());
        assertEquals(1, list.adapter.getItemViewType(0));
        // The default passed to getObject is the opposite of the expected value, so the check
        // fails unless is_list was actually written.
        assertEquals(false, PrefsStore.getObject(app, "is_list", true));
        menu(R.id.menu_view);
        assertEquals(1, ((GridLayoutManager) list.recyclerView.getLayoutManager()).getSpanCount());
        assertEquals(0, list.adapter.getItemViewType(0));
        assertEquals(true, PrefsStore.getObject(app, "is_list", false));
    }

    @Test
    public void sortsByEachKeyWhoseTitleNamesTheNextDirection() {
        // A key's first tap sorts ascending and relabels its item with the other direction, and
        // picking another key resets the previous item to plain menu_title. For size: gamma 1 MB,
        // alpha 2 MB, beta 3 MB ascending, reversed on the second tap.
        menu(R.id.menu_sort_name);
        assertTitles("alpha", "beta", "gamma");
        assertEquals(app.getString(R.string.menu_title_desc), title(R.id.menu_sort_name));
        menu(R.id.menu_sort_name);
        assertTitles("gamma", "beta", "alpha");
        assertEquals(app.getString(R.string.menu_title_asc), title(R.id.menu_sort_name));
        menu(R.id.menu_sort_size);
        assertTitles("gamma", "alpha", "beta");
        assertEquals(app.getString(R.string.menu_title), title(R.id.menu_sort_name));
        menu(R.id.menu_sort_size);
        assertTitles("beta", "alpha", "gamma");
        menu(R.id.menu_sort_duration);
        // Duration is checked through the persisted video_sort value, a column name plus
        // direction, instead of through row order.
        assertEquals("video_duration asc", PrefsStore.getObject(app, "video_sort", ""));
        // Date starts newest first, then flips.
        menu(R.id.menu_sort_date);
        assertEquals("date_modified desc", PrefsStore.getObject(app, "video_sort", ""));
        assertEquals(app.getString(R.string.menu_date_asc), title(R.id.menu_sort_date));
        menu(R.id.menu_sort_date);
        assertEquals("date_modified asc", PrefsStore.getObject(app, "video_sort", ""));
    }

    @Test
    public void deletesFromTheRowMenuOrAllSelectedOnceTheUserConsents() {
        // The first attempt is answered with RESULT_CANCELED: the toast reports failure and all
        // three rows remain, so nothing is removed without consent.
        more("gamma", R.string.popup_delete);
        button(DialogInterface.BUTTON_POSITIVE);
        consent(Activity.RESULT_CANCELED);
        assertEquals("Delete failed", ShadowToast.getTextOfLatestToast());
        assertEquals(3, list.adapter.getItemCount());

        // menu_select opens an action mode whose title counts selected over total: "0/3" at first,
        // "3/3" after select-all.
        menu(R.id.menu_select);
        ActionMode mode = VideoFragment.getActionMode(list);
        assertEquals("0/3", mode.getTitle().toString());
        list.onActionItemClicked(mode, mode.getMenu().findItem(R.id.action_select_all));
        assertEquals("3/3", mode.getTitle().toString());
        // Deleting the selection takes the same two steps as a single delete: the dialog's
        // positive button, then RESULT_OK on the consent request.
        list.onActionItemClicked(mode, mode.getMenu().findItem(R.id.action_delete));
        button(DialogInterface.BUTTON_POSITIVE);
        consent(Activity.RESULT_OK);
        waitFor(() -> list.adapter.getItemCount() == 0);
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        // Once the list is emptied, emptyView shows and selection mode ends.
        assertEquals(View.VISIBLE, list.emptyView.getVisibility());
        assertFalse(list.selectMode);
    }

    @Test
    public void renamesFromTheRowMenuButRefusesAnEmptyName() {
        // The dialog starts with the current title. A whitespace-only name is refused with a toast
        // and the dialog stays open, so the user can correct it.
        more("alpha", R.string.popup_rename);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.et_rename);
        assertEquals("alpha", name.getText().toString());
        name.setText("  ");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("The name cannot be empty", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        name.setText("delta");
        button(DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        waitFor(() -> titles().contains("delta"));
        // Two getParentFile() calls from gamma reach Movies, so Trip/delta.mp4 is alpha's file
        // renamed in its own folder with the extension kept.
        assertTrue(new File(gamma.getParentFile().getParentFile(), "Trip/delta.mp4").exists());
    }

    @Test
    public void showsTheVideoInformation() {
        TimeZone zone = TimeZone.getDefault();
        // The zone is set only around the click that builds the dialog, so whatever the dialog
        // formats sees a fixed zone. finally restores the default even if the click throws,
        // leaving other tests unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            more("beta", R.string.popup_information);
        } finally {
            TimeZone.setDefault(zone);
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("beta", text(dialog, R.id.tv_file_name));
        assertEquals(new File(gamma.getParentFile().getParentFile(), "Trip").getPath(), text(dialog, R.id.tv_file_location));
        // beta was seeded with 3 * 1,048,576 = 3,145,728 bytes, shown as "3.0 MB"; the location is
        // its folder's path and the format is the file extension.
        assertEquals("3.0 MB", text(dialog, R.id.tv_file_size));
        assertEquals("mp4", text(dialog, R.id.tv_file_format));
        assertEquals("00:00", text(dialog, R.id.tv_file_duration));
    }

    @Test
    public void tapPlaysTheListFromTheTappedVideoUnlessItsFileIsGone() {
        int beta = titles().indexOf("beta");
        row(beta).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), started.getComponent().getClassName());
        // The tap gives PlayerManager the whole list as its playlist, with the index on the tapped
        // video.
        assertEquals(3, PlayerManager.getInstance().getPlaylist().size());
        assertEquals("beta", PlayerManager.getInstance().getPlaylist().get(PlayerManager.getInstance().getIndex()).getTitle());

        // The row stays after its file is deleted; tapping it toasts and starts nothing. The
        // earlier intent was already consumed, so the null from getNextStartedActivity shows that
        // this tap started no activity.
        assertTrue(gamma.delete());
        row(titles().indexOf("gamma")).performClick();
        assertEquals("The video does not exist", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void oldFolderListRenamesAFolderButRefusesAnEmptyName() {
        FolderFragment folders = showFolders();
        // Folder rename follows the video rules: empty text is refused with a toast, and "Journey"
        // moves Trip's files, so beta.mp4 ends up under Movies/Journey.
        folderMore(folders, "Trip", R.string.popup_rename);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.et_rename);
        assertEquals("Trip", name.getText().toString());
        name.setText("");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("The name cannot be empty", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        name.setText("Journey");
        button(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> folderNames(folders).contains("Journey"));
        assertTrue(new File(gamma.getParentFile().getParentFile(), "Journey/beta.mp4").exists());
    }

    @Test
    public void oldFolderListTapOpensTheFoldersVideos() {
        FolderFragment folders = showFolders();
        // Tapping Trip navigates to fragment_details. list is reassigned to the new fragment,
        // whose adapter may still be null while it loads, hence the null check in the wait.
        TestScreens.row(FolderFragment.getRecyclerView(folders), folderNames(folders).indexOf("Trip")).performClick();
        TestScreens.idle();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_main);
        assertEquals(R.id.fragment_details, host.getNavController().getCurrentDestination().getId());
        list = (VideoFragment) host.getChildFragmentManager().getFragments().get(0);
        waitFor(() -> list.adapter != null && list.adapter.getItemCount() == 2);
        assertTrue(titles().containsAll(Arrays.asList("alpha", "beta")));
        // The details screen hides the menu_folder item.
        assertFalse(TestScreens.optionsMenu(activity).findItem(R.id.menu_folder).isVisible());
    }

    @Test
    public void oldFolderListSortsAndItsDateSortFlips() {
        FolderFragment folders = showFolders();
        // Folder sorts: by name, Home before Trip and then reversed; by video count, Home with one
        // video before Trip with two.
        menu(R.id.menu_sort_name);
        waitFor(() -> folderNames(folders).equals(Arrays.asList("Home", "Trip")));
        menu(R.id.menu_sort_name);
        waitFor(() -> folderNames(folders).equals(Arrays.asList("Trip", "Home")));
        menu(R.id.menu_sort_video_num);
        waitFor(() -> folderNames(folders).equals(Arrays.asList("Home", "Trip")));
        // Until a date sort is picked, the date item keeps its plain menu_date title; each tap
        // after that flips folder_sort, starting with desc.
        assertEquals(app.getString(R.string.menu_date), title(R.id.menu_sort_date));
        menu(R.id.menu_sort_date);
        assertEquals("date_modified desc", PrefsStore.getObject(app, "folder_sort", ""));
        menu(R.id.menu_sort_date);
        assertEquals("date_modified asc", PrefsStore.getObject(app, "folder_sort", ""));
        menu(R.id.menu_sort_date);
        assertEquals("date_modified desc", PrefsStore.getObject(app, "folder_sort", ""));
    }

    @Test
    public void pullToRefreshWorksOnlyWhileTheListIsAtItsTop() {
        // The RecyclerView is laid out at 1080 by 40 pixels, giving the three rows room to scroll.
        // scrollBy moves it off the top, and smoothScrollBy leaves a scroll running, during which
        // refresh must be off.
        View refresh = activity.findViewById(R.id.refresh_layout);
        RecyclerView rv = list.recyclerView;
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 40);
        rv.scrollBy(0, 20);
        rv.smoothScrollBy(0, 1);
        assertFalse(refresh.isEnabled());
        // Scrolling back well past the top and stopping the scroll leaves the list idle at its
        // top, where refresh is enabled again.
        rv.scrollBy(0, -1000);
        rv.stopScroll();
        assertTrue(refresh.isEnabled());
    }

    @Test
    public void aRefreshRequestDropsTheAdRow() {
        // An AdItem inserted at position 1 makes four items. refresh() on the activity-scoped
        // ShareViewModel reloads the list, which comes back with only the three videos.
        list.adapter.getData().add(1, new AdItem());
        list.adapter.notifyItemInserted(1);
        new ViewModelProvider(activity).get(ShareViewModel.class).refresh();
        TestScreens.idle();
        assertEquals(3, list.adapter.getItemCount());
        assertFalse(list.adapter.getData().stream().anyMatch(v -> v instanceof AdItem));
    }

    /** Shows the old folder list in the home screen's list host, as a destination added to its graph. */
    private FolderFragment showFolders() {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_main);
        NavController navigation = host.getNavController();
        // A FragmentNavigator destination for FolderFragment, under a freshly generated id, is
        // added to the current graph, because navigate(id) only resolves ids the graph contains.
        FragmentNavigator.Destination destination = new FragmentNavigator.Destination(
                navigation.getNavigatorProvider().getNavigator(FragmentNavigator.class));
        destination.setId(View.generateViewId());
        destination.setClassName(FolderFragment.class.getName());
        navigation.getGraph().addDestination(destination);
        navigation.navigate(destination.getId());
        TestScreens.idle();
        FolderFragment folders = (FolderFragment) host.getChildFragmentManager().getFragments().get(0);
        // Waits for the two folders, Trip and Home, to load.
        waitFor(() -> FolderFragment.getFolderAdapter(folders).getItemCount() == 2);
        return folders;
    }

    /**
     * Folder names in adapter order, used for index lookups and order checks.
     */
    private static List<String> folderNames(FolderFragment folders) {
        List<String> names = new ArrayList<>();
        for (VideoEntity folder : FolderFragment.getFolderAdapter(folders).getData()) {
            names.add(folder.getFolderName());
        }
        return names;
    }

    /**
     * Clicks the row's u0 view, then calls the latest popup's item listener directly with the
     * chosen entry, and idles so the resulting dialog or work is in place.
     */
    private void folderMore(FolderFragment folders, String folder, int entry) {
        TestScreens.row(FolderFragment.getRecyclerView(folders), folderNames(folders).indexOf(folder)).findViewById(R.id.u0).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(entry));
        TestScreens.idle();
    }

    private void menu(int id) {
        TestScreens.menu(activity, id);
    }

    private String title(int id) {
        return TestScreens.menuTitle(activity, id);
    }

    /**
     * Rebuilt from the adapter on every call, so it reflects the latest load; indexOf on it
     * returns -1 for a missing title.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (VideoEntity video : list.adapter.getData()) {
            titles.add(video.getTitle());
        }
        return titles;
    }

    /**
     * Polls until the rows hold exactly these titles in this order, since a re-sort completes
     * later.
     */
    private void assertTitles(String... expected) {
        waitFor(() -> titles().equals(Arrays.asList(expected)));
    }

    private View row(int position) {
        return TestScreens.row(list.recyclerView, position);
    }

    /** Opens the row's more menu and picks an entry. */
    private void more(String video, int entry) {
        // Works like folderMore, but on the video list's row at the title's position.
        row(titles().indexOf(video)).findViewById(R.id.u0).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(entry));
        TestScreens.idle();
    }

    /**
     * Clicks a button of the latest dialog and idles so the work its handler queues runs.
     */
    private void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        TestScreens.idle();
    }

    /** Answers the system's delete consent the store asked for. */
    private void consent(int result) {
        // Waits for a request other than the one answered last, so a second call never answers the
        // same consent twice; the first call accepts any request, since consent starts null.
        waitFor(() -> shadowOf(activity).getLastIntentSenderRequest() != consent);
        ShadowActivity.IntentSenderRequest request = consent = shadowOf(activity).getLastIntentSenderRequest();
        // The result goes back under the request's own code, with an empty Intent.
        shadowOf(activity).callOnActivityResult(request.requestCode, result, new Intent());
        TestScreens.idle();
    }

    /**
     * Reads the text of a TextView in the dialog; the cast fails if the id is not a TextView.
     */
    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
