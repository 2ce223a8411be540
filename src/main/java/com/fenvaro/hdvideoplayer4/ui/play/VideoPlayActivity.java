/*
 * Runs full-screen video playback on the shared PlayerManager singleton and can hand the same
 * session to a floating overlay window or to a bound background service. onCreate binds the
 * service, builds or reuses the cover set in setupCovers, and then startPlayback attaches the
 * player to the layout, reloading the source only when the player is not already active. The two
 * listener fields turn player codes and control codes into steps such as next-item playback,
 * dialogs, volume, orientation, window resizing and the exit paths. The PlayerManager flags
 * isInFloatingWindow and isBackgroundPlayback are shared state: onPause, onDestroy and the sleep
 * timer read them to decide whether to pause or release the player. Deleting the current video
 * goes through the view model and, when the system asks for consent, through an intent sender
 * whose result comes back in onActivityResult.
 */
package com.fenvaro.hdvideoplayer4.ui.play;

import listener.ActionListener;
import listener.PlayerEventListener;

import floating.FloatingWindow;
import floating.FloatingWindowConfig;

import device.DeviceHelper;
import device.OverlayPermissionHelper;

import screen.ScreenHelper;

import compat.DisplayCutoutHelper;

import common.ResultWrapper;

import entity.VideoEntity;

import app.videostore.ScanStateHolder;
import app.videolist3.VideoListViewModel;

import app.equalizer.EqualizerDialog;
import app.equalizer.PlayerSettingsDialog;
import app.equalizer.PlaylistDialog;

import player.GestureView;
import player.LoadingView;
import app.player.NetworkErrorView;
import app.player.PlayerControlsView;
import app.player.PlayerControlsView2;
import app.player.PlayerManager;

import app.ui.AdsHelper;
import app.ui.OrientationLocker;
import app.ui.PrefsStore;

import bus.LiveDataBus;

import permission.PermissionHelper;

import store.DataStore;
import cover.CoverManagerImpl;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.fenvaro.hdvideoplayer4.R;
import com.fenvaro.hdvideoplayer4.service.PlaybackService;
import com.fenvaro.hdvideoplayer4.ui.activity.MainActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

/**
 * Implements the settings-dialog and playlist-dialog callbacks below: delete prompt, sleep timer,
 * background playback and playlist selection.
 */
@SuppressLint("SourceLockedOrientationActivity")
public class VideoPlayActivity extends AppCompatActivity implements PlayerSettingsDialog.SettingsListener, PlaylistDialog.PlaylistListener {

