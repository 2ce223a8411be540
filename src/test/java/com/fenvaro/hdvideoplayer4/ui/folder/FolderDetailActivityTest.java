/*
 * Checks the folder detail screen: three videos in two folders are written and scanned, and the
 * screen is opened through FolderDetailActivity.start for the Trip folder. The test checks the
 * title, the day-mode status bar style, that the list holds only Trip's videos, that a tap hands
 * the whole list and the tapped index to PlayerManager and opens the player, and that the back
 * button finishes the screen.
 */
package com.fenvaro.hdvideoplayer4.ui.folder;

import static app.videostore.TestMedia.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.hdvideoplayer4.R;
import com.fenvaro.hdvideoplayer4.TestScreens;
import com.fenvaro.hdvideoplayer4.ui.play.VideoPlayActivity;
import com.fenvaro.hdvideoplayer4.ui.video.VideoAdapter;

import java.io.File;

import app.player.PlayerManager;
import app.videostore.TestMedia;
import entity.VideoEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The folder detail screen (#9 job 1), started by FolderDetailActivity.start for one of two folders. */
@RunWith(RobolectricTestRunner.class)
public class FolderDetailActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TestMedia.reset(app);
    }

    @Test
    public void listsThatFoldersVideosOnlyPlaysATapAndClosesOnBack() throws Exception {
        TestMedia media = new TestMedia();
        // The parent of the first written video is the Trip folder whose path the screen is opened
        // for.
        File trip = media.video("Movies/Trip/alpha.mp4", 1024).getParentFile();
        media.video("Movies/Trip/beta.mp4", 1024);
        media.video("Movies/Home/gamma.mp4", 1024);
        TestMedia.scan(app, 3);
        // Both player flags are cleared so state left by another test does not change how a tap
        // plays.
        PlayerManager.getInstance().setInFloatingWindow(false);
        PlayerManager.getInstance().setBackgroundPlayback(false);

        // A plain Activity serves only as caller, so its shadow records the intent that start()
        // sends.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        FolderDetailActivity.Companion.start(caller, trip.getPath());
        FolderDetailActivity activity = Robolectric.buildActivity(FolderDetailActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        assertEquals("Trip", ((TextView) activity.findViewById(R.id.hd_folder_name)).getText().toString());
        // Day mode: dark status bar icons over the light window background.
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        RecyclerView list = activity.findViewById(power.hd.videoplayer.R.id.rv_video);
        VideoAdapter adapter = (VideoAdapter) list.getAdapter();
        // The adapter fills asynchronously, so the test waits for Trip's two videos instead of
        // reading at once.
        waitFor(() -> adapter.getData().size() == 2);
        for (VideoEntity video : adapter.getData()) {
            assertEquals(trip.getPath(), video.getFolderPath());
        }

        // The tapped position, 1, must become the player's index, and the playlist must equal the
        // adapter's full list, not just the tapped video.
        TestScreens.row(list, 1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(adapter.getData(), PlayerManager.getInstance().getPlaylist());
        assertEquals(1, PlayerManager.getInstance().getIndex());

        activity.findViewById(R.id.hd_back_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
