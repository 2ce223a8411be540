/*
 * Tests VideoPlayActivity started by a plain Intent, reusing the inherited fixtures (videos, app,
 * engine, service, idle, click, stored) and the same shadow set as PlaybackServiceTest. open()
 * fills the PlayerManager singleton with the local playlist at index 0 before building the
 * activity, so the screen starts on the first video. The old controller is kept so tests can drive
 * its lifecycle, and view() looks ids up in its activity. Tests advance time with idle, then check
 * the player, toasts, preferences and the stored playback row.
 */
package com.fenvaro.hdvideoplayer4.ui.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import app.equalizer.PlayerSettingsDialog;
import app.player.PlayerManager;
import app.ui.PrefsStore;
import app.videostore.TestMedia;
import com.fenvaro.hdvideoplayer4.R;
import com.fenvaro.hdvideoplayer4.ui.activity.VideoPlayActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** The older player screen, each job from its own Intent over the player the list screens fill. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayerScreenTest.RateShadow.class, PlaybackServiceTest.SessionRelay.class,
        PlaybackServiceTest.ControllerRelay.class})
public class OldPlayerScreenTest extends PlayerScreenTest {
    // Controller of the screen built most recently; tests take it through pause, stop and destroy
    // before building another.
    private ActivityController<VideoPlayActivity> old;

    private VideoPlayActivity open() {
        PlayerManager.getInstance().setPlaylist(videos);
        PlayerManager.getInstance().setNetworkStream(false);
        PlayerManager.getInstance().setIndex(0);
        old = Robolectric.buildActivity(VideoPlayActivity.class, new Intent(app, VideoPlayActivity.class)).setup();
        idle(100);
        return old.get();
    }

    // Points the inherited view lookup at the activity held by old.
    @Override
    View view(int id) {
        return old.get().findViewById(id);
    }

    // Clicking replay_button opens PlayerSettingsDialog, found by its tag; requireView throws if
    // the dialog has no view yet.
    private View morePanel() {
        click(R.id.replay_button);
        return ((DialogFragment) old.get().getSupportFragmentManager().findFragmentByTag(PlayerSettingsDialog.TAG)).requireView();
    }

    @Test
    public void thePlaylistPlaysOnToTheNextVideoAndStopsAtItsEnd() {
        open();
        PlayerManager player = PlayerManager.getInstance();
        assertTrue(player.isPlaying());
        // Idling for one video length plus 500 ms plays past the end, so the player moves to index
        // 1 and keeps playing. At the end of the last video the index stays at 1 and next_hint is
        // shown.
        idle(DURATION + 500);
        assertEquals(1, player.getIndex());
        assertTrue(player.isPlaying());
        idle(DURATION + 500);
        assertEquals(1, player.getIndex());
        assertEquals(app.getString(R.string.next_hint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMorePanelSetsSpeedModeSleepTimerAndBackgroundPlay() {
        VideoPlayActivity activity = open();
        PlayerManager player = PlayerManager.getInstance();
        View panel = morePanel();
        // After the three panel entries are clicked, the engine runs at speed 1.5, the v0 toast
        // shows 15, and the last video wraps to the first at its end.
        for (int id : new int[]{R.id.j2, R.id.d2, R.id.s2}) {
            panel.findViewById(id).performClick();
        }
        assertEquals(1.5f, engine.params.getSpeed(), 0);
        assertEquals(app.getString(R.string.v0, 15), ShadowToast.getTextOfLatestToast());
        // Repeat-all wraps from the last video to the first.
        player.playIndex(1);
        idle(DURATION + 500);
        assertEquals(0, player.getIndex());

        // 15 * 60_000 = 900,000 ms, fifteen minutes of idle time, after which the screen is
        // finishing.
        idle(15 * 60_000);
        assertTrue(activity.isFinishing());
        old.pause().stop().destroy();

        activity = open();
        // Drains the services started so far, each of which carries "bind", so the next
        // getNextStartedService returns only what the t3 click starts.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            assertTrue(next.hasExtra("bind"));
        }
        morePanel().findViewById(R.id.t3).performClick();
        idle(100);
        assertTrue(activity.isFinishing());
        // That service start has no bind extra. After the screen is destroyed, the player keeps
        // playing in background mode, under a foreground notification titled alpha.
        assertFalse(shadowOf(app).getNextStartedService().hasExtra("bind"));
        old.pause().stop().destroy();
        player = PlayerManager.getInstance();
        assertTrue(player.isBackgroundPlayback());
        assertTrue(player.isPlaying());
        assertEquals("alpha", shadowOf(service.get()).getLastForegroundNotification().extras.getCharSequence("android.title").toString());
    }

    @Test
    public void repeatOneReplaysTheVideoAtItsEnd() {
        open();
        // After f2, the video's end restarts the same video: the index stays 0 and playback
        // continues.
        morePanel().findViewById(R.id.f2).performClick();
        idle(DURATION + 500);
        assertEquals(0, PlayerManager.getInstance().getIndex());
        assertTrue(PlayerManager.getInstance().isPlaying());
    }

    @Test
    public void leavingRecordsThePositionInTheVideosRow() throws Exception {
        VideoPlayActivity activity = open();
        // Two seconds of play give a position above zero. Going back stores the video's id as
        // video_last_play and, later, the position in its stored row, which the wait polls for.
        idle(2000);
        int position = PlayerManager.getInstance().getCurrentPosition();
        activity.onBackPressed();
        assertEquals(videos.get(0).getId(), PrefsStore.getObject(app, "video_last_play", 0L));
        TestMedia.waitFor(() -> {
            try {
                return stored(videos.get(0).getId()).getLastPlaybackTime() == position && position > 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aDataUriPlaysOnceTheStoragePermissionsAreGranted() {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // With a file Uri as the Intent's data and storage permissions not yet held, the screen
        // asks under request code 1. Granting them and delivering the result plays the file,
        // titled by its file name with extension.
        Intent intent = new Intent(app, VideoPlayActivity.class).setData(Uri.fromFile(new File(videos.get(0).getPath())));
        old = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        idle(100);
        assertEquals(1, shadowOf(old.get()).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(storage);
        old.get().onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle(100);
        assertTrue(PlayerManager.getInstance().isPlaying());
        assertEquals("alpha.mp4", ((TextView) view(R.id.title_text)).getText().toString());
        old.pause().stop().destroy();

        // Held already, they let it play at once.
        old = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        idle(100);
        assertTrue(PlayerManager.getInstance().isPlaying());
    }

    @Test
    public void theOrientationFollowsThePreferenceElseTheVideosRotation() {
        // The first video's rotation metadata is 90 degrees, and commit() writes the preference
        // before open() reads it. With "2" the result is landscape; with "0" it is portrait, and
        // that second screen must not be finishing.
        ShadowMediaMetadataRetriever.addMetadata(videos.get(0).getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("list_preference_screen_orientation", "2").commit();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, open().getRequestedOrientation());
        old.pause().stop().destroy();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("list_preference_screen_orientation", "0").commit();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, open().getRequestedOrientation());
        assertFalse(old.get().isFinishing());
    }
}
