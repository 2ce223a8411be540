/*
 * Drives the system engine (id 0) and the IjkPlayer engine (id 1), created through PlayerFactory,
 * against Robolectric's ShadowMediaPlayer. In that shadow, addMediaInfo sets each path's duration
 * and preparation delay, and advancing the main looper moves playback time forward. create
 * attaches listeners that append to the events, states and errors lists, which each test then
 * reads. item writes a real file and wraps its path in a MediaItem. The helpers playsThrough and
 * startsWhenAsked run one script on both engines, so both must report the same state numbers and
 * event codes.
 */
package com.fenvaro.coplayer.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.fenvaro.ijkplayer.IjkPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import media.MediaItem;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import playerinfo.PlayerDescriptor;
import playerkit.PlayerRegistry;

/**
 * Both engines, created by id as the player controller creates them, on a file the test wrote:
 * prepare, start, pause, seek, resume, completion, a late start, reuse after release, and a
 * missing file.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerFactoryTest {

    private Application app;
    /**
     * Filled by every player made through create in the current test; JUnit makes a new test
     * instance for each test, so these lists start empty each time.
     */
    private final List<Integer> events = new ArrayList<>();
    private final List<Integer> states = new ArrayList<>();
    private final List<Integer> errors = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // As VideoApplication.onCreate registers it; id 0 is the registry's own.
        PlayerRegistry.init(app);
        PlayerRegistry.register(new PlayerDescriptor(1, IjkPlayer.class.getName(), "ijkplayer"));
    }

    private BasePlayer create(int id) {
        BasePlayer player = PlayerFactory.createPlayer(id);
        player.setOnPlayerEventListener((code, bundle) -> {
            events.add(code);
            // Only events with this code carry an int under key_int, which is collected as the
            // state sequence; all other codes land in events alone.
            if (code == -268435456) states.add(bundle.getInt("key_int"));
        });
        player.setOnErrorEventListener((code, bundle) -> errors.add(code));
        return player;
    }

    private MediaItem item(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 64 zero bytes are enough for the file to exist; what the shadow reports for this
            // path comes from addMediaInfo or addException.
            out.write(new byte[64]);
        }
        MediaItem item = new MediaItem();
        item.setData(file.getPath());
        return item;
    }

    private void playsThrough(int id, Class<?> engine) throws Exception {
        MediaItem item = item("clip.mp4");
        // MediaInfo(5000, 100) gives a 5000 ms clip that takes 100 ms to prepare, so the 100 ms
        // idle below is just long enough for preparation to end and the pending start to run.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 100));
        BasePlayer player = create(id);
        assertTrue(engine.isInstance(player));

        player.setDataSource(item);
        // Right after setDataSource the player is in state 1 and, not yet prepared, reports a
        // duration of 0.
        assertEquals(1, player.getState());
        assertEquals(0, player.getDuration());
        // Asked to start while preparing: it starts once prepared.
        player.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The state list, passed as the failure message, must hold 1, 2 and 3; containsAll ignores
        // order and repeats.
        assertTrue(states.toString(), states.containsAll(List.of(1, 2, 3)));
        assertTrue(events.containsAll(List.of(-2, -8)));
        assertTrue(player.isPlaying());
        assertEquals(5000, player.getDuration());

        player.pause();
        assertEquals(4, player.getState());
        assertTrue(events.contains(-32));
        player.seekTo(2000);
        // The seek's events are only delivered once the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.containsAll(List.of(-8192, -16384)));
        assertEquals(2000, player.getCurrentPosition());

        player.resume();
        assertEquals(3, player.getState());
        // Resumed at 2000 ms of a 5000 ms clip, 3000 ms remain; idling 3100 ms passes the end, so
        // the state must turn to 6 and event -512 must appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(6, player.getState());
        assertTrue(events.contains(-512));
        player.release();
        assertEquals(5, player.getState());
    }

    @Test
    public void systemPlayerPlaysAFileThrough() throws Exception {
        playsThrough(0, SystemMediaPlayer.class);
    }

    @Test
    public void ijkPlayerPlaysAFileThrough() throws Exception {
        playsThrough(1, IjkPlayer.class);
    }

    @Test
    public void aMissingFileEndsInTheErrorState() throws Exception {
        MediaItem item = item("gone.mp4");
        // Written and then deleted, so the path is a real location with no file behind it.
        new File(item.getPath()).delete();
        // What MediaPlayer does on a device when the file is not there.
        ShadowMediaPlayer.addException(DataSource.toDataSource(item.getPath()), new FileNotFoundException(item.getPath()));

        BasePlayer system = create(0);
        system.setDataSource(item);
        assertEquals(-1, system.getState());
        // setDataSource fails at once, with no idling, and reports exactly one error.
        assertEquals(List.of(-16775168), errors);

        BasePlayer ijk = create(1);
        ijk.setDataSource(item);
        assertEquals(-1, ijk.getState());
        // Both players share the errors list, so the second failure appends the same code after
        // the first.
        assertEquals(List.of(-16775168, -16775168), errors);
        ijk.start();
        // Starting a player in the error state leaves it in that state.
        assertEquals(-1, ijk.getState());
    }

    private void startsWhenAsked(int id) throws Exception {
        MediaItem clip = item("clip.mp4");
        MediaItem next = item("next.mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 100));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(next.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 100));
        BasePlayer player = create(id);

        // Prepared before anyone asked to start: it waits, then starts at the asked position.
        player.setDataSource(clip);
        // 200 ms covers the 100 ms preparation; with no start asked, the player stays prepared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(2, player.getState());
        player.start(2000);
        // idle runs pending tasks without moving the clock, so the position is exactly the asked
        // 2000.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, player.getState());
        assertEquals(2000, player.getCurrentPosition());

        // Started at a position while preparing (a sound without a picture), then the next item:
        // that one starts from its beginning.
        player.setDataSource(clip);
        player.start(3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // At least 3000: the asked position plus whatever play time follows preparation within the
        // 200 ms.
        assertTrue(player.getCurrentPosition() >= 3000);
        player.setDataSource(next);
        player.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(3, player.getState());
        // A start position of 3000 carried over to the next item would fail this check; the
        // position is the failure message.
        assertTrue(String.valueOf(player.getCurrentPosition()), player.getCurrentPosition() < 1000);
    }

    @Test
    public void systemPlayerStartsWhenAsked() throws Exception {
        startsWhenAsked(0);
    }

    @Test
    public void ijkPlayerStartsWhenAsked() throws Exception {
        startsWhenAsked(1);
    }

    /** MediaPlayer fails a call in the wrong state, as on a device. */
    private BasePlayer createStrict(int id) {
        // The create listener only affects MediaPlayers made after this call, so it must be set
        // before create builds the player.
        ShadowMediaPlayer.setCreateListener((mp, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        return create(id);
    }

    private void releasedAndReused(BasePlayer player, MediaItem item) {
        player.release();
        // After release the player is not playing and its duration is back to 0, as before any
        // preparation.
        assertFalse(player.isPlaying());
        assertEquals(0, player.getDuration());
        player.setDataSource(item);
        // Started straight after setDataSource, so under the strict shadow the engine must hold
        // the start until preparation ends within the 200 ms idle.
        player.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(player.isPlaying());
    }

    @Test
    public void systemPlayerPausedWhilePreparingAndReusedAfterRelease() throws Exception {
        MediaItem item = item("clip.mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 100));
        BasePlayer player = createStrict(0);
        player.setDataSource(item);
        // Paused before preparation ends: once prepared during the 200 ms idle, the player stays
        // paused in state 4 instead of playing.
        player.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(4, player.getState());
        player.resume();
        // resume plays at once, with no idle in between.
        assertTrue(player.isPlaying());
        releasedAndReused(player, item);
    }

    @Test
    public void ijkPlayerReusedAfterRelease() throws Exception {
        MediaItem item = item("clip.mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 100));
        // The ijk engine is released before it has loaded anything, then loaded and started.
        releasedAndReused(createStrict(1), item);
    }
}
