/*
 * Runs the player in PlaybackService and checks its notification, media buttons and broadcasts,
 * using two shadows that act for the system session service. ControllerRelay records every
 * MediaController in the static controllers list as it is constructed. SessionRelay forwards each
 * metadata and playback-state change a session publishes to the recorded controllers that share
 * its token, and the list is cleared after each test. playInBackground takes the screen through
 * the notification-permission flow into the service, and press feeds media-button intents into the
 * session's callback as the system would.
 */
package com.fenvaro.hdvideoplayer4.ui.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.ResultReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.media.session.MediaButtonReceiver;

import app.equalizer.PlayerSettingsDialog;
import app.player.PlayerManager;
import app.videostore.TestMedia;
import com.fenvaro.hdvideoplayer4.R;
import com.fenvaro.hdvideoplayer4.service.PlaybackService;
import com.fenvaro.hdvideoplayer4.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Background playback: PlaybackService started from the player's settings sheet. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayerScreenTest.RateShadow.class, PlaybackServiceTest.SessionRelay.class,
        PlaybackServiceTest.ControllerRelay.class})
public class PlaybackServiceTest extends PlayerScreenTest {
    // Static because Robolectric creates the shadow instances, which leaves this list as the one
    // place both shadows share.
    static final List<MediaController> controllers = new ArrayList<>();

    /** The system's session service: what a session publishes reaches the controllers of its token. */
    @Implements(MediaSession.class)
    public static class SessionRelay extends ShadowMediaSession {
        @RealObject
        MediaSession session;

        /**
         * Metadata goes straight to each recorded controller whose token equals this session's;
         * controllers of other sessions are skipped.
         */
        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            for (MediaController controller : controllers) {
                if (controller.getSessionToken().equals(session.getSessionToken())) {
                    ((ShadowMediaController) Shadow.extract(controller)).executeOnMetadataChanged(metadata);
                }
            }
        }

