package com.fenvaro.hdvideoplayer4.ui.play;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.player.PlayerManager;
import com.fenvaro.hdvideoplayer4.R;
import app.videostore.TestMedia;
import com.fenvaro.hdvideoplayer4.service.PlaybackService;
import com.fenvaro.videostorecompat.db.VideoStoreDatabase;
import entity.VideoEntity;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the player screen as a list screen does: two videos the test wrote, scanned into the
 * store, handed to PlayerManager with setPlaylist/setIndex. The test stands in for the device's
 * decoder (a file plays if it exists, a stream if its server answers) and for the system's
 * binding of the playback service.
 */
public abstract class PlayerScreenTest {
    static final int DURATION = 5000;

    Application app;
    TestMedia media;
    List<VideoEntity> videos;
    ServiceController<PlaybackService> service;
    /** The engine's MediaPlayer made last. */
    RateShadow engine;
    ActivityController<VideoPlayActivity> screen;

    /** MediaPlayer keeps the rate it is given, as a decoder would. */
    @Implements(MediaPlayer.class)
    public static class RateShadow extends ShadowMediaPlayer {
        PlaybackParams params = new PlaybackParams();

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            this.params = params;
        }

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }
    }

    @Before
    public void setUpPlayer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> playable(ReflectionHelpers.getField(source, "dataSource"))
                ? new ShadowMediaPlayer.MediaInfo(DURATION, 0) : null);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> engine = (RateShadow) shadow);
        media = new TestMedia();
        media.video("Movies/Trip/alpha.mp4", 4096);
        media.video("Movies/Trip/beta.mp4", 4096);
        videos = TestMedia.scan(app, 2);
        // As on a device, unbinding does not report a disconnection.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        service = Robolectric.buildService(PlaybackService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class),
                service.get().onBind(new Intent().putExtra("bind", true)));
    }

    @After
    public void tearDownPlayer() throws Exception {
        TestMedia.reset(app);
    }

    private static boolean playable(String source) {
        if (!source.startsWith("http")) {
            return new File(source.replace("file://", "")).exists();
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
            return connection.getResponseCode() == 200;
        } catch (Exception e) {
            return false;
        }
    }

    /** Plays the playlist from index as VideoFragment and FolderFragment start the screen. */
    VideoPlayActivity play(List<VideoEntity> playlist, int index) {
        PlayerManager.getInstance().setPlaylist(playlist);
        PlayerManager.getInstance().setNetworkStream(false);
        PlayerManager.getInstance().setIndex(index);
        return start(new Intent(app, VideoPlayActivity.class));
    }

    VideoPlayActivity start(Intent intent) {
        screen = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        idle(100);
        return screen.get();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    View view(int id) {
        return screen.get().findViewById(id);
    }

    /** Taps of a finger on the video (on no control), 100 ms apart, as the gesture detector sees them. */
    void tap(int times) {
        View video = ((ViewGroup) view(R.id.U2)).getChildAt(0);
        for (int i = 0; i < times; i++) {
            long now = SystemClock.uptimeMillis();
            video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
            idle(10);
            video.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 5, 5, 0));
            idle(90);
        }
        idle(300);
    }

    void click(int id) {
        view(id).performClick();
        idle(10);
    }

    /** The stored row of a video, read off the main thread as Room requires. */
    VideoEntity stored(long id) throws Exception {
        return Executors.newSingleThreadExecutor().submit(() ->
                VideoStoreDatabase.getInstance(app).videoDao().getVideo(id)).get();
    }
}
