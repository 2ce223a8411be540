/*
 * Opens the search screen and the recent-videos screen over three videos that TestMedia writes and
 * scans before each test and resets after it. Each test reads the titles a screen shows from its
 * VideoAdapter through titles(). Screens are built with the Intent their callers use: the search
 * screen from an explicit Intent, the recent screen from the Intent that
 * RecentDetailActivity.Launcher.start asks its caller to start. Lists are checked through waitFor
 * instead of a single assert, and the adapter field must be set before titles() is called.
 */
package com.fenvaro.hdvideoplayer4;

import static app.videostore.TestMedia.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.hdvideoplayer4.search.SearchActivity;
import com.fenvaro.hdvideoplayer4.ui.recent.RecentDetailActivity;
import com.fenvaro.hdvideoplayer4.ui.video.VideoAdapter;
import com.fenvaro.videostorecompat.db.VideoStoreDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.video.data.VideoDao;
import app.videostore.TestMedia;
import entity.VideoEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The search screen and the recently watched videos, each started as its callers
 * do, over three scanned videos: alpha, alphabet, gamma.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchAndRecentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private List<VideoEntity> videos;
    private VideoAdapter adapter;

    @Before
    public void setUp() throws Exception {
        TestMedia media = new TestMedia();
        media.video("Movies/Trip/alpha.mp4", 1024);
        media.video("Movies/Trip/alphabet.mp4", 1024);
        media.video("Movies/Home/gamma.mp4", 1024);
        // The recent test relies on index 0 being alpha and index 2 being gamma.
        videos = TestMedia.scan(app, 3);
    }

    @After
    public void tearDown() throws Exception {
        TestMedia.reset(app);
    }

    @Test
    public void searchShowsMatchingTitlesNoneWhenClearedAndItsIconsAndSearchActionWork() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class))
                .setup().get();
        // Kept in the field that titles() reads.
        adapter = (VideoAdapter) ((RecyclerView) activity.findViewById(power.hd.videoplayer.R.id.rv_video)).getAdapter();
        EditText input = activity.findViewById(R.id.j3);
        View clear = activity.findViewById(R.id.O);
        InputMethodManager keyboard = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard must already be showing when the screen opens, before any typing.
        assertTrue(shadowOf(keyboard).isSoftInputVisible());

        input.setText("alpha");
        // alpha matches two titles, alpha and alphabet, in either order, and leaves gamma out.
        waitFor(() -> titles().size() == 2 && titles().containsAll(Arrays.asList("alpha", "alphabet")));
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        TestScreens.idle();
        assertEquals("", input.getText().toString());
        assertTrue(titles().isEmpty());
        // Clearing empties both the text and the list and hides the clear view as INVISIBLE, not
        // GONE.
        assertEquals(View.INVISIBLE, clear.getVisibility());

        // Upper-case GAM must still find gamma, and the search action must hide the keyboard.
        input.setText("GAM");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        waitFor(() -> titles().equals(Arrays.asList("gamma")));

        activity.findViewById(R.id.w).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recentListsWatchedVideosNewestFirstAndClearsThemOnConfirmedDelete() throws Exception {
        VideoDao dao = VideoStoreDatabase.getInstance(app).videoDao();
        // Both playback updates run on their own thread, and join waits for them before the screen
        // opens; gamma gets the later value, 2000 against 1000.
        Thread played = new Thread(() -> {
            dao.updatePlaybackTimeById(videos.get(0).getId(), 0, 1000);
            dao.updatePlaybackTimeById(videos.get(2).getId(), 0, 2000);
        });
        played.start();
        played.join();

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The launcher helper starts the screen from the caller; its Intent is then taken from the
        // caller's shadow, so the screen is built as Android would start it.
        RecentDetailActivity.Launcher.start(caller);
        RecentDetailActivity activity = Robolectric.buildActivity(RecentDetailActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // The list is the first child of that container.
        adapter = (VideoAdapter) ((RecyclerView) ((ViewGroup) activity.findViewById(R.id.b0)).getChildAt(0)).getAdapter();
        // Newest first, gamma then alpha; alphabet was never played and must not appear.
        waitFor(() -> titles().equals(Arrays.asList("gamma", "alpha")));

        activity.findViewById(R.id.A2).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm dialog's message must be that string resource.
        assertEquals(app.getString(R.string.m0), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button, no entry may remain.
        waitFor(() -> titles().isEmpty());

        activity.findViewById(R.id.f0).performClick();
        assertTrue(activity.isFinishing());
    }

    private List<String> titles() {
        // Titles come in adapter order, so equals checks order as well as content.
        List<String> titles = new ArrayList<>();
        for (VideoEntity video : adapter.getData()) {
            titles.add(video.getTitle());
        }
        return titles;
    }
}