    /**
     * Layout that the player view is attached to in full-screen mode; startPlayback passes it to
     * attachToView.
     */
    private RelativeLayout containerLayout;
    /**
     * Holds the named cover views and a shared data bundle. It is new on a first launch, or the
     * store PlayerManager already holds when the floating window hands playback back.
     */
    private DataStore coverManager;
    /**
     * Null until the bound service connects and again after it disconnects; startPlaybackService
     * does nothing while it is null.
     */
    private PlaybackService playbackService;
    private ServiceConnection serviceConnection;
    private OrientationLocker orientationController;
    /**
     * At most one countdown per activity: every path that starts one cancels the previous one
     * first.
     */
    private CountDownTimer sleepTimer;
    private SharedPreferences preferences;
    /**
     * Registered on the application context only by setupFloatingWindow. Each teardown path
     * unregisters it and sets it to null, so it is never unregistered twice.
     */
    private BroadcastReceiver receiver;
    private FloatingWindow floatingWindow;
    private AudioManager audioManager;
    private VideoListViewModel viewModel;
    /**
     * Holds the single video picked in confirmDeleteItem. The consent path keeps it until
     * onActivityResult; the other result paths clear it.
     */
    private final List<VideoEntity> selectedItems = new ArrayList<>();
    /**
     * Saved orientation mode as applyOrientation reads it: 1 forces landscape, 2 forces portrait,
     * and any other value hands control to the sensor listener.
     */
    private int orientation;
    /**
     * Last known music-stream volume. Code 1006 saves it before muting, so unmuting restores this
     * value.
     */
    private int volume;
    /**
     * Lower bounds for the floating window size, set in setupFloatingWindow; they stay 0 until
     * then, so resizing has no floor before that.
     */
    private int minWidth;
    private int minHeight;
    /**
     * Records whether the player was playing when onPause paused it; onResume restarts playback
     * only if this is true.
     */
    private boolean wasPlaying;
    /**
     * Lock state from code 1008. While it is true, back presses are refused and onResume leaves
     * orientation alone.
     */
    private boolean locked;
    /**
     * Registered through setPrepareListener in setupCovers; each case reacts to one player event
     * code.
     */
    private final PlayerEventListener playbackListener = new PlayerEventListener() {
        @Override
        public void onPlayerEvent(int eventCode, Bundle bundle) {
            switch (eventCode) {
                // Chooses what plays next from the repeat mode. Mode 0 steps forward and exits at
                // the end, mode 1 wraps around, and mode 2 stays on the current index; any other
                // mode does nothing.
                case -512:
                    int index = PlayerManager.getInstance().getIndex();
                    int size = PlayerManager.getInstance().getSources().size();
                    // Mode 0, for example with 3 sources: at index 0 or 1 it plays index + 1, and
                    // at index 2 it takes one of the exits below.
                    if (PlayerManager.getInstance().getRepeatMode() == 0) {
                        // At the last source there are three exits: tear down the floating window
                        // (isInFloatingWindow), tell the background UI to close (isBackgroundPlayback), or leave the
                        // full-screen player.
                        if (index >= size - 1) {
                            if (PlayerManager.getInstance().isInFloatingWindow()) {
                                // The receiver is removed before the window closes, so no
                                // screen-off or close broadcast reaches a torn-down window.
                                if (receiver != null) {
                                    getApplicationContext().unregisterReceiver(receiver);
                                    receiver = null;
                                }
                                floatingWindow.dismiss();
                                PlayerManager.getInstance().saveLastPlay(getApplicationContext(), true);
                                PlayerManager.getInstance().release();
                            } else {
                                if (PlayerManager.getInstance().isBackgroundPlayback()) {
                                    // setPackage limits the exit broadcast to this app;
                                    // is_completed is set only on this path, not on the
                                    // sleep-timer exits.
                                    Intent exitIntent = new Intent("power.hd.videoplayer.exit");
                                    exitIntent.setPackage(getPackageName());
                                    exitIntent.putExtra("is_completed", true);
                                    sendBroadcast(exitIntent);
                                } else {
                                    exitPlayer();
                                }
                            }
                        } else {
                            // In background mode the update_play broadcast is sent after the index
                            // changes, so whoever receives it sees the new item.
                            PlayerManager.getInstance().saveLastPlay(getApplicationContext(), true);
                            PlayerManager.getInstance().playIndex(index + 1);
                            if (PlayerManager.getInstance().isBackgroundPlayback()) {
                                Intent intent = new Intent("power.hd.videoplayer.update_play");
                                intent.setPackage(getPackageName());
                                sendBroadcast(intent);
                            }
                        }
                    } else {
                        // Mode 1 wraps: with 3 sources, index 2 gives start 0 and index 0 gives
                        // start 1. Unlike mode 0, update_play is broadcast whether or not playback
                        // is in the background.
                        if (PlayerManager.getInstance().getRepeatMode() == 1) {
                            int start = 0;
                            if (index < size - 1) {
                                start = index + 1;
                            }
                            PlayerManager.getInstance().playIndex(start);
                            Intent intent = new Intent("power.hd.videoplayer.update_play");
                            intent.setPackage(getPackageName());
                            sendBroadcast(intent);
                        } else if (PlayerManager.getInstance().getRepeatMode() == 2) {
                            // Mode 2 keeps the same index and calls startAt(0) on it.
                            PlayerManager.getInstance().startAt(0);
                        }
                    }
                    break;
                case -268435456:
                    // Acts only in background mode and only while the service is bound; the
                    // service is asked to refresh its playback state.
                    if (PlayerManager.getInstance().isBackgroundPlayback()) {
                        if (playbackService != null) {
                            bundle.getInt("key_int");
                            playbackService.updatePlaybackState();
                        }
                    }
                    break;
                case -1048576:
                    //控制音效接口
                    boolean isEqEnabled = (boolean) PrefsStore.getObject(VideoPlayActivity.this, "is_eq_enable", Boolean.FALSE);
                    PlayerManager.getInstance().restoreSettings(getApplicationContext(), isEqEnabled);
                    break;
            }
        }
    };

