/*
 * Plays a small file through PlayerController while ShadowMediaPlayer is told the file lasts 5000
 * ms, and drives playback only through clicks on cover views and a connectivity broadcast. The
 * covers share the data store of the CoverManagerImpl (data_source, is_playing,
 * is_network_resource), so a cover added later shows the same item. The two listeners collect what
 * the controller reports: codes from the error listener, and current_position ticks from the
 * prepared listener. The steps depend on their order, because each one starts from the state the
 * last one left: playing, paused, resumed from the window controls, network lost, retried.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.player.NetworkErrorView;
import app.player.PlayerControlsView;
import app.player.PlayerControlsView2;
import com.fenvaro.hdvideoplayer4.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cover.CoverManagerImpl;
import media.MediaItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The controller between the engine and its covers: the full-screen and floating-window controls
 * and the error overlay, over a file the test wrote.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerControllerTest {

    @Test
    public void coversDriveThePlayerAndReportToTheHost() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Application app = activity.getApplication();
        File file = new File(app.getFilesDir(), "walk.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bytes are never decoded, because ShadowMediaPlayer answers from the MediaInfo
            // registered next under the same path.
            out.write(new byte[64]);
        }
        // MediaInfo(5000, 0) gives a 5000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        MediaItem item = new MediaItem();
        item.setTitle("Walk");
        item.setData(file.getPath());

        PlayerController controller = new PlayerController(app);
        CoverManagerImpl covers = new CoverManagerImpl();
        covers.addCover("controller_cover", new PlayerControlsView(activity));
        covers.addCover("error_cover", new NetworkErrorView(activity));
        controller.setDataStore(covers);
        // actions gets every code passed to the error listener, and the checks below look for
        // 1010, 1012 and 1015 in it.
        List<Integer> actions = new ArrayList<>();
        List<Integer> ticks = new ArrayList<>();
        controller.setOnErrorListener((code, bundle) -> actions.add(code));
        controller.setOnPreparedListener((code, bundle) -> {
            // Only events with code -65536 are counted, each one adding the current_position it
            // carries.
            if (code == -65536) ticks.add(bundle.getInt("current_position"));
        });
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        // The cover container becomes the parent's only child, which is why getChildAt(0) finds it
        // and destroy() is expected to leave the parent empty.
        controller.attachContainer(parent, true);
        View container = parent.getChildAt(0);

        controller.setDataSource(item);
        controller.play(false);
        // Advances the fake clock by 2000 ms so that preparing finishes and at least two position
        // ticks are posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // The state is compared as a raw number: 3 after playing, then 4 after the pause click.
        assertEquals(3, controller.getState());
        assertEquals("Walk", ((TextView) container.findViewById(R.id.title_text)).getText().toString());
        assertTrue("ticks while playing: " + ticks, ticks.size() >= 2);
        container.findViewById(R.id.play_pause_button).performClick();
        assertEquals(4, controller.getState());

        // The floating window's controls replace the full-screen ones and show the same item.
        covers.removeCover("controller_cover");
        // The window controls are added into the same container and have to pick up the shared
        // data_source, which is why their tv_title already reads Walk.
        covers.addCover("window_controller_cover", new PlayerControlsView2(activity));
        // Copies the player's current state into the shared store so that the new controls start
        // from it.
        covers.getData().setBoolean("is_playing", controller.isPlaying());
        assertEquals(item, covers.getData().get("data_source"));
        assertEquals("Walk", ((TextView) container.findViewById(R.id.tv_title)).getText().toString());
        container.findViewById(R.id.iv_play).performClick();
        assertEquals(3, controller.getState());
        container.findViewById(R.id.iv_previous).performClick();
        container.findViewById(R.id.iv_next).performClick();
        // indexOf returns -1 for a missing code, so this fails if 1010 is absent while 1012 is
        // present, and passes if 1012 is absent.
        assertTrue(actions.toString(), actions.indexOf(1012) < actions.indexOf(1010));

        // A network stream loses its network: the overlay offers a retry and tells the host.
        covers.getData().setBoolean("is_network_resource", true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, and the broadcast is delivered when
        // the looper is idled.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, covers.getCover("error_cover").getView().getVisibility());
        assertEquals(app.getString(R.string.error_no_network),
                ((TextView) container.findViewById(R.id.message_text)).getText().toString());
        assertTrue(actions.contains(1015));
        container.findViewById(R.id.retry_button).performClick();
        // The retry click has to bring playback back to state 3.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, controller.getState());

        controller.destroy();
        assertEquals(0, parent.getChildCount());
    }
}