        @Implementation
        protected void setPlaybackState(PlaybackState state) {
            // The state is also written into the real session's mPlaybackState field, so the
            // session holds it as well as its controllers.
            ReflectionHelpers.setField(session, "mPlaybackState", state);
            for (MediaController controller : controllers) {
                if (controller.getSessionToken().equals(session.getSessionToken())) {
                    ((ShadowMediaController) Shadow.extract(controller)).executeOnPlaybackStateChanged(state);
                }
            }
        }
    }

    @Implements(MediaController.class)
    public static class ControllerRelay extends ShadowMediaController {
        @RealObject
        MediaController controller;

        @Override
        @Implementation
        protected void __constructor__(Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            controllers.add(controller);
        }
    }

    @After
    public void forgetControllers() {
        // Cleared after each test so controllers left from a finished test never receive later
        // updates.
        controllers.clear();
    }

    /** The system hands a media button (a notification action's, a headset's) to the session. */
    private void press(Intent button) {
        // Reflection reaches the service's mediaSession and then the framework session's mCbStub,
        // whose onMediaButton is called as if from the package "android" with a null result
        // receiver; idle then lets the session callback run.
        MediaSessionCompat session = ReflectionHelpers.getField(service.get(), "mediaSession");
        Object callbacks = ReflectionHelpers.getField(session.getMediaSession(), "mCbStub");
        ReflectionHelpers.callInstanceMethod(callbacks, "onMediaButton", ClassParameter.from(String.class, "android"),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 1000),
                ClassParameter.from(Intent.class, button), ClassParameter.from(int.class, 0),
                ClassParameter.from(ResultReceiver.class, null));
        idle(100);
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up the notification by the id the service posts it under; returns null once it has
        // been canceled.
        return shadowOf(manager).getNotification(3146032);
    }

    // Titles of the notification's actions, in order.
    private static List<String> actions(Notification notification) {
        List<String> titles = new ArrayList<>();
        for (Notification.Action action : notification.actions) {
            titles.add(action.title.toString());
        }
        return titles;
    }

    private VideoPlayActivity playInBackground() {
        VideoPlayActivity activity = play(videos, 0);
        click(R.id.replay_button);
        ((PlayerSettingsDialog) activity.getSupportFragmentManager().findFragmentByTag(PlayerSettingsDialog.TAG))
                .requireView().findViewById(R.id.t3).performClick();
        // The t3 click asks for POST_NOTIFICATIONS under request code 2. A denial opens the app's
        // notification settings, and only the granted result finishes the screen and starts
        // PlaybackService.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] asked = {Manifest.permission.POST_NOTIFICATIONS};
        activity.onRequestPermissionsResult(2, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity.onRequestPermissionsResult(2, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.isFinishing());
        assertEquals(PlaybackService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The screen is destroyed first; startCommand then delivers the start to the service
        // controller with flags 0 and start id 1.
        screen.pause().stop().destroy();
        service.startCommand(0, 1);
        idle(100);
        return activity;
    }

    @Test
    public void playsOnWithTheNotificationItsButtonsAndTheExitBroadcast() throws Exception {
        playInBackground();
        PlayerManager player = PlayerManager.getInstance();
        assertTrue(player.isPlaying());
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("alpha", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Each action's PendingIntent wraps an intent to MediaButtonReceiver, so the presses below
        // replay those saved intents.
        assertEquals(List.of("Previous", "Pause", "Next"), actions(shown));
        for (Notification.Action action : shown.actions) {
            assertEquals(MediaButtonReceiver.class.getName(), shadowOf(action.actionIntent).getSavedIntent().getComponent().getClassName());
        }

        // The cover loads on its own; its metadata change redraws the notification.
        TestMedia.waitFor(() -> notification().getLargeIcon() != null);
        // Pressing the second action, Pause, stops playback and redraws the notification with Play
        // in its place.
        press(shadowOf(shown.actions[1].actionIntent).getSavedIntent());
        assertFalse(player.isPlaying());
        assertEquals(List.of("Previous", "Play", "Next"), actions(notification()));
        // Metadata published again while paused keeps the paused notification.
        app.sendBroadcast(new Intent("power.hd.videoplayer.update_play").setPackage(app.getPackageName()));
        idle(100);
        assertEquals(List.of("Previous", "Play", "Next"), actions(notification()));
        // The third action, Next, moves to beta; the title updates later, so it is polled. A bare
        // KEYCODE_MEDIA_PREVIOUS key event then returns to index 0.
        press(shadowOf(notification().actions[2].actionIntent).getSavedIntent());
        TestMedia.waitFor(() -> "beta".equals(notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString()));
        press(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS)));
        assertEquals(0, player.getIndex());

        idle(2000);
        int position = player.getCurrentPosition();
        // The exit broadcast makes the service stop itself, removes the notification and saves the
        // position reached after two seconds into the first video's stored row.
        app.sendBroadcast(new Intent("power.hd.videoplayer.exit").setPackage(app.getPackageName()));
        idle(100);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(notification());
        TestMedia.waitFor(() -> {
            try {
                return stored(videos.get(0).getId()).getLastPlaybackTime() == position;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void tappingTheNotificationReopensThePlayer() {
        playInBackground();
        PlayerManager player = PlayerManager.getInstance();
        // The content intent opens a stack of intents with MainActivity first. Starting the second
        // one as the screen stops the service, and the same PlayerManager instance leaves
        // background mode while alpha keeps playing.
        PendingIntent tap = shadowOf(service.get()).getLastForegroundNotification().contentIntent;
        Intent[] opened = shadowOf(tap).getSavedIntents();
        assertEquals(MainActivity.class.getName(), opened[0].getComponent().getClassName());
        start(opened[1]);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertSame(player, PlayerManager.getInstance());
        assertFalse(player.isBackgroundPlayback());
        assertTrue(player.isPlaying());
        assertEquals("alpha", ((TextView) view(R.id.title_text)).getText().toString());
    }
}