    /**
     * Registered through setErrorListener in setupCovers; each case maps one action code to a UI
     * or player step.
     */
    private final ActionListener eventListener = new ActionListener() {
        @Override
        public void onAction(int eventCode, Bundle bundle) {
            switch (eventCode) {
                case 1001:
                    // When a floating window is showing, this activity owns that window, so the
                    // window, receiver and player are all torn down before finish(); otherwise the
                    // normal full-screen exit runs.
                    if (floatingWindow != null && floatingWindow.isShowing()) {
                        if (receiver != null) {
                            getApplicationContext().unregisterReceiver(receiver);
                            receiver = null;
                        }
                        floatingWindow.dismiss();
                        floatingWindow = null;
                        PlayerManager.getInstance().saveLastPlay(getApplicationContext(), false);
                        PlayerManager.getInstance().release();
                        finish();
                    } else {
                        exitPlayer();
                    }
                    break;
                case 1003:
                    // Orientation mode 1 sets autoRotate to false, so in forced landscape the
                    // dialog is created with true; in mode 2 it gets false.
                    PlayerSettingsDialog playerSettingsDialog = PlayerSettingsDialog.newInstance(!orientationController.isAutoRotate());
                    playerSettingsDialog.show(getSupportFragmentManager(), PlayerSettingsDialog.TAG);
                    break;
                case 1014:
                    // Ignored while the floating window is showing, so the activity's own
                    // fullscreen state is not changed under the overlay.
                    if (floatingWindow != null && floatingWindow.isShowing()) {
                        return;
                    }
                    // Reads the key_boolean extra without a null check, so this code expects a
                    // bundle.
                    boolean isFullscreen = bundle.getBoolean("key_boolean");
                    ScreenHelper.setFullscreen(VideoPlayActivity.this, isFullscreen);
                    break;
                case 1004:
                    PlaylistDialog playlistDialog = PlaylistDialog.newInstance(!orientationController.isAutoRotate());
                    playlistDialog.show(getSupportFragmentManager(), PlaylistDialog.TAG);
                    break;
                case 1007:
                    // Without overlay permission the code only asks for it; setupFloatingWindow is
                    // not called on that path, so the action has to come again after permission is
                    // granted.
                    if (!OverlayPermissionHelper.getInstance().hasPermission(VideoPlayActivity.this)) {
                        OverlayPermissionHelper.getInstance().requestPermission(new WeakReference<>(VideoPlayActivity.this), R.style.b);
                    } else {
                        // setupFloatingWindow sets isInFloatingWindow before finish() runs, so
                        // onPause and onDestroy leave the player alone when the window was set up.
                        setupFloatingWindow();
                        finish();
                    }
                    break;
                case 1005:
                    // The thumbnail goes to the view model; its bitmap LiveData later delivers a
                    // file-name string to showMessage.
                    Toast.makeText(AbstractApplication.getApplication(), R.string.t0, Toast.LENGTH_SHORT).show();
                    viewModel.setBitmap(PlayerManager.getInstance().getThumbnail());
                    break;
                case 1006:
                    // Example: with volume 7, muting saves 7 and sets 0, and unmuting sets 7
                    // again. Flag 0 shows no system volume UI.
                    if (bundle != null) {
                        boolean isMute = bundle.getBoolean("is_mute");
                        if (audioManager != null) {
                            if (isMute) {
                                volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            }
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, isMute ? 0 : volume, 0);
                        }
                    }
                    break;
                case 1008:
                    // A missing bundle keeps the previous lock state. Locking stops the sensor;
                    // unlocking re-applies the saved orientation.
                    if (bundle != null) {
                        locked = bundle.getBoolean("is_locked");
                    }
                    if (locked) {
                        orientationController.stopListening();
                    } else {
                        applyOrientation(orientation);
                    }
                    break;
                case 1013:
                    // A missing key gives 0, the sensor mode. The value is saved under
                    // "orientation", which setupCovers and onResume read back.
                    orientation = bundle.getInt("key_int", 0);
                    applyOrientation(orientation);
                    preferences.edit().putInt("orientation", orientation).apply();
                    break;
                case 1010:
                    PlayerManager.getInstance().playNext();
                    break;
                case 1012:
                    PlayerManager.getInstance().playPrevious();
                    break;
                case 1018:
                    // Returns from the floating window to full screen. The receiver is removed
                    // first because the window it served is about to be dismissed.
                    if (receiver != null) {
                        getApplicationContext().unregisterReceiver(receiver);
                        receiver = null;
                    }
                    // Leaving floating mode must clear isInFloatingWindow before the relaunch. Otherwise the
                    // new instance would keep behaving as if a window owned playback.
                    PlayerManager.getInstance().setInFloatingWindow(false);
                    // The activity stack is MainActivity with this activity on top, so going back
                    // from the new player lands in MainActivity.
                    Intent playerIntent = new Intent(AbstractApplication.getApplication().getApplicationContext(), VideoPlayActivity.class);
                    playerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Intent mainIntent = new Intent(AbstractApplication.getApplication().getApplicationContext(), MainActivity.class);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // On Android 12 and later a PendingIntent needs an explicit mutability flag,
                    // so FLAG_MUTABLE is used there; older versions get FLAG_UPDATE_CURRENT. If
                    // the PendingIntent is cancelled, the same two activities are started
                    // directly.
                    PendingIntent pendingIntent = PendingIntent.getActivities(AbstractApplication.getApplication().getApplicationContext(), 0,
                            new Intent[]{mainIntent, playerIntent}, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
                    try {
                        pendingIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                        startActivities(new Intent[]{mainIntent, playerIntent});
                    }
                    // The new instance finds PlayerManager's existing DataStore in setupCovers and
                    // swaps window_controller_cover back to the full-screen controls.
                    if (floatingWindow != null) {
                        floatingWindow.dismiss();
                        floatingWindow = null;
                    }
                    break;
                case 1009:
                    EqualizerDialog equalizerDialog = EqualizerDialog.newInstance(!orientationController.isAutoRotate());
                    equalizerDialog.setCancelable(true);
                    equalizerDialog.show(getSupportFragmentManager(), EqualizerDialog.TAG);
                    break;
                case 1016:
                    // Dragging is turned off during a resize and turned back on by code 1017.
                    // Example: a 600-pixel window with resize_x 120 on a 1080x2340 display gives
                    // width 720 and height 405. A width under minWidth is raised to it, and the
                    // height is floored on its own, so the 16:9 ratio can break at the minimums.
                    if (floatingWindow != null && floatingWindow.isShowing()) {
                        floatingWindow.setDragEnable(false);
                        if (bundle != null) {
                            final DisplayMetrics metrics = getApplication().getResources().getDisplayMetrics();
                            int resizeX = bundle.getInt("resize_x");
                            int resizedWidth = Math.min(floatingWindow.getWindowWidth() + resizeX, metrics.widthPixels);
                            int resizedHeight = Math.min(resizedWidth * 9 / 16, metrics.heightPixels);
                            int finalWidth = resizedWidth < minWidth ? minWidth : resizedWidth;
                            int finalHeight = resizedHeight < minHeight ? minHeight : resizedHeight;
                            floatingWindow.resize(finalWidth, finalHeight);
                        }
                    }
                    break;
                case 1017:
                    if (floatingWindow != null && floatingWindow.isShowing()) {
                        floatingWindow.setDragEnable(true);
                    }
                    break;
            }
        }
    };

