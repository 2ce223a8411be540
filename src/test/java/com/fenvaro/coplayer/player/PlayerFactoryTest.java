package com.fenvaro.coplayer.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.fenvaro.ijkplayer.IjkPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import media.MediaItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import playerinfo.PlayerDescriptor;
import playerkit.PlayerRegistry;

@RunWith(RobolectricTestRunner.class)
public class PlayerFactoryTest {

    @Test
    public void registeredIjkPlayerPreparesAFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // As VideoApplication.onCreate registers it.
        PlayerRegistry.init(app);
        PlayerRegistry.register(new PlayerDescriptor(1, IjkPlayer.class.getName(), "ijkplayer"));
        PlayerRegistry.setDefaultPlayer(1);
        File file = new File(app.getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));

        BasePlayer player = PlayerFactory.createPlayer(1);
        assertTrue(player instanceof IjkPlayer);
        List<Integer> states = new ArrayList<>();
        player.setOnPlayerEventListener((code, bundle) -> {
            if (code == -268435456) states.add(bundle.getInt("key_int"));
        });
        MediaItem item = new MediaItem();
        item.setData(file.getPath());
        player.setDataSource(item);
        player.start();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(states.toString(), states.contains(2));
        assertEquals(3, player.getState());
        assertEquals(5000, player.getDuration());
    }
}
