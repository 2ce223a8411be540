package hbscratch;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HbScratchTest {
    @Test
    public void session() {
        Application app = RuntimeEnvironment.getApplication();
        MediaSessionCompat s = new MediaSessionCompat(app, "t", null, null);
        final String[] got = new String[1];
        s.setCallback(new MediaSessionCompat.Callback() {
            @Override public void onPause() { got[0] = "pause"; }
        });
        s.setActive(true);
        MediaControllerCompat c = s.getController();
        c.registerCallback(new MediaControllerCompat.Callback() {
            @Override public void onMetadataChanged(MediaMetadataCompat m) { System.out.println("HB cb metadata " + m); }
        });
        s.setMetadata(new MediaMetadataCompat.Builder().putString(MediaMetadataCompat.METADATA_KEY_TITLE, "x").build());
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("HB metadata=" + c.getMetadata() + " active=" + s.isActive());
        s.setPlaybackState(new PlaybackStateCompat.Builder().setState(3, 0, 1f).build());
        c.getTransportControls().pause();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("HB transport pause -> " + got[0]);
        c.dispatchMediaButtonEvent(new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_MEDIA_PAUSE));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("HB media button -> " + got[0]);
    }
}