    /**
     * Negative-button handler; it only closes the dialog and ignores the id.
     */
    private static void dismissDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * Stops the sensor, pauses, shows the interstitial, saves with false, and finishes. It then
     * posts player_finish on the bus. onDestroy releases the player afterwards, because neither
     * mode flag is set on this path.
     */
    private void exitPlayer() {
        orientationController.stopListening();
        PlayerManager.getInstance().pause();
        AdsHelper.showInterstitialAd(this);
        PlayerManager.getInstance().saveLastPlay(getApplicationContext(), false);
        finish();
        LiveDataBus.get().with("player_finish", Boolean.class).setValue(true);
    }

    /**
     * Modes 1 and 2 fix the orientation and stop the sensor listener; any other value starts it.
     * autoRotate ends up false in mode 1 and true in mode 2, and the dialogs and the
     * floating-window size read it.
     */
    private void applyOrientation(int orientation) {
        switch (orientation) {
            case 1:
                orientationController.setAutoRotate(false);
                orientationController.stopListening();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 2:
                orientationController.setAutoRotate(true);
                orientationController.stopListening();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            default:
                orientationController.startListening();
                break;
        }
    }

    /**
     * Must run after volume and preferences are set, because it reads both. Later steps rely on
     * the coverManager it assigns and the listeners it registers.
     */
    private void setupCovers() {
        // Fresh session: four covers are built, and is_mute starts as true when the saved volume
        // is 0 or below.
        if (PlayerManager.getInstance().getDataStore() == null) {
            coverManager = new CoverManagerImpl();
            coverManager.addCover("error_cover", new NetworkErrorView(this));
            coverManager.addCover("loading_cover", new LoadingView(this));
            coverManager.addCover("controller_cover", new PlayerControlsView(this));
            coverManager.addCover("gesture_cover", new GestureView(this));
            coverManager.getData().setBoolean("is_enable_timer_update", true);
            coverManager.getData().setBoolean("is_mute", volume <= 0);
            coverManager.getData().setBoolean("is_playing", PlayerManager.getInstance().isPlaying());
        } else {
            // Handed back from the floating window: only the window controls are replaced with
            // full-screen controls and gestures. The error and loading covers and the is_mute
            // value stay as the window left them.
            coverManager = PlayerManager.getInstance().getDataStore();
            coverManager.removeCover("window_controller_cover");
            coverManager.addCover("controller_cover", new PlayerControlsView(this));
            coverManager.addCover("gesture_cover", new GestureView(this));
            coverManager.getData().setBoolean("is_enable_timer_update", true);
            coverManager.getData().setBoolean("is_playing", PlayerManager.getInstance().isPlaying());
        }
        // The saved orientation is also stored as "rotation" in the cover data, so the covers see
        // the same mode that applyOrientation applies.
        orientation = preferences.getInt("orientation", 0);
        coverManager.getData().setInt("rotation", orientation);
        applyOrientation(orientation);
        PlayerManager.getInstance().setErrorListener(eventListener);
        PlayerManager.getInstance().setPrepareListener(playbackListener);
    }

    /**
     * Needs coverManager from setupCovers. An inactive player gets the DataStore and reloads the
     * current source; an active one is only re-attached, so its position and state carry over.
     */
    private void startPlayback() {
        coverManager.getData().setBoolean("is_network_resource", PlayerManager.getInstance().isNetworkStream());
        if (!PlayerManager.getInstance().isStateActive()) {
            PlayerManager.getInstance().setDataStore(coverManager);
            PlayerManager.getInstance().attachToView(containerLayout);
            PlayerManager.getInstance().reloadCurrent();
        } else {
            PlayerManager.getInstance().attachToView(containerLayout);
            // A countdown with less than one second left is not resumed.
            if (PlayerManager.getInstance().getSleepTimerRemaining() >= 1000) {
                if (sleepTimer != null) {
                    sleepTimer.cancel();
                }
                // Resumes a sleep countdown begun by an earlier instance. sleepTimerRemaining holds the
                // remaining milliseconds, and anything under one 1000 ms tick is dropped.
                sleepTimer = new CountDownTimer(PlayerManager.getInstance().getSleepTimerRemaining(), 1000) {
                    @Override
                    public void onTick(long timeLeft) {
                        PlayerManager.getInstance().setSleepTimerRemaining(timeLeft);
                    }

                    @Override
                    public void onFinish() {
                        PlayerManager.getInstance().setSleepTimerOption("0");
                        PlayerManager.getInstance().setSleepTimerRemaining(0);
                        if (PlayerManager.getInstance().isInFloatingWindow()) {
                            if (receiver != null) {
                                getApplicationContext().unregisterReceiver(receiver);
                                receiver = null;
                            }
                            if (floatingWindow != null) {
                                floatingWindow.dismiss();
                                floatingWindow = null;
                            }
                            PlayerManager.getInstance().saveLastPlay(getApplicationContext(), false);
                            PlayerManager.getInstance().release();
                            finish();
                        } else {
                            if (PlayerManager.getInstance().isBackgroundPlayback()) {
                                //已显示界面进行关闭
                                Intent exitIntent = new Intent("power.hd.videoplayer.exit");
                                exitIntent.setPackage(getPackageName());
                                sendBroadcast(exitIntent);
                            } else {
                                exitPlayer();
                            }
                        }
                        sleepTimer.cancel();
                    }
                }.start();
            }
        }
    }

