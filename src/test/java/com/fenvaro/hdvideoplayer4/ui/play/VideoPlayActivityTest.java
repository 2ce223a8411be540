/*
 * Drives the player screen through PlayerScreenTest's helpers: a test starts the screen on the two
 * scanned videos, a local stream or a file URI, presses controls, advances the main looper's clock
 * with idle, and checks PlayerManager's singleton state, the views, toasts and stored rows. Waits
 * such as DURATION + 500 let the shadow MediaPlayer reach the end of its 5000 ms video, so
 * playlist moves and the screen closing can be seen. Sheets opened by buttons are found in the
 * fragment manager by tag, and the audio effects are read out of PlayerManager's fields by
 * reflection.
 */
package com.fenvaro.hdvideoplayer4.ui.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.equalizer.EqualizerDialog;
import app.equalizer.PlayerSettingsDialog;
import app.equalizer.PlaylistDialog;
import app.player.PlayerManager;
import app.ui.PrefsStore;
import app.videostore.TestMedia;
import com.fenvaro.hdvideoplayer4.R;
import com.sun.net.httpserver.HttpServer;
import entity.VideoEntity;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/** The player screen's jobs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerScreenTest.RateShadow.class)
public class VideoPlayActivityTest extends PlayerScreenTest {

    /**
     * Throws ClassCastException if the view with this id is not a TextView.
     */
    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void playsPausesResumesAndSeeks() {
        play(videos, 0);
        PlayerManager player = PlayerManager.getInstance();
        // The shadow player reports DURATION, 5000 ms, so the screen shows it as 00:05; 1500 ms of
        // idle lets it prepare and start.
        idle(1500);
        assertTrue(player.isPlaying());
        assertEquals("alpha", text(R.id.title_text));
        assertEquals("00:05", text(R.id.duration_text));

        click(R.id.play_pause_button);
        assertFalse(player.isPlaying());
        click(R.id.play_pause_button);
        assertTrue(player.isPlaying());
        // Two taps 100 ms apart reach the gesture detector as a double tap, which toggles playback
        // just as the play/pause button does.
        tap(2);
        assertFalse(player.isPlaying());
        tap(2);
        assertTrue(player.isPlaying());

        SeekBar bar = (SeekBar) view(R.id.seek_bar);
        // The drag is replayed by hand on the listener: start tracking, progress 4000 with
        // fromUser true, then release.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(4000);
        drag.onProgressChanged(bar, 4000, true);
        // The time label follows the dragged progress before release: 4000 ms reads 00:04.
        assertEquals("00:04", text(R.id.current_time_text));
        drag.onStopTrackingTouch(bar);
        idle(400);
        // The position is checked only after release and 400 ms of idle, and must be at least the
        // dragged 4000 ms.
        assertTrue(player.getCurrentPosition() >= 4000);
    }

    @Test
    public void nextPreviousAndTheEndOfAVideoInEachRepeatMode() {
        VideoPlayActivity activity = play(videos, 0);
        PlayerManager player = PlayerManager.getInstance();
        // capture_button moves to the next video, as the title turning to beta shows; more_button
        // then brings the index back to 0.
        click(R.id.capture_button);
        assertEquals("beta", text(R.id.title_text));
        click(R.id.more_button);
        assertEquals(0, player.getIndex());
        // Stop at the end: the next one plays, and after the last the screen closes.
        idle(DURATION + 500);
        assertEquals(1, player.getIndex());
        assertTrue(player.isPlaying());
        // Repeat mode 1: after beta, the last video, ends, playback wraps to index 0.
        player.setRepeatMode(1);
        idle(DURATION + 500);
        assertEquals(0, player.getIndex());
        // Repeat mode 2: alpha ends and starts again, so the index stays 0 and it keeps playing.
        player.setRepeatMode(2);
        idle(DURATION + 500);
        assertEquals(0, player.getIndex());
        assertTrue(player.isPlaying());
        // Repeat mode 0 from the last index: when beta ends nothing follows and the activity
        // finishes.
        player.setRepeatMode(0);
        player.playIndex(1);
        idle(DURATION + 500);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockMuteOrientationAndControlsThatHide() {
        // The accelerometer is added before the screen starts, so the screen can find it when it
        // registers for sensor events.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        VideoPlayActivity activity = play(videos, 0);
        View controls = view(R.id.controls_layout);
        // After 3500 ms with no touch the controls hide; one tap shows them again.
        idle(3500);
        assertEquals(View.GONE, controls.getVisibility());
        tap(1);
        assertEquals(View.VISIBLE, controls.getVisibility());

        click(R.id.lock_button);
        // While locked, back does not close the screen.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // Locked, leaving and coming back keeps the screen from turning with the device.
        int requested = activity.getRequestedOrientation();
        screen.pause().resume();
        // A gravity reading of -9.8 along the x axis, as from a device turned on its side, arrives
        // after the pause and resume; the requested orientation must not change.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{-9.8f, 0, 0}).build());
        assertEquals(requested, activity.getRequestedOrientation());
        click(R.id.lock_button);

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int level = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Muting drops the music stream to 0, and the second press restores the level read before.
        click(R.id.mute_button);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        click(R.id.mute_button);
        assertEquals(level, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The rotation button requests landscape and stores 1 under orientation in the default
        // preferences.
        click(R.id.rotation_button);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("orientation", 0));
        // With the lock released, back finishes the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void streamShowsTheNetworkErrorUntilWifiComesBack() throws Exception {
        // A local server on a free port answers 200 with no body (length -1), so
        // PlayerScreenTest's playable check counts the stream as playable.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network, the connectivity broadcast makes the screen show the error
            // cover with the no-network message and a retry button, and nothing plays.
            shadowOf(network).setActiveNetworkInfo(null);
            VideoEntity stream = new VideoEntity();
            stream.setTitle("stream");
            stream.setPath("http://127.0.0.1:" + server.getAddress().getPort() + "/stream.mp4");
            PlayerManager.getInstance().setPlaylist(Collections.singletonList(stream));
            PlayerManager.getInstance().setNetworkStream(true);
            PlayerManager.getInstance().setIndex(0);
            start(new Intent(app, VideoPlayActivity.class));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            idle(100);
            assertEquals(View.VISIBLE, errorCover().getVisibility());
            assertEquals(app.getString(R.string.error_no_network), text(R.id.message_text));
            assertEquals(app.getString(R.string.action_retry), text(R.id.retry_button));
            assertFalse(PlayerManager.getInstance().isPlaying());

            // A connected Wi-Fi network plus a second broadcast is enough: within 500 ms playback
            // resumes and the cover is gone.
            shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            idle(500);
            assertTrue(PlayerManager.getInstance().isPlaying());
            assertEquals(View.GONE, errorCover().getVisibility());
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void positionIsSavedWhenLeaving() throws Exception {
        VideoPlayActivity activity = play(videos, 1);
        idle(2000);
        // Read before leaving; the row is written off the main thread, so waitFor polls stored()
        // until lastPlaybackTime equals this value.
        int position = PlayerManager.getInstance().getCurrentPosition();
        activity.onBackPressed();
        TestMedia.waitFor(() -> {
            try {
                return stored(videos.get(1).getId()).getLastPlaybackTime() == position;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // After 2000 ms of idle the position is at least 2000, so a saved zero cannot pass the
        // check.
        assertTrue(position >= 2000);
    }

    @Test
    public void aDataUriPlaysAndAMissingFileShowsTheError() throws Exception {
        // The file URI comes as intent data with no playlist step, and the title is the file name
        // with its extension, alpha.mp4, not the stored title alpha.
        start(new Intent(app, VideoPlayActivity.class).setData(Uri.fromFile(new File(videos.get(0).getPath()))));
        assertTrue(PlayerManager.getInstance().isPlaying());
        assertEquals("alpha.mp4", text(R.id.title_text));
        // The first screen is taken down completely before a second one starts.
        screen.pause().stop().destroy();

        // With beta's file deleted, the media info provider returns null for it, so playback fails
        // and the screen shows error_playback.
        assertTrue(new File(videos.get(1).getPath()).delete());
        play(videos, 1);
        assertEquals(app.getString(R.string.error_playback), text(R.id.message_text));
        assertFalse(PlayerManager.getInstance().isPlaying());
    }

    @Test
    public void playlistSheetPlaysAndDeletesRows() throws Exception {
        VideoPlayActivity activity = play(videos, 0);
        // forward_button opens PlaylistDialog.
        click(R.id.forward_button);
        PlaylistDialog sheet = (PlaylistDialog) activity.getSupportFragmentManager().findFragmentByTag(PlaylistDialog.TAG);
        RecyclerView rows = sheet.requireView().findViewById(R.id.Z2);
        // The list has no size until measured and laid out, and findViewHolderForAdapterPosition
        // would return null without it.
        layout(rows);
        // Picking row 1 plays index 1 and dismisses the sheet.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(100);
        assertEquals(1, PlayerManager.getInstance().getIndex());
        assertEquals("beta", text(R.id.title_text));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(PlaylistDialog.TAG));

        click(R.id.forward_button);
        sheet = (PlaylistDialog) activity.getSupportFragmentManager().findFragmentByTag(PlaylistDialog.TAG);
        rows = sheet.requireView().findViewById(R.id.Z2);
        layout(rows);
        // A click on I0 in row 0 removes alpha: the playlist drops to one entry and the count text
        // is formatted with 1.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.I0).performClick();
        idle(100);
        assertEquals(1, PlayerManager.getInstance().getPlaylist().size());
        assertEquals(app.getString(R.string.b0, 1), ((TextView) sheet.requireView().findViewById(R.id.R3)).getText().toString());
        // The sheet ignores a second delete within 300 ms.
        Thread.sleep(300);
        // Laid out again because the adapter changed after the removal.
        layout(rows);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.I0).performClick();
        idle(100);
        // Removing the last remaining video finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsSheetAppliesAtOnceAndShowsTheChoicesAgain() {
        VideoPlayActivity activity = play(videos, 0);
        PlayerManager player = PlayerManager.getInstance();
        // replay_button opens PlayerSettingsDialog.
        click(R.id.replay_button);
        View sheet = sheet(activity, PlayerSettingsDialog.TAG).requireView();
        // The four clicks take effect at once: playback mode 1, speed 1.5 passed on to the
        // engine's PlaybackParams (kept by RateShadow), repeat mode 2, and the v0 toast formatted
        // with 15.
        for (int id : new int[]{R.id.n2, R.id.j2, R.id.f2, R.id.s2}) {
            sheet.findViewById(id).performClick();
        }
        assertEquals(1, player.getPlaybackMode());
        assertEquals(1.5f, player.getPlaybackSpeed(), 0);
        assertEquals(1.5f, engine.params.getSpeed(), 0);
        assertEquals(2, player.getRepeatMode());
        assertEquals(app.getString(R.string.v0, 15), ShadowToast.getTextOfLatestToast());
        // Dismissed and reopened, the sheet shows the same four choices checked, so it reads the
        // current state back.
        sheet(activity, PlayerSettingsDialog.TAG).dismiss();
        click(R.id.replay_button);
        sheet = sheet(activity, PlayerSettingsDialog.TAG).requireView();
        for (int id : new int[]{R.id.n2, R.id.j2, R.id.f2, R.id.s2}) {
            assertTrue(((RadioButton) sheet.findViewById(id)).isChecked());
        }

        // A picked clock time two minutes ahead: at zero the player closes.
        sheet.findViewById(R.id.w2).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Two minutes after the time the picker opened on, which the sheet counts from.
        Calendar at = Calendar.getInstance();
        // The picker's private initial hour and minute are read by reflection; Calendar.add rolls
        // over hour and day, so 23:59 gives 00:01.
        at.set(Calendar.HOUR_OF_DAY, ReflectionHelpers.<Integer>getField(picker, "mInitialHourOfDay"));
        at.set(Calendar.MINUTE, ReflectionHelpers.<Integer>getField(picker, "mInitialMinute"));
        at.add(Calendar.MINUTE, 2);
        picker.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        // The toast formatted with 2 counts the two minutes to the picked time.
        assertEquals(app.getString(R.string.v0, 2), ShadowToast.getTextOfLatestToast());
        // The timer runs on the looper's clock: at 60 s the screen is still open, at 121 s, past
        // the two minutes, it has finished.
        idle(60_000);
        assertFalse(activity.isFinishing());
        idle(61_000);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void equalizerSheetDrivesTheEffectsAndKeepsThem() throws Exception {
        VideoPlayActivity activity = play(videos, 0);
        // next_button opens EqualizerDialog.
        click(R.id.next_button);
        View sheet = sheet(activity, EqualizerDialog.TAG).requireView();
        sheet.findViewById(R.id.o3).performClick();
        assertTrue(effect("equalizer").getEnabled());

        sheet.findViewById(R.id.S3).performClick();
        // The preset popup is read from the dialog's presetPopup field by reflection.
        RecyclerView presets = ((PopupWindow) ReflectionHelpers.getField(sheet(activity, EqualizerDialog.TAG), "presetPopup"))
                .getContentView().findViewById(R.id.Y2);
        layout(presets);
        // Preset row 1 shows Classical and puts band 2 at -200 millibels.
        presets.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Classical", ((TextView) sheet.findViewById(R.id.S3)).getText().toString());
        assertEquals(-200, ((Equalizer) effect("equalizer")).getBandLevel((short) 2));
        // A touch far above the view, at y -10000, sets band 0 to 1500.
        touch(sheet.findViewById(R.id.c3), 0, -10_000);
        assertEquals(1500, ((Equalizer) effect("equalizer")).getBandLevel((short) 0));

        sheet.findViewById(R.id.U3).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        assertEquals(3, ((PresetReverb) effect("presetReverb")).getPreset());
        touch(sheet.findViewById(R.id.X2), -10, 0);
        // The bass value the sheet saved (500 if none) must match the effect's rounded strength.
        float bass = (float) PrefsStore.getObject(app, "eq_bassboost_value", 500f);
        assertEquals((short) bass, ((BassBoost) effect("bassBoost")).getRoundedStrength());
        // A touch far above this view puts the music stream at its maximum volume.
        touch(sheet.findViewById(R.id.h3), 0, -10_000);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // After closing and reopening, the sheet restores every choice from storage: the enabled
        // switch, progresses 30 and 18, Classical, and entry 3 of the reverb names.
        sheet(activity, EqualizerDialog.TAG).dismiss();
        idle(100);
        click(R.id.next_button);
        sheet = sheet(activity, EqualizerDialog.TAG).requireView();
        assertTrue(((CompoundButton) sheet.findViewById(R.id.o3)).isChecked());
        assertEquals(30, ((SeekBar) sheet.findViewById(R.id.c3)).getProgress());
        assertEquals(18, ((SeekBar) sheet.findViewById(R.id.g3)).getProgress());
        assertEquals("Classical", ((TextView) sheet.findViewById(R.id.S3)).getText().toString());
        assertEquals(app.getResources().getStringArray(R.array.b)[3], ((TextView) sheet.findViewById(R.id.U3)).getText().toString());
    }

    @Test
    public void screenshotSavesTheFrameOrSaysItFailed() {
        play(videos, 0);
        // Before the video view has a surface there is no frame, so the first press ends in the s0
        // toast.
        click(R.id.share_button);
        TestMedia.waitFor(() -> app.getString(R.string.s0).equals(ShadowToast.getTextOfLatestToast()));
        TextureView video = (TextureView) ((ViewGroup) ((ViewGroup) view(R.id.U2)).getChildAt(0)).getChildAt(0);
        // The display's part: the video view gets its surface, and with it a frame.
        SurfaceTexture texture = new SurfaceTexture(false);
        video.setSurfaceTexture(texture);
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, video.getWidth(), video.getHeight());
        click(R.id.share_button);
        // u0 formatted with an empty argument is the toast's prefix; what follows it is the file
        // name, taken relative to the parent of the Pictures folder.
        String saved = app.getString(R.string.u0, "");
        TestMedia.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith(saved));
        File shared = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile();
        File shot = new File(shared, ShadowToast.getTextOfLatestToast().substring(saved.length()));
        // The saved screenshot must not be empty.
        assertTrue(shot.length() > 0);
    }

    @Test
    public void floatingWindowMovesResizesAndReturnsOrAsksForThePermission() {
        VideoPlayActivity activity = play(videos, 0);
        // Without overlay permission the aspect button asks first; OK starts the overlay
        // permission settings and the screen stays open.
        click(R.id.aspect_button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(activity.isFinishing());

        // With overlay permission the same button closes the screen and adds one floating window;
        // playback goes on after the activity is destroyed.
        ShadowSettings.setCanDrawOverlays(true);
        click(R.id.aspect_button);
        assertTrue(activity.isFinishing());
        screen.pause().stop().destroy();
        WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        View window = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().get(0);
        assertTrue(PlayerManager.getInstance().isPlaying());
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) window.getLayoutParams();
        int x = at.x;
        int width = at.width;
        long now = SystemClock.uptimeMillis();
        // Dragging from x 100 to x 200 moves the window by 100 pixels.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 150, 100, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 200, 100, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 200, 100, 0));
        assertEquals(x + 100, ((WindowManager.LayoutParams) window.getLayoutParams()).x);

        View resize = window.findViewById(R.id.iv_resize);
        // Dragging the resize handle 64 pixels right widens the window by 64.
        resize.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        resize.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 64, 0, 0));
        resize.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 64, 0, 0));
        assertEquals(width + 64, ((WindowManager.LayoutParams) window.getLayoutParams()).width);

        // iv_cast removes the floating window and starts VideoPlayActivity again, with playback
        // still running.
        window.findViewById(R.id.iv_cast).performClick();
        idle(100);
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().isEmpty());
        assertEquals(VideoPlayActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(PlayerManager.getInstance().isPlaying());
    }

    @Test
    public void deletingTheVideoAsksForConsentThenLeavesPlaylistAndStore() throws Exception {
        VideoPlayActivity activity = play(videos, 0);
        // The settings sheet's x3 entry, after the confirmation dialog, asks for the system's
        // consent to delete.
        click(R.id.replay_button);
        sheet(activity, PlayerSettingsDialog.TAG).requireView().findViewById(R.id.x3).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        TestMedia.waitFor(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
        // The consent arrives as an IntentSender request with code 102; returning RESULT_OK under
        // that code completes the deletion.
        assertEquals(102, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        shadowOf(activity).callOnActivityResult(102, Activity.RESULT_OK, null);
        // Alpha leaves the playlist, beta plays, and alpha's row disappears from the store.
        assertEquals(1, PlayerManager.getInstance().getPlaylist().size());
        assertEquals("beta", text(R.id.title_text));
        TestMedia.waitFor(() -> {
            try {
                return stored(videos.get(0).getId()) == null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /**
     * Returns null when no fragment has this tag; callers then fail on requireView.
     */
    private static DialogFragment sheet(VideoPlayActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** An audio effect the player holds; it offers no getter for them. */
    @SuppressWarnings("unchecked")
    private static <T extends AudioEffect> T effect(String name) {
        // The cast to T is unchecked, so a field of another effect type fails only where the
        // caller uses it; a wrong name makes ReflectionHelpers throw.
        return (T) ReflectionHelpers.getField(PlayerManager.getInstance(), name);
    }

    /**
     * A press and a release at one point 10 ms apart, with no move between.
     */
    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private View errorCover() {
        // The cover is looked up by key in PlayerManager's data store, not in the activity's
        // views.
        return PlayerManager.getInstance().getDataStore().getCover("error_cover").getView();
    }

    /**
     * Measured and laid out at exactly 1000 by 2000 pixels so the RecyclerView binds view holders
     * for its first rows.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
    }
}
