/*
 * Drives the private videos screen: videos written by TestMedia are scanned, hidden through the
 * arg_video extra or VideoListViewModel.moveVideoToPrivate, and shown only after the PIN is
 * entered on the pad. Moves and store queries finish off the main thread, so checks poll with
 * waitFor and read titles from the adapter of the first RecyclerView in the screen's current
 * fragment. hide, sort and more replay the PIN pad, the sort dialog and a row's popup menu as a
 * user would. PlayerManager's floating and background flags are cleared before each test, and
 * TestMedia.reset runs after it.
 */
package com.fenvaro.hdvideoplayer4.ui.privacy;

import static app.videostore.TestMedia.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.hdvideoplayer4.R;
import com.fenvaro.hdvideoplayer4.TestScreens;
import com.fenvaro.hdvideoplayer4.ui.play.VideoPlayActivity;
import com.fenvaro.pinview.pin.PinLockView;
import com.fenvaro.pinview.pin.TestPin;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import app.player.PlayerManager;
import app.ui.PrefsStore;
import app.videolist.VideoAdapter;
import app.videolist.VideoListFragment;
import app.videolist3.VideoListViewModel;
import app.videostore.TestMedia;
import entity.VideoEntity;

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
 * The program's private videos screen: a video hidden with a new PIN, then unlocked again (#8 job
 * 4), and its private list's chores, moving a video back out included (#8 job 5).
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateListTest {
    /**
     * 1048576 bytes, so 2 * MB is shown as 2.0 MB.
     */
    private static final long MB = 1024 * 1024;
    private Application app;
    private TestMedia media;
    private PrivateVideosActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_VIDEO);
        media = new TestMedia();
        // PlayerManager is a singleton, so flags set by other tests would otherwise carry over.
        PlayerManager.getInstance().setInFloatingWindow(false);
        PlayerManager.getInstance().setBackgroundPlayback(false);
    }

    @After
    public void tearDown() throws Exception {
        TestMedia.reset(app);
    }

    @Test
    public void hidesTheGivenVideoBehindANewPinThenThePinUnlocksTheList() throws Exception {
        File alpha = media.video("Movies/Trip/alpha.mp4", 300_000);
        VideoEntity video = TestMedia.scan(app, 1).get(0);
        // With no PIN stored, the first PIN entered becomes the new one and is saved under
        // pin_code.
        start(new Intent(app, PrivateVideosActivity.class).putExtra("arg_video", video));
        TestPin.enter(pad(), "1234");
        TestScreens.idle();
        assertEquals("1234", PrefsStore.getObject(app, "pin_code", ""));
        // The latest dialog is the progress dialog shown while the file is moved.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.findViewById(R.id.T1) != null);
        // Done when the original file is gone and the progress dialog has closed.
        waitFor(() -> !alpha.exists() && !progress.isShowing());
        assertEquals(app.getString(R.string.n), ShadowToast.getTextOfLatestToast());
        waitFor(() -> titles().equals(Arrays.asList("alpha")));
        // The hidden copy exists at the row's private path.
        assertTrue(new File(list().getItem(0).getPrivatePath()).exists());
        VideoListViewModel vm = new VideoListViewModel.Factory(app).create(VideoListViewModel.class);
        vm.setSortOrder("video_title asc");
        // The ordinary list's view model now sees no videos: the hidden one has left its query.
        assertTrue(TestMedia.await(vm.getSortOrderLiveData(), v -> true).isEmpty());

        start(new Intent(app, PrivateVideosActivity.class));
        // A wrong PIN keeps the PIN fragment; only 1234 swaps in the video list.
        TestPin.enter(pad(), "4321");
        TestScreens.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.Z0) instanceof com.fenvaro.pinview.fragment.PinFragment);
        TestPin.enter(pad(), "1234");
        TestScreens.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.Z0) instanceof VideoListFragment);
        waitFor(() -> titles().equals(Arrays.asList("alpha")));
    }

    @Test
    public void privateListSortsSwitchesLayoutPlaysShowsInfoAndDeletes() throws Exception {
        // Alpha is 2 MB, beta 1 MB.
        hide("alpha", 2 * MB, "beta", MB);
        // Before any choice the dialog shows the list's own order, newest first.
        activity.findViewById(R.id.S0).performClick();
        TestScreens.idle();
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals(R.id.Y1, ((RadioGroup) first.findViewById(R.id.H2)).getCheckedRadioButtonId());
        assertEquals(R.id.Z1, ((RadioGroup) first.findViewById(R.id.C2)).getCheckedRadioButtonId());
        first.dismiss();
        // b2 with X1 orders alpha then beta; b2 with Z1 reverses it and saves video_title desc.
        sort(R.id.b2, R.id.X1);
        waitFor(() -> titles().equals(Arrays.asList("alpha", "beta")));
        sort(R.id.b2, R.id.Z1);
        waitFor(() -> titles().equals(Arrays.asList("beta", "alpha")));
        assertEquals("video_title desc", PrefsStore.getObject(app, "video_sort", ""));

        // The list becomes a two-column grid and is_list is stored as false.
        activity.findViewById(R.id.R0).performClick();
        assertEquals(2, ((GridLayoutManager) recycler().getLayoutManager()).getSpanCount());
        assertEquals(false, PrefsStore.getObject(app, "is_list", true));

        // In title-descending order row 1 is alpha; clicking it starts the player with the index
        // on alpha.
        TestScreens.row(recycler(), 1).performClick();
        assertEquals(VideoPlayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("alpha", PlayerManager.getInstance().getPlaylist().get(PlayerManager.getInstance().getIndex()).getTitle());

        // A duration is no time of day: a zone ahead of UTC adds nothing to it.
        TimeZone zone = TimeZone.getDefault();
        // The zone change covers only the opening of the info dialog and is undone before the
        // checks.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        more(1, R.id.d);
        TimeZone.setDefault(zone);
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("alpha", ((TextView) info.findViewById(R.id.H3)).getText().toString());
        // 2 * MB = 2097152 bytes reads as 2.0 MB.
        assertEquals("2.0 MB", ((TextView) info.findViewById(R.id.J3)).getText().toString());
        assertEquals("00:00", ((TextView) info.findViewById(R.id.E3)).getText().toString());

        // The path is read before deleting, because the row is gone afterwards.
        File hidden = new File(list().getItem(1).getPrivatePath());
        more(1, R.id.b);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming, only beta remains and the hidden file is gone from disk.
        waitFor(() -> titles().equals(Arrays.asList("beta")));
        assertFalse(hidden.exists());
    }

    @Test
    public void movesAVideoBackOutAskingForAFolderWhenWritingIsDenied() throws Exception {
        File[] files = hide("alpha", MB, "beta", MB);
        // TestMedia's media field holds a provider with a denyInserts flag; set true, inserts into
        // it fail, so moving out must ask for a folder.
        Field denyInserts = media.getClass().getDeclaredField("media");
        denyInserts.setAccessible(true);
        Object provider = denyInserts.get(media);
        Field deny = provider.getClass().getDeclaredField("denyInserts");
        deny.setAccessible(true);
        deny.set(provider, true);
        // The row is found by title, since the order here is the list's own.
        int alpha = titles().indexOf("alpha");
        more(alpha, R.id.c);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.getAction());

        // Inserts are allowed again before the chosen folder comes back.
        deny.set(provider, false);
        // A tree URI for Movies on primary storage (%3A is an encoded colon).
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AMovies");
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(tree));
        // Alpha leaves the private list and its original file is back at its full 1 MB, with the i
        // toast.
        waitFor(() -> titles().equals(Arrays.asList("beta")));
        assertTrue(files[0].exists());
        assertEquals(MB, files[0].length());
        assertEquals(app.getString(R.string.i), ShadowToast.getTextOfLatestToast());
    }

    /** Hides two videos (name, size pairs) and opens the private list with the PIN. */
    private File[] hide(String a, long aSize, String b, long bSize) throws Exception {
        // Both files are written under Movies/Trip and scanned into the store before being hidden.
        File[] files = {media.video("Movies/Trip/" + a + ".mp4", aSize), media.video("Movies/Trip/" + b + ".mp4", bSize)};
        VideoListViewModel vm = new VideoListViewModel.Factory(app).create(VideoListViewModel.class);
        for (VideoEntity video : TestMedia.scan(app, 2)) {
            vm.moveVideoToPrivate(video, false);
        }
        // Waits until both original files have been moved away.
        waitFor(() -> !files[0].exists() && !files[1].exists());
        // A stored PIN makes the screen ask to unlock instead of asking for a new PIN.
        PrefsStore.putObject(app, "pin_code", "1234");
        start(new Intent(app, PrivateVideosActivity.class));
        TestPin.enter(pad(), "1234");
        TestScreens.idle();
        // Waits until the list's query has delivered both rows.
        waitFor(() -> list().getItemCount() == 2);
        return files;
    }

    private void start(Intent intent) {
        // setup() runs create, start and resume; idle then lets the posted work run.
        activity = Robolectric.buildActivity(PrivateVideosActivity.class, intent).setup().get();
        TestScreens.idle();
    }

    private PinLockView pad() {
        return activity.findViewById(R.id.hd_pin_pad);
    }

    private RecyclerView recycler() {
        return find(activity.getSupportFragmentManager().findFragmentById(R.id.Z0).requireView());
    }

    /**
     * Depth first in child order; returns the first RecyclerView found, or null if there is none.
     */
    private static RecyclerView find(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private VideoAdapter list() {
        return (VideoAdapter) recycler().getAdapter();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Without a RecyclerView yet the result is empty, so waitFor can poll before the list is
        // shown.
        if (recycler() != null) {
            for (VideoEntity video : list().getItems()) {
                titles.add(video.getTitle());
            }
        }
        return titles;
    }

    /** Picks a field and a direction in the sort dialog and confirms. */
    private void sort(int field, int direction) {
        activity.findViewById(R.id.S0).performClick();
        TestScreens.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.H2)).check(field);
        ((RadioGroup) dialog.findViewById(R.id.C2)).check(direction);
        dialog.findViewById(R.id.O3).performClick();
        TestScreens.idle();
    }

    /** Opens the row's more menu and picks an entry. */
    private void more(int position, int entry) {
        TestScreens.row(recycler(), position).findViewById(R.id.hd_video_more).performClick();
        TestScreens.idle();
        // The entries come from the latest popup window's content, searched for its ListView.
        ListView entries = listView(shadowOf(app).getLatestPopupWindow().getContentView());
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            // Every entry with a matching id is clicked; with no match nothing happens.
            if (((MenuItem) entries.getAdapter().getItem(i)).getItemId() == entry) {
                entries.performItemClick(null, i, 0);
            }
        }
        TestScreens.idle();
    }

    private static ListView listView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // The loop runs only for a ViewGroup; any other view ends the search with null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