    /**
     * The view model is scoped to this activity. Its three LiveData streams feed the thumbnail
     * message and the two delete-result handlers.
     */
    private void initViewModel() {
        VideoListViewModel.Factory factory = new VideoListViewModel.Factory(getApplication());
        viewModel = new ViewModelProvider(this, factory).get(VideoListViewModel.class);
        viewModel.getBitmapLiveData().observe(this, message -> showMessage(message));
        viewModel.getDeleteVideosLiveData().observe(this, result -> handleIntentSenderResult(result));
        viewModel.getDeleteRowsLiveData().observe(this, result -> handleDeleteResult(result));
    }

    /**
     * Without a data URI the playlist already held by PlayerManager is used unchanged. The view
     * model is created before startPlayback.
     */
    private void initPlaybackIfNoData() {
        // A launch with a data URI plays that one video.
        Uri data = getIntent().getData();
        if (data != null) {
            PlayerManager.getInstance().setPlaylist(data);
        }
        initViewModel();
        startPlayback();
    }

    /**
     * Has three outcomes: an error toast, a system consent request with request code 102, or a
     * count-based toast. On the consent path selectedItems is kept for onActivityResult; the other
     * paths clear it.
     */
    private void handleIntentSenderResult(ResultWrapper<ScanStateHolder> result) {
        ScanStateHolder deleteResult = result.getData();
        if (deleteResult != null) {
            if (deleteResult.getError() != null) {
                Toast.makeText(this, com.fenvaro.stringslibrary.R.string.c, Toast.LENGTH_SHORT).show();
                selectedItems.clear();
            } else {
                if (deleteResult.getPendingIntent() != null) {
                    try {
                        // A failed launch is only logged, and selectedItems then stays filled
                        // until the next delete clears it.
                        startIntentSenderForResult(deleteResult.getPendingIntent().getIntentSender(), 102, null, 0, 0, 0, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (deleteResult.getDeletedCount() > 0) {
                        Toast.makeText(this, com.fenvaro.stringslibrary.R.string.d, Toast.LENGTH_SHORT).show();
                        removeCurrentItem();
                    } else {
                        Toast.makeText(this, com.fenvaro.stringslibrary.R.string.c, Toast.LENGTH_SHORT).show();
                    }
                    selectedItems.clear();
                }
            }
        }
    }

    /**
     * Same as the result handler above but with no consent step; selectedItems is cleared whenever
     * result data is present.
     */
    private void handleDeleteResult(ResultWrapper<ScanStateHolder> result) {
        ScanStateHolder deleteResult = result.getData();
        if (deleteResult != null) {
            if (deleteResult.getError() != null) {
                Toast.makeText(this, com.fenvaro.stringslibrary.R.string.c, Toast.LENGTH_SHORT).show();
            } else {
                if (deleteResult.getDeletedCount() > 0) {
                    Toast.makeText(this, com.fenvaro.stringslibrary.R.string.d, Toast.LENGTH_SHORT).show();
                    removeCurrentItem();
                } else {
                    Toast.makeText(this, com.fenvaro.stringslibrary.R.string.c, Toast.LENGTH_SHORT).show();
                }
            }
            selectedItems.clear();
        }
    }

    /**
     * A non-empty name is placed into the u0 format string; null or empty shows s0 instead.
     */
    private void showMessage(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            Toast.makeText(this, String.format(getString(R.string.u0), fileName), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.s0), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The playlist and sources lists are removed at the same index, so they must stay parallel.
     * Example: with size 3 and index 2 it plays index 1; with index 0 it plays the new index 0,
     * which was the old index 1. With one item left it finishes.
     */
    private void removeCurrentItem() {
        int size = PlayerManager.getInstance().getSources().size();
        if (size > 1) {
            int index = PlayerManager.getInstance().getIndex();
            PlayerManager.getInstance().getPlaylist().remove(index);
            PlayerManager.getInstance().getSources().remove(index);
            if (index == size - 1) {
                index = index - 1;
            }
            PlayerManager.getInstance().playIndex(index);
        } else {
            finish();
        }
    }

    /**
     * Returns early if the service is not bound or the index is outside the sources.
     */
    private void startPlaybackService() {
        if (playbackService == null) {
            return;
        }

        int currentIndex = PlayerManager.getInstance().getIndex();
        int count = PlayerManager.getInstance().getSources().size();

        if (currentIndex >= count || count == 0) {
            return;
        }

        Intent serviceIntent = new Intent(this, PlaybackService.class);
        // Android 12 and later use startForegroundService; older versions use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            startForegroundService(serviceIntent);
        } else {
            startService(serviceIntent);
        }
        // This flag marks background playback. onPause and onDestroy check it so they neither pause
        // nor release the player after finish().
        PlayerManager.getInstance().setBackgroundPlayback(true);
        // The view is detached and the full-screen controls are removed, so playback goes on with
        // no UI. data_source records the current source for the covers that remain.
        PlayerManager.getInstance().attachToView(null);
        coverManager.removeCover("gesture_cover");
        coverManager.removeCover("controller_cover");
        coverManager.getData().setObject("data_source",
                PlayerManager.getInstance().getSources().get(currentIndex));

        // 同步状态
        playbackService.syncState();
        finish();
    }

    /**
     * Does nothing when there are no sources.
     */
    private void setupFloatingWindow() {
        if (PlayerManager.getInstance().getSources().isEmpty()) {
            return;
        }

        // Screen-off pauses playback. The close action tears down the window, receiver and player,
        // but only while the window is showing.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (TextUtils.equals(action, Intent.ACTION_SCREEN_OFF)) {
                    PlayerManager.getInstance().pause();
                } else if (TextUtils.equals(action, "power.hd.videoplayer.FLOATING_WINDOW_CLOSE")) {
                    if (floatingWindow != null && floatingWindow.isShowing()) {
                        if (receiver != null) {
                            getApplicationContext().unregisterReceiver(receiver);
                            receiver = null;
                        }
                        floatingWindow.dismiss();
                        floatingWindow = null;
                        PlayerManager.getInstance().saveLastPlay(getApplicationContext(), false);
                        PlayerManager.getInstance().release();
                        finish();
                    }
                }
            }
        };
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction("power.hd.videoplayer.FLOATING_WINDOW_CLOSE");
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from within this app.
        ContextCompat.registerReceiver(getApplicationContext(), receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        FrameLayout wrapper = new FrameLayout(this);
        wrapper.setKeepScreenOn(true);
        // Overlay windows need TYPE_APPLICATION_OVERLAY on Android 8.0 and later; older versions
        // use TYPE_SYSTEM_ALERT.
        final int windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        int screenWidth = ScreenHelper.getScreenWidth(this);
        int screenHeight = ScreenHelper.getScreenHeight(this, false);
        minWidth = getResources().getDimensionPixelOffset(R.dimen.f);
        minHeight = getResources().getDimensionPixelOffset(R.dimen.e);
        // Width is 80% of one display side: widthPixels in portrait mode 2, heightPixels
        // otherwise. Example: a 1080-wide display in mode 2 gives 864, height 486, and x = (1080 -
        // 864) >> 1 = 108, so the window is centred.
        int width = (int) ((orientationController.isAutoRotate() ?
                getResources().getDisplayMetrics().widthPixels :
                getResources().getDisplayMetrics().heightPixels) * 0.8f);
        int height = Math.min(width * 9 / 16, screenHeight);
        FloatingWindowConfig config = new FloatingWindowConfig.Builder()
                .setType(windowType)
                .setX((screenWidth - width) >> 1)
                .setY((screenHeight - height) >> 1)
                .setWidth(width)
                .setHeight(height)
                .build();
        floatingWindow = new FloatingWindow(getApplicationContext(), wrapper, config);
        // The full-screen controls and gestures are swapped for the window controls on the same
        // DataStore, and code 1018 swaps them back.
        coverManager.removeCover("gesture_cover");
        coverManager.removeCover("controller_cover");
        coverManager.addCover("window_controller_cover", new PlayerControlsView2(this));
        coverManager.getData().setObject("data_source",
                PlayerManager.getInstance().getSources().get(PlayerManager.getInstance().getIndex()));
        coverManager.getData().setBoolean("is_playing", PlayerManager.getInstance().isPlaying());
        floatingWindow.show();
        // isInFloatingWindow marks floating mode. onPause, onDestroy, the sleep timer and the completion
        // handler all branch on it.
        PlayerManager.getInstance().setInFloatingWindow(true);
        // The player is attached to the wrapper only after the window is shown and the flag is
        // set.
        PlayerManager.getInstance().attachToView(wrapper);
    }

