/*
 * Maps the numeric cover event codes to actions on the VideoPlayActivity it holds, reading and
 * writing that activity's fields directly (floatingWindow, the three panel fields, currentVolume,
 * locked) and driving the shared PlayerManager singleton. Each call handles exactly one code. The
 * mute case works across two calls: muting stores the volume in the activity's currentVolume, and
 * unmuting restores it from there.
 */
package unnamed;

import android.media.AudioManager;
import android.os.Bundle;

import app.equalizer.EqualizerDialog;
import app.equalizer.PlayerSettingsDialog;
import app.equalizer.PlaylistDialog;
import app.player.PlayerManager;
import com.fenvaro.hdvideoplayer4.ui.activity.VideoPlayActivity;
import device.OverlayPermissionHelper;
import listener.ActionListener;
import power.hd.videoplayer.R;
import screen.ScreenHelper;

import java.lang.ref.WeakReference;

/**
 * The older player screen's cover events: close, the more, playlist and equalizer panels, the
 * floating window, screenshot, mute, lock, full screen and next/previous.
 */
public class PlayerStateListenerImpl implements ActionListener {
    /**
     * The activity every case reads and changes. It is held strongly for as long as this listener
     * lives.
     */
    private final VideoPlayActivity activity;

    public PlayerStateListenerImpl(VideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction(int eventCode, Bundle bundle) {
        // Codes not listed here match no case and are ignored.
        switch (eventCode) {
            case 1001:
                // When a floating window is showing, close dismisses it and releases the shared
                // player instead of leaving the screen. Otherwise close acts like the back key.
                if (activity.floatingWindow != null && activity.floatingWindow.isShowing()) {
                    activity.floatingWindow.dismiss();
                    PlayerManager.getInstance().release();
                } else {
                    activity.onBackPressed();
                }
                break;
            case 1003:
                // The dialog gets the negation of isAutoRotate, so it receives true when
                // auto-rotate is off. Each event builds a new dialog, and the field then points at
                // the latest one shown. The playlist and equalizer cases follow the same pattern.
                activity.morePanel = PlayerSettingsDialog.newInstance(!activity.orientationHelper.isAutoRotate());
                activity.morePanel.show(activity.getSupportFragmentManager(), PlayerSettingsDialog.TAG);
                break;
            case 1004:
                activity.playlistPanel = PlaylistDialog.newInstance(!activity.orientationHelper.isAutoRotate());
                activity.playlistPanel.show(activity.getSupportFragmentManager(), PlaylistDialog.TAG);
                break;
            case 1009:
                activity.mediaPanel = EqualizerDialog.newInstance(!activity.orientationHelper.isAutoRotate());
                activity.mediaPanel.show(activity.getSupportFragmentManager(), EqualizerDialog.TAG);
                break;
            case 1007:
                // Without overlay permission, only the request is made, with the activity passed
                // weakly. The floating window is set up on a later 1007 event, once the permission
                // is held.
                if (!OverlayPermissionHelper.getInstance().hasPermission(activity)) {
                    OverlayPermissionHelper.getInstance().requestPermission(new WeakReference<>(activity), R.style.b);
                } else {
                    activity.setupFloatingWindow();
                    activity.finish();
                }
                break;
            case 1005:
                // The screenshot is the player's current thumbnail, handed to the view model.
                activity.viewModel.setBitmap(PlayerManager.getInstance().getThumbnail());
                break;
            case 1006:
                // Mute is ignored unless both the bundle and the audio manager are present.
                if (bundle != null && activity.audioManager != null) {
                    boolean isMute = bundle.getBoolean("is_mute");
                    // Muting saves the music stream's volume before setting it to 0, and unmuting
                    // sets the saved value back. For example, at volume 7, mute stores 7 and sets
                    // 0; unmute sets 7. Flags of 0 show no volume UI.
                    if (isMute) {
                        activity.currentVolume = activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    }
                    activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, isMute ? 0 : activity.currentVolume, 0);
                }
                break;
            case 1008:
                if (bundle != null) {
                    activity.locked = bundle.getBoolean("is_locked");
                }
                break;
            case 1014:
                // Unlike the mute and lock cases, this one reads the bundle with no null check, so
                // it needs a non-null bundle.
                ScreenHelper.setFullscreen(activity, bundle.getBoolean("key_boolean"));
                break;
            case 1010:
                // The boolean tells playAdjacent which way to go: true for 1010, false for 1012.
                activity.playAdjacent(true);
                break;
            case 1012:
                activity.playAdjacent(false);
                break;
        }
    }
}
