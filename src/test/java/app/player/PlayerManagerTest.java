/*
 * Robolectric test over five 64-byte files in the app's files dir, each registered with
 * ShadowMediaPlayer as 5000 ms long so the shadow player can prepare them. setUp installs them as
 * the PlayerManager singleton's playlist with a CoverManagerImpl data store, and tearDown releases
 * the player. The tests check how the index moves on next and previous under each repeat mode, how
 * it tracks removals, and which audio effects are built from PrefsStore values.
 */
package app.player;

import app.videostore.TestMedia;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Looper;

import com.fenvaro.hdvideoplayer4.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.ui.PrefsStore;
import cover.CoverManagerImpl;
import entity.VideoEntity;
import media.MediaItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The playlist rules of the player (next, previous, removal) and the saved audio effects, over
 * files the test wrote.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerManagerTest {

    private Application app;
    private PlayerManager manager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        List<VideoEntity> videos = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            File file = new File(app.getFilesDir(), "v" + i + ".mp4");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[64]);
            }
            // MediaInfo takes a duration of 5000 ms and a preparation delay of 0.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
            VideoEntity video = new VideoEntity();
            // Ids start at 1, so file vN has id N+1.
            video.setId(i + 1);
            video.setTitle("v" + i);
            video.setPath(file.getPath());
            video.setDuration(5000);
            videos.add(video);
        }
        manager = PlayerManager.getInstance();
        manager.setDataStore(new CoverManagerImpl());
        manager.setPlaylist(videos);
    }

    @After
    public void tearDown() throws Exception {
        TestMedia.releasePlayer();
    }

    private String playing() {
        // The playing title comes from the MediaItem that the data store holds under
        // "data_source".
        return ((MediaItem) manager.getDataStore().getData().get("data_source")).getTitle();
    }

    @Test
    public void nextAndPreviousAtTheEndsOfTheList() {
        manager.playIndex(4);
        // Stop at the end (0) and repeat one (2) both end at the last item.
        for (int mode : new int[]{0, 2}) {
            manager.setRepeatMode(mode);
            // In repeat modes 0 and 2, playNext at the last index returns false, shows the no-next
            // toast and leaves the index at 4.
            assertFalse(manager.playNext());
            assertEquals(app.getString(R.string.no_next_video), ShadowToast.getTextOfLatestToast());
            assertEquals(4, manager.getIndex());
        }
        manager.setRepeatMode(1);
        // Repeat mode 1 wraps both ways: next from 4 goes to 0, and previous from 0 returns to 4.
        assertTrue(manager.playNext());
        assertEquals(0, manager.getIndex());
        assertEquals("v0", playing());
        assertTrue(manager.playPrevious());
        assertEquals(4, manager.getIndex());
        assertEquals("v4", playing());

        manager.setRepeatMode(0);
        manager.playIndex(0);
        // With mode 0 at index 0, previous fails with its own toast, while next moves to index 1.
        assertFalse(manager.playPrevious());
        assertEquals(app.getString(R.string.no_previous_video), ShadowToast.getTextOfLatestToast());
        assertTrue(manager.playNext());
        // Idling lets the shadow player finish preparing, after which isPlaying is true.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("v1", playing());
        assertTrue(manager.isPlaying());
    }

    @Test
    public void removingItemsKeepsTheIndexOnThePlayingOne() {
        manager.playIndex(2);
        // The list starts as v0 to v4, with v2 playing at 2. Removing index 0 shifts v2 to index
        // 1. Removing index 3, after it, leaves v2 at 1 in v1, v2, v3.
        manager.removeItem(0);
        assertEquals(1, manager.getIndex());
        manager.removeItem(3);
        assertEquals(1, manager.getIndex());
        assertEquals("v2", manager.getPlaylist().get(manager.getIndex()).getTitle());
        // The playing one: the next slides into its place, or at the end the one before plays.
        manager.removeItem(1);
        // The list is now v1, v3, with v3 taking index 1 and playing.
        assertEquals(1, manager.getIndex());
        assertEquals("v3", playing());
        manager.removeItem(1);
        // Removing v3, which was last and playing, leaves v1 alone at index 0, now playing.
        assertEquals(0, manager.getIndex());
        assertEquals("v1", playing());
        // After each removal, the sources list matches the playlist in length.
        assertEquals(manager.getPlaylist().size(), manager.getSources().size());
        // The last one left: the whole player goes.
        manager.removeItem(0);
        // Once the list is empty, getInstance returns a new object rather than this manager.
        assertNotSame(manager, PlayerManager.getInstance());
    }

    /** The effects the manager holds; it offers no getter for them. */
    @SuppressWarnings("unchecked")
    private <T> T effect(String name) throws Exception {
        // Reads the private field by name. The cast to T is unchecked, so a wrong expected type
        // only fails where the result is assigned.
        Field field = PlayerManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(manager);
    }

    @Test
    public void savedAudioEffectsAreAppliedAndReleased() throws Exception {
        // Stored values: bass 300, virtualizer 700, reverb preset 3, and five equalizer values 1
        // to 5.
        PrefsStore.putObject(app, "eq_bassboost_value", 300f);
        PrefsStore.putObject(app, "3d_value", 700f);
        PrefsStore.putObject(app, "eq_presetreverb_value", 3);
        PrefsStore.putObject(app, "eq_value", new int[]{1, 2, 3, 4, 5});
        manager.playIndex(0);
        // Idling lets the first item finish preparing before the effects are restored.
        shadowOf(Looper.getMainLooper()).idle();

        manager.restoreSettings(app, true);
        Equalizer equalizer = effect("equalizer");
        BassBoost bassBoost = effect("bassBoost");
        Virtualizer virtualizer = effect("virtualizer");
        PresetReverb reverb = effect("presetReverb");
        // The saved values 3 and 5 for bands 2 and 4 come back as 300 and 500, so in both asserted
        // bands the stored value is applied times 100.
        assertEquals(300, equalizer.getBandLevel((short) 2));
        assertEquals(500, equalizer.getBandLevel((short) 4));
        assertEquals(300, bassBoost.getRoundedStrength());
        assertEquals(700, virtualizer.getRoundedStrength());
        assertEquals(3, reverb.getPreset());
        for (AudioEffect e : new AudioEffect[]{equalizer, bassBoost, virtualizer, reverb}) {
            assertTrue(e.getEnabled());
        }

        // Passing false releases the effects, leaving all four fields null.
        manager.restoreSettings(app, false);
        assertEquals(null, effect("equalizer"));
        assertEquals(null, effect("bassBoost"));
        assertEquals(null, effect("virtualizer"));
        assertEquals(null, effect("presetReverb"));
    }
}