    /**
     * Selects only the video at the current index. Non-local entries go to deleteVideosFromStorage
     * and local ones to deleteRowsAndPrivateFiles; results come back through the observers set in
     * initViewModel.
     */
    private void confirmDeleteItem(DialogInterface dialog, int id) {
        final VideoEntity videoEntity = PlayerManager.getInstance().getPlaylist().get(PlayerManager.getInstance().getIndex());
        selectedItems.clear();
        selectedItems.add(videoEntity);
        if (!videoEntity.isLocal()) {
            viewModel.deleteVideosFromStorage(selectedItems);
        } else {
            viewModel.deleteRowsAndPrivateFiles(selectedItems);
        }
        dialog.dismiss();
    }

    /**
     * Shows a delete confirmation for the current video. OK goes to confirmDeleteItem and Cancel
     * only closes the dialog.
     */
    @Override
    public void onResetRequested() {
        // No delete prompt is shown when isNetworkStream is true, the same flag stored as
        // "is_network_resource", or when the index is outside the source list.
        if (PlayerManager.getInstance().isNetworkStream()) {
            return;
        }
        int count = PlayerManager.getInstance().getSources().size();
        if (PlayerManager.getInstance().getIndex() >= count || count <= 0) {
            return;
        }

        Dialog resetDialog = new AlertDialog.Builder(this, R.style.a)
                .setMessage(R.string.k)
                .setPositiveButton(android.R.string.ok, (dialogInterface, id) -> confirmDeleteItem(dialogInterface, id))
                .setNegativeButton(android.R.string.cancel, (dialogInterface, id) -> dismissDialog(dialogInterface, id))
                .create();
        if (resetDialog.getWindow() != null) {
            resetDialog.getWindow().setBackgroundDrawableResource(R.drawable.h);
        }
        resetDialog.show();
    }

    /**
     * Any running countdown is cancelled first, so choosing "0" or a delay of 0 both stops the
     * timer and clears the stored option.
     */
    @Override
    public void onValueSelected(String tag, int delay) {
        if (sleepTimer != null) {
            sleepTimer.cancel();
        }
        if (delay == 0 || TextUtils.equals(tag, "0")) {
            PlayerManager.getInstance().setSleepTimerOption("0");
            PlayerManager.getInstance().setSleepTimerRemaining(0);
            return;
        }
        PlayerManager.getInstance().setSleepTimerOption(tag);
        // The delay is in minutes and is multiplied as a long. For example, 15 gives 900000 ms,
        // which becomes sleepTimerRemaining and is counted down once per second.
        PlayerManager.getInstance().setSleepTimerRemaining(delay * 60 * 1000L);
        // The toast formats v0 with the delay in minutes.
        Toast.makeText(this, getString(R.string.v0, delay), Toast.LENGTH_SHORT).show();
        // The timer's onFinish tears down the same way in floating, background or full-screen mode
        // as the resumed timer in startPlayback does.
        sleepTimer = new CountDownTimer(PlayerManager.getInstance().getSleepTimerRemaining(), 1000) {
            @Override
            public void onTick(long timeLeft) {
                PlayerManager.getInstance().setSleepTimerRemaining(timeLeft);
            }

            @Override
            public void onFinish() {
                PlayerManager.getInstance().setSleepTimerOption("0");
                PlayerManager.getInstance().setSleepTimerRemaining(0);
                if (PlayerManager.getInstance().isInFloatingWindow()) {
                    if (receiver != null) {
                        getApplicationContext().unregisterReceiver(receiver);
                        receiver = null;
                    }
                    if (floatingWindow != null) {
                        floatingWindow.dismiss();
                        floatingWindow = null;
                    }
                    PlayerManager.getInstance().saveLastPlay(getApplicationContext(), false);
                    PlayerManager.getInstance().release();
                    finish();
                } else {
                    if (PlayerManager.getInstance().isBackgroundPlayback()) {
                        //已显示界面进行关闭
                        Intent exitIntent = new Intent("power.hd.videoplayer.exit");
                        exitIntent.setPackage(getPackageName());
                        sendBroadcast(exitIntent);
                    } else {
                        exitPlayer();
                    }
                }
                sleepTimer.cancel();
            }
        }.start();
    }

    /**
     * On Android 13 and later, POST_NOTIFICATIONS is requested at runtime with code 2, and
     * onRequestPermissionsResult handles it. On older versions PermissionHelper asks, and
     * onActivityResult calls this method again when handlePermissionResult returns true.
     */
    @Override
    public void onApplyRequested() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                startPlaybackService();
            } else {
                // 请求通知权限
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS}, 2);
            }
        } else {
            if (PermissionHelper.isPermissionGranted(this) ||
                    PermissionHelper.isNotificationAllowed(this)) {
                startPlaybackService();
            } else {
                PermissionHelper.requestPermission(this);
            }
        }
    }

    /**
     * Backs out when one source or none is left; the position is not used here.
     */
    @Override
    public void onPlaylistItemSelected(int position) {
        if (PlayerManager.getInstance().getSources().size() <= 1) {
            onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 102 is the consent result from handleIntentSenderResult. Only on Android 11 and
        // later are the kept items deleted; a copy of the list is passed, so the clear that
        // follows does not empty it.
        if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    viewModel.deleteVideos(new ArrayList<>(selectedItems), false);
                    Toast.makeText(this, com.fenvaro.stringslibrary.R.string.d, Toast.LENGTH_SHORT).show();
                    removeCurrentItem();
                    selectedItems.clear();
                }
            }
        } else if (PermissionHelper.handlePermissionResult(this, requestCode)) {
            onApplyRequested();
        }
    }

    /**
     * While locked, back only shows a toast. Otherwise super runs first, then the sensor stops,
     * the player pauses, the position is saved and player_finish is posted.
     */
    @Override
    public void onBackPressed() {
        if (locked) {
            Toast.makeText(AbstractApplication.getApplication(), R.string.y0, Toast.LENGTH_SHORT).show();
            return;
        }
        super.onBackPressed();
        orientationController.stopListening();
        PlayerManager.getInstance().pause();
        PlayerManager.getInstance().saveLastPlay(getApplicationContext(), false);
        LiveDataBus.get().with("player_finish", Boolean.class).setValue(true);
    }

    /**
     * Order matters: the window is set up, the service is bound, then preferences and volume are
     * read before setupCovers, and playback starts last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.j);

        // The extra is removed after the broadcast, so handling the same intent again does not
        // send it twice.
        if (getIntent().getBooleanExtra("is_from_service", false)) {
            Intent intent = new Intent("power.hd.videoplayer.notification_click");
            sendBroadcast(intent);
            getIntent().removeExtra("is_from_service");
        }

        Window window = getWindow();
        final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(flags);

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Integer.MIN_VALUE as an ARGB color is 0x80000000, which is half-transparent black.
        window.setStatusBarColor(Integer.MIN_VALUE);
        window.setNavigationBarColor(Integer.MIN_VALUE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            // SHORT_EDGES lets the video extend into a display cutout.
            DisplayCutoutHelper.setCutoutMode(attributes, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            getWindow().setAttributes(attributes);
        }
        if (DeviceHelper.supportsExtraFlags()) {
            try {
                // Called through reflection; if the method is missing, only a log line is written.
                Method method = Window.class.getMethod("addExtraFlags", int.class);
                method.invoke(getWindow(), 1792);
            } catch (Exception e) {
                Log.i("Error", "addExtraFlags not found.");
            }
        }

        // Keeps playbackService in step with the binding, so startPlaybackService can check it for
        // null.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                PlaybackService.PlaybackBinder playbackBinder = (PlaybackService.PlaybackBinder) service;
                playbackService = playbackBinder.getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                playbackService = null;
            }
        };
        Intent serviceIntent = new Intent(this, PlaybackService.class);
        serviceIntent.putExtra("bind", true);
        // BIND_AUTO_CREATE creates the service if it is not running; onDestroy unbinds it.
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        containerLayout = findViewById(R.id.U2);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        orientationController = new OrientationLocker(this);
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        }
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        setupCovers();
        initPlaybackIfNoData();
    }

    /**
     * Unbinding does not stop background playback, because a service started through
     * startPlaybackService keeps running.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        // The player is released only when neither a showing floating window nor background
        // playback (isBackgroundPlayback) still needs it. Finishing after setupFloatingWindow or
        // startPlaybackService depends on this check to keep playback alive.
        if ((floatingWindow == null || !floatingWindow.isShowing()) && !PlayerManager.getInstance().isBackgroundPlayback()) {
            PlayerManager.getInstance().release();
        }
        orientationController.stopListening();
        // isInFloatingWindow is true only while the floating window owns playback. In that case the sleep
        // timer is kept running, because its onFinish must still close the window after this
        // activity is gone.
        if (!PlayerManager.getInstance().isInFloatingWindow()) {
            if (sleepTimer != null) {
                sleepTimer.cancel();
                sleepTimer = null;
            }
        }
    }

    /**
     * The is_mute flag is updated from the current volume reading; super still handles the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (audioManager != null) {
                    volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }
                coverManager.getData().setBoolean("is_mute", volume < 0);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (audioManager != null) {
                    volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }
                // Volume down sets is_mute when the reading is 1 or below.
                coverManager.getData().setBoolean("is_mute", volume <= 1);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pauses only in full-screen mode, recording wasPlaying first. A showing window, the floating
     * flag or the background flag each leave the player running.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if ((floatingWindow == null || !floatingWindow.isShowing())
                && !PlayerManager.getInstance().isInFloatingWindow() && !PlayerManager.getInstance().isBackgroundPlayback()) {
            wasPlaying = PlayerManager.getInstance().isPlaying();
            PlayerManager.getInstance().pause();
        }
        orientationController.stopListening();
    }

    /**
     * Only request code 2 is handled. Any denial, and also an empty result array, counts as not
     * granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2) {
            boolean isAllGranted = false;
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = true;
                } else {
                    isAllGranted = false;
                    break;
                }
            }
            if (isAllGranted) {
                startPlaybackService();
            } else {
                // When no rationale is to be shown, the app's notification settings open. If that
                // fails for any reason, the app details page opens instead.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                    ApplicationInfo appInfo = getApplicationInfo();
                    try {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra("app_package", appInfo.packageName);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, appInfo.packageName);
                        intent.putExtra("app_uid", appInfo.uid);
                        startActivity(intent);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", appInfo.packageName, null));
                        startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * preferences is re-read if it is null, and playback is restarted when onPause had stopped it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
        }
        if (wasPlaying) {
            PlayerManager.getInstance().startPlayer();
        }
        // The orientation is re-applied because onPause stopped the sensor listener; while the
        // controls are locked the listener stays off.
        orientation = preferences.getInt("orientation", 0);
        if (!locked) {
            applyOrientation(orientation);
        }
    }
}
