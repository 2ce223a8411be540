/*
 * Runs full-screen video playback on top of the shared PlayerManager singleton. onCreate binds
 * PlaybackService, builds or reuses the cover set, then checkStoragePermission leads to
 * initViewModel and initPlayback, which attach the player to playerContainer. The cover manager's
 * value store is the state shared with the covers: orientation, mute, playing and source flags are
 * written there. Leaving the screen records play history, and onDestroy releases the player unless
 * a floating window or background playback still uses it. Playlist removal, deletion and
 * next/previous edit PlayerManager's playlist and sources lists together by index and then call
 * playIndex.
 */
package com.fenvaro.hdvideoplayer4.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.fenvaro.hdvideoplayer4.service.PlaybackService;
import com.fenvaro.videostorecompat.db.VideoStoreDatabase;
import app.videolist3.VideoListViewModel;

import power.hd.videoplayer.R;

import app.equalizer.EqualizerDialog;
import app.equalizer.PlayerSettingsDialog;
import app.equalizer.PlaylistDialog;
import app.player.NetworkErrorView;
import app.player.PlayerControlsView;
import app.player.PlayerControlsView2;
import app.player.PlayerManager;
import app.ui.AdsHelper;
import app.ui.OrientationLocker;
import app.ui.PermissionUtils;
import app.ui.PrefsStore;
import cover.CoverManagerImpl;
import entity.VideoEntity;
import floating.FloatingWindow;
import floating.FloatingWindowConfig;
import listener.ActionListener;
import listener.PlayerEventListener;
import player.GestureView;
import player.LoadingView;
import screen.ScreenHelper;
import store.DataStore;
import unnamed.BackgroundTask;
import unnamed.BaseActivity;
import unnamed.GlobalLayoutListener;
import unnamed.PlaybackListenerImpl;
import unnamed.PlayerServiceConnection;
import unnamed.PlayerStateListenerImpl;
import unnamed.ScreenOffReceiver;
import unnamed.SleepCountDownTimer;

/**
 * Receives callbacks from the playlist and settings panels; the settings callbacks lead to the
 * sleep timer, background playback and delete.
 */
public class VideoPlayActivity extends BaseActivity implements PlaylistDialog.PlaylistListener, PlayerSettingsDialog.SettingsListener {


    /**
     * Bottom panels; each one that is added and visible is dismissed on a configuration change and
     * in onDestroy.
     */
    public EqualizerDialog mediaPanel;
    public PlaylistDialog playlistPanel;
    public PlayerSettingsDialog morePanel;

    public RelativeLayout playerContainer;
    /**
     * Holds the covers and, through getData(), the keyed values they read; it is handed to
     * PlayerManager in initPlayback and taken back from it in initCovers.
     */
    public DataStore coverManager;
    public VideoListViewModel viewModel;

    public SharedPreferences preferences;
    public OrientationLocker orientationHelper;

    public FloatingWindow floatingWindow;

    public BroadcastReceiver screenOffReceiver;

    public PlaybackService playbackService;
    public ServiceConnection serviceConnection;

    public AudioManager audioManager;
    /**
     * Music stream volume, read in onCreate and on volume keys to set the is_mute flag.
     */
    public int currentVolume;
    /**
     * Screen sizes are filled in setupFloatingWindow from ScreenHelper and the window_min
     * dimensions.
     */
    public int screenWidth, screenHeight, minWindowWidth, minWindowHeight;
    /**
     * While true, onBackPressed only shows the unlock hint.
     */
    public boolean locked;
    /**
     * Set in onPause only when the activity itself paused the player; onResume restarts playback
     * when it is true.
     */
    public boolean wasPlayingBeforePause;

    /**
     * 0 means no sleep timer, a positive value is the chosen minutes, -1 marks a timer started
     * from end of media.
     */
    public int sleepMinutes = 0;
    public CountDownTimer sleepTimer;

    static {
        // Allows vector drawables to be inflated from resources through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Duration cached across recordPlayHistory calls and reconciled with the current playlist
     * entry there.
     */
    public int duration;

    /**
     * These listeners take this activity; the first two are registered on PlayerManager in
     * initCovers, the third on the decor view in onCreate.
     */
    public PlayerEventListener playbackListener = new PlaybackListenerImpl(this);
    public ActionListener playerStateListener = new PlayerStateListenerImpl(this);
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener = new GlobalLayoutListener(this);


    @Override
    public void onBackPressed() {
        if (locked) {
            Toast.makeText(this, R.string.unlock, Toast.LENGTH_SHORT).show();
            return;
        }
        super.onBackPressed();
        // The position is still readable here because the player is released only later, in
        // onDestroy.
        recordPlayHistory(PlayerManager.getInstance().getCurrentPosition());
        AdsHelper.showInterstitialAd(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Covers read is_landscape to match the new orientation.
        coverManager.getData().setBoolean("is_landscape", newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (mediaPanel != null && mediaPanel.isAdded()&& mediaPanel.isVisible()) {
            mediaPanel.dismiss();
        }

        if (playlistPanel != null && playlistPanel.isAdded()&& playlistPanel.isVisible()) {
            playlistPanel.dismiss();
        }

        if (morePanel != null && morePanel.isAdded()&& morePanel.isVisible()) {
            morePanel.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);

        getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(layoutListener);

        // Sent on every creation of this screen.
        sendBroadcast(new Intent("power.hd.videoplayer.notification_click"));
        serviceConnection = new PlayerServiceConnection(this);
        // The bind extra is set only on this binding intent; the intent passed to startService in
        // onCloseRequested has none.
        Intent intent = new Intent(this, PlaybackService.class).putExtra("bind", true);

        // The service is bound here and started for background playback; a started service keeps
        // running after unbindService in onDestroy, which background playback depends on.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        playerContainer = findViewById(R.id.rl_video_container);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        orientationHelper = new OrientationLocker(this);

        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        }

        if (audioManager != null) {
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        // initCovers must run first: initPlayback, reached from checkStoragePermission, writes to
        // coverManager.
        initCovers();
        checkStoragePermission();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }

        // The player survives this screen only when a floating window is showing or background
        // playback is on.
        if (!((floatingWindow != null && floatingWindow.isShowing())
                || PlayerManager.getInstance().isBackgroundPlayback())) {
            PlayerManager.getInstance().release();
        }

        orientationHelper.stopListening();

        if (playlistPanel != null && playlistPanel.isAdded()&& playlistPanel.isVisible()) {
            playlistPanel.dismiss();
        }

        if (morePanel != null && morePanel.isAdded() && morePanel.isVisible()) {
            morePanel.dismiss();
        }

        if (mediaPanel != null && mediaPanel.isAdded()&& mediaPanel.isVisible()) {
            mediaPanel.dismiss();
        }

        // Cancelled so the timer cannot fire after the activity is gone.
        if (sleepTimer != null) {
            sleepTimer.cancel();
            sleepTimer = null;
        }
    }

    // Refreshes the mute flag of the covers from the music stream volume.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (audioManager != null) {
                    // The value is read before the system applies this key press, so it is the
                    // volume before the change.
                    currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }
                // A stream volume is never below 0, so volume up always clears the mute flag.
                coverManager.getData().setBoolean("is_mute", currentVolume < 0);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (audioManager != null) {
                    currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }
                // For example, at volume 1 a down press sets is_mute to true, since the stream
                // reaches 0 after this press.
                coverManager.getData().setBoolean("is_mute", currentVolume <= 1);
                break;

        }
        // Passing the key on lets the system still change the volume.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Playback keeps going while it has been moved to a floating window or to background play.
        if (!((floatingWindow != null && floatingWindow.isShowing())
                                || PlayerManager.getInstance().isBackgroundPlayback())) {
            wasPlayingBeforePause = PlayerManager.getInstance().isPlaying();
            PlayerManager.getInstance().pause();
        }

        orientationHelper.stopListening();
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The storage permissions asked for a data URI: once granted, its video plays.
        if (requestCode == 1 && PermissionUtils.hasPermissions(this, permissions)) {
            // If any permission is denied, neither runs, so the player is never attached to the
            // container.
            initViewModel();
            initPlayback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
        }

        // The flag is not cleared here, so it stays true until the next onPause sets it again.
        if (wasPlayingBeforePause) {
            PlayerManager.getInstance().startPlayer();
        }

        // The sensor listener runs only while the rotate-screen preference is on.
        if (preferences.getBoolean("switch_preference_rotate_screen", false)) {
            orientationHelper.startListening();
        } else {
            orientationHelper.stopListening();
        }
    }

    /**
     * Moves playback into a system overlay window that shows window-sized controls and closes on
     * screen off or on the close broadcast.
     */
    public final void setupFloatingWindow() {
        screenOffReceiver = new ScreenOffReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction("power.hd.videoplayer.FLOATING_WINDOW_CLOSE");
        // Registered on the application context, so the receiver is not tied to this activity's
        // lifetime.
        getApplicationContext().registerReceiver(screenOffReceiver, intentFilter);

        FrameLayout root = new FrameLayout(this);
        root.setKeepScreenOn(true);
        int layoutFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // TYPE_APPLICATION_OVERLAY exists only from API 26, so older systems use TYPE_PHONE.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            layoutFlag = WindowManager.LayoutParams.TYPE_PHONE;
        }
        screenWidth = ScreenHelper.getScreenWidth(this);
        screenHeight = ScreenHelper.getScreenHeight(this, false);

        minWindowWidth = getResources().getDimensionPixelOffset(R.dimen.window_min_width);
        minWindowHeight = getResources().getDimensionPixelOffset(R.dimen.window_min_height);
        // The floating window takes 80% of the display size at 16:9 and is centred on screen.
        int windowWidth, windowHeight;
        // The display width is used when auto-rotate is on, the height otherwise.
        int shorterSide = orientationHelper.isAutoRotate()
                ? getResources().getDisplayMetrics().widthPixels
                : getResources().getDisplayMetrics().heightPixels;
        // Example: a side of 1080 px gives a width of 864 px and, below, a height of 864 * 9 / 16
        // = 486 px.
        windowWidth = (int) (shorterSide * 0.8F);

        windowHeight = windowWidth * 9 / 16;
        // The height never exceeds the screen height.
        windowHeight = windowHeight > screenHeight ? screenHeight : windowHeight;
        // Shifting right by one halves the free space; with screenWidth 1080 and width 864 the
        // window starts at x = 108.
        int windowX = (screenWidth - windowWidth) >> 1;
        int windowY = (screenHeight - windowHeight) >> 1;

        FloatingWindowConfig.Builder builder = new FloatingWindowConfig.Builder();
        builder.setType(layoutFlag);
        builder.setX(windowX);
        builder.setY(windowY);
        builder.setWidth(windowWidth);
        builder.setHeight(windowHeight);
        FloatingWindowConfig config = builder.build();

        floatingWindow = new FloatingWindow(getApplicationContext(), root, config);

        // The full-screen gesture and controller covers are swapped for the window controller;
        // initCovers reverses this swap.
        coverManager.removeCover("gesture_cover");
        coverManager.removeCover("controller_cover");
        coverManager.addCover("window_controller_cover", new PlayerControlsView2(this));
        // The window's controls are given the source at the current playlist index.
        coverManager.getData().setObject("data_source", PlayerManager.getInstance().getSources().get(PlayerManager.getInstance().getIndex()));
        coverManager.getData().setBoolean("is_playing", PlayerManager.getInstance().isPlaying());

        floatingWindow.show();

        // The player is flagged as floating before it is moved into the window's root view.
        PlayerManager.getInstance().setInFloatingWindow(true);
        PlayerManager.getInstance().attachToView(root);
    }

    public final void checkStoragePermission() {

        Intent intent = getIntent();
        // An intent without a data URI plays the caller's playlist at once; a data URI plays that
        // one video once the storage permissions are held, asking for them with request code 1
        // first when they are not.
        if (intent.getData() == null) {
            initViewModel();
            initPlayback();
        } else {
            // The data URI becomes the playlist before the permission check, so it is in place
            // when the grant arrives.
            PlayerManager.getInstance().setPlaylist(intent.getData());
            if (!PermissionUtils.hasPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE})) {
                ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            } else {
                initViewModel();
                initPlayback();
            }
        }
    }


    public final void initCovers() {
        // A cover manager still held by PlayerManager is reused, so its value store carries
        // over; only its controls are replaced with full-screen ones.
        DataStore previousCoverManager = PlayerManager.getInstance().getDataStore();
        if (previousCoverManager == null) {
            coverManager = new CoverManagerImpl();

            // Order of adding: error, loading, controller, then gesture cover.
            coverManager.addCover("error_cover", new NetworkErrorView(this));
            coverManager.addCover("loading_cover", new LoadingView(this));
            coverManager.addCover("controller_cover", new PlayerControlsView(this));
            coverManager.addCover("gesture_cover", new GestureView(this));

            coverManager.getData().setBoolean("is_enable_timer_update", true);
            // Depends on currentVolume having been read from AudioManager earlier in onCreate.
            coverManager.getData().setBoolean("is_mute", currentVolume <= 0);
            coverManager.getData().setBoolean("is_playing", PlayerManager.getInstance().isPlaying());
        } else {
            coverManager = PlayerManager.getInstance().getDataStore();
            // Undoes setupFloatingWindow's cover swap when playback comes back from the floating
            // window.
            coverManager.removeCover("window_controller_cover");
            coverManager.addCover("controller_cover", new PlayerControlsView(this));
            coverManager.addCover("gesture_cover", new GestureView(this));
            coverManager.getData().setBoolean("is_enable_timer_update", true);
            coverManager.getData().setBoolean("is_playing", PlayerManager.getInstance().isPlaying());
        }
        // Registered on every creation so player errors and prepare events reach this instance's
        // listeners.
        PlayerManager.getInstance().setErrorListener(playerStateListener);
        PlayerManager.getInstance().setPrepareListener(playbackListener);
    }

    public final void initViewModel() {

        // The factory receives the Application, so the view model is scoped to this activity.
        viewModel = new ViewModelProvider(this, new VideoListViewModel.Factory(getApplication())).
                get(VideoListViewModel.class);
        // The live data carries the path of a saved screenshot; TextUtils.isEmpty treats null and
        // "" as a failure.
        viewModel.getBitmapLiveData().observe(this, path -> {
            if (!TextUtils.isEmpty(path)) {
                // Scanning adds the new image file to the media store.
                MediaScannerConnection.scanFile(this, new String[]{path}, null, null);
                Toast.makeText(this, String.format(getString(R.string.screen_shots_successful), path), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.screen_shots_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public final void initPlayback() {
        coverManager.getData().setBoolean("is_network_resource", PlayerManager.getInstance().isNetworkStream());

        // An idle player gets this cover manager and reloads the current item; an active one keeps
        // playing and is only moved into this screen's container.
        if (!PlayerManager.getInstance().isStateActive()) {
            PlayerManager.getInstance().setDataStore(coverManager);
            PlayerManager.getInstance().attachToView(playerContainer);

            PlayerManager.getInstance().reloadCurrent();
        } else {
            // -1 means the video rotation is not known, so the orientation is left as it is.
            if (PlayerManager.getInstance().getVideoRotation() != -1) {
                updateOrientation(PlayerManager.getInstance().getVideoRotation());
            }
            PlayerManager.getInstance().attachToView(playerContainer);
        }
    }

    /**
     * Removes the playlist entry at position, keeping the current video or moving to a neighbour
     * when the current one is removed.
     */
    public void onPlaylistItemRemoved(int position) {
        if (position < 0) {
            return;
        }
        // Removing the only item left closes the player after saving its history.
        if (PlayerManager.getInstance().getSources().size() <= 1) {
            playlistPanel.dismiss();
            recordPlayHistory(PlayerManager.getInstance().getCurrentPosition());
            finish();
        } else {
            int currentPosition = PlayerManager.getInstance().getIndex();
            if (position == currentPosition) {
                recordPlayHistory(PlayerManager.getInstance().getCurrentPosition());
                PlayerManager.getInstance().getPlaylist().remove(position);
                PlayerManager.getInstance().getSources().remove(position);
                // Example: with 3 items and index 2 removed, the list has 2, so playback moves to
                // index 1, the new last item.
                if (currentPosition == PlayerManager.getInstance().getSources().size()) {
                    currentPosition--;
                }
                PlayerManager.getInstance().playIndex(currentPosition);
            } else if (position < currentPosition) {
                PlayerManager.getInstance().getPlaylist().remove(position);
                PlayerManager.getInstance().getSources().remove(position);
                PlayerManager.getInstance().setIndex(currentPosition-1);
            } else {
                PlayerManager.getInstance().getPlaylist().remove(position);
                PlayerManager.getInstance().getSources().remove(position);
            }
        }
    }


    public final void recordPlayHistory(int currentPosition) {
        // Guards against an index beyond the playlist, which would otherwise throw on get.
        if (PlayerManager.getInstance().getIndex() >= PlayerManager.getInstance().getPlaylist().size()) {
            return;
        }
        VideoEntity videoItem = PlayerManager.getInstance().getPlaylist().get(PlayerManager.getInstance().getIndex());
        // Network streams are not recorded.
        if (PlayerManager.getInstance().isNetworkStream()) {
            return;
        }

        // Whichever side knows a non-zero duration fills in the other; when both or neither know
        // it, the player's duration is taken.
        if (videoItem.getDuration() == 0 && duration != 0) {
            videoItem.setDuration(duration);
        } else if (videoItem.getDuration() != 0 && duration == 0) {
            duration = (int) videoItem.getDuration();
        } else {
            duration = PlayerManager.getInstance().getDuration();
        }

        // History is the position of this stop with the time of the play: the store has no play
        // count or progress column.
        new BackgroundTask().diskIO().execute(() -> VideoStoreDatabase.getInstance(getApplicationContext())
                .videoDao().updatePlaybackTimeById(videoItem.getId(), currentPosition, System.currentTimeMillis()));
        // The last played video (its id, as the home screen reads it) and folder.
        PrefsStore.putObject(this, "video_last_play", videoItem.getId());
        // PlayerManager's title is stored as the folder.
        PrefsStore.putObject(this, "video_last_play_folder", PlayerManager.getInstance().getTitle());
    }

    /**
     * videoOrientation is a rotation in degrees: 0 or 180 counts as landscape video, any other
     * value as portrait.
     */
    public final void updateOrientation(int videoOrientation) {
        if (orientationHelper == null) {
            orientationHelper = new OrientationLocker(this);
        }

        // Setting "0" follows the video, "1" leaves the requested orientation unchanged with
        // auto-rotate on, "2" forces landscape, and any other value only turns auto-rotate on;
        // preferences must already be set.
        String orientation = preferences.getString("list_preference_screen_orientation", "0");
        // With sensor rotation on, the sensor is paused and re-enabled after 3000 ms (unless the
        // screen is gone by then), so the orientation forced below is not overridden at once.
        if (preferences.getBoolean("switch_preference_rotate_screen", false)) {
            orientationHelper.stopListening();
            new Handler().postDelayed(() -> {
                if (!isDestroyed()) {
                    orientationHelper.startListening();
                }
            }, 3000);
        }

        if (TextUtils.equals(orientation, "0")) {

            // Example: rotation 90 goes to the else branch and requests portrait with auto-rotate
            // on.
            if (videoOrientation == 0 || videoOrientation == 180) {
                orientationHelper.setAutoRotate(false);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                if (coverManager != null) {
                    coverManager.getData().setBoolean("is_landscape", true);
                }
            } else {
                orientationHelper.setAutoRotate(true);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (coverManager != null) {
                    coverManager.getData().setBoolean("is_landscape", false);
                }
            }
        } else if (TextUtils.equals(orientation, "1")) {
            orientationHelper.setAutoRotate(true);
            // Unlike the "0" branch, "1" and "2" use coverManager without a null check, so it must
            // be set before they run.
            coverManager.getData().setBoolean("is_landscape", false);
        } else if (TextUtils.equals(orientation, "2")) {

            orientationHelper.setAutoRotate(false);
            coverManager.getData().setBoolean("is_landscape", true);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            orientationHelper.setAutoRotate(true);
        }
    }

    public void showDeleteDialog() {
        // Network streams cannot be deleted, so no dialog is shown.
        if (PlayerManager.getInstance().isNetworkStream()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.delete_warning);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            // The current item is read when OK is tapped, not when the dialog opened.
            VideoEntity videoItem = PlayerManager.getInstance().getPlaylist().get(PlayerManager.getInstance().getIndex());
            viewModel.deleteVideo(videoItem).observe(this, result -> {
                // A null result counts as a failed delete.
                if (result == null || !result) {
                    Toast.makeText(this, R.string.delete_fail, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.delete_success, Toast.LENGTH_SHORT).show();
                    // The count is taken before removal; one item left means the screen closes
                    // instead of playing on.
                    int count = PlayerManager.getInstance().getSources().size();
                    if (count <= 1) {
                        finish();
                    } else {
                        int position = PlayerManager.getInstance().getIndex();
                        PlayerManager.getInstance().getPlaylist().remove(position);
                        PlayerManager.getInstance().getSources().remove(position);
                        // Example: count 3 with the last item at 2 deleted moves playback to index
                        // 1.
                        if (position == count - 1) {
                            position--;
                        }
                        PlayerManager.getInstance().playIndex(position);
                    }
                }
            });
            // Both dialogs close at once, before the delete result is delivered; morePanel must
            // exist since this dialog is opened from it.
            dialog.dismiss();
            morePanel.dismiss();
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
        });
        builder.show();
    }

    /**
     * Hands playback to the service and closes the screen; with background playback on, onDestroy
     * keeps the player.
     */
    public void onCloseRequested() {
        if (playbackService != null) {
            PlayerManager.getInstance().setBackgroundPlayback(true);
            // Starting the service keeps it running after onDestroy unbinds it.
            startService(new Intent(this, PlaybackService.class));
            playbackService.syncState();

            // The full-screen covers are removed, and data_source is set to the current source.
            coverManager.removeCover("gesture_cover");
            coverManager.removeCover("controller_cover");
            coverManager.getData().setObject("data_source", PlayerManager.getInstance().getSources().get(PlayerManager.getInstance().getIndex()));
        }
        // Runs even when the service is not bound, in which case the screen just closes.
        morePanel.dismiss();
        finish();
    }

    @Override
    public void onPlaylistItemSelected(int index) {
        // The panel plays a tapped item itself and calls this before it removes one: removing the
        // only one left closes the player.
        if (PlayerManager.getInstance().getSources().size() <= 1) {
            onPlaylistItemRemoved(index);
        }
    }

    public void onMorePlaybackModeChanged(int mode) {
        // The mode is stored as given; playAdjacent reads it back, treating 1 as wrap-around.
        PlayerManager.getInstance().setRepeatMode(mode);
    }

    public void onMoreSpeedChanged(int speed) {
        PlayerManager.getInstance().setPlaybackSpeed(speed);
    }

    public final void playAdjacent(boolean next) {
        int currentIndex = PlayerManager.getInstance().getIndex();
        int count = PlayerManager.getInstance().getSources().size();

        // History for the current video is saved before the index changes, even when a toast stops
        // the move.
        recordPlayHistory(PlayerManager.getInstance().getCurrentPosition());

        int index = currentIndex;
        int playbackMode = PlayerManager.getInstance().getRepeatMode();
        // Mode 1 wraps around the playlist; other modes stop at both ends.
        if (playbackMode == 1) {
            if (!next && currentIndex == 0) {
                // Example: in mode 1 with 5 items, previous from index 0 goes to 4 and next from 4
                // goes to 0.
                index = count - 1;
            } else if (next && currentIndex >= count - 1) {
                index = 0;
            } else {
                index = next ? currentIndex + 1 : currentIndex - 1;
            }
        } else {
            if (!next && currentIndex == 0) {
                // Outside mode 1 the ends only show a hint and playback stays put.
                Toast.makeText(this, R.string.previous_hint, Toast.LENGTH_SHORT).show();
                return;
            }

            if (next && currentIndex >= count - 1) {
                Toast.makeText(this, R.string.next_hint, Toast.LENGTH_SHORT).show();
                return;
            }
            index = next ? currentIndex + 1 : currentIndex - 1;
        }

        PlayerManager.getInstance().playIndex(index);
    }

    /** The more panel's choices: the sleep timer, background play and delete. */
    @Override
    public void onValueSelected(String tag, int minutes) {
        // The tag is ignored; the choice always counts as a normal timer, not an end-of-media one.
        onSleepTimerSet(minutes, false);
    }

    @Override
    public void onApplyRequested() {
        // Background play request from the more panel.
        onCloseRequested();
    }

    @Override
    public void onResetRequested() {
        // Delete request from the more panel.
        showDeleteDialog();
    }

    public void onSleepTimerSet(int minutes, boolean fromEndOfMedia) {
        // Only one timer runs at a time; a new choice replaces the old one.
        if (sleepTimer != null) {
            sleepTimer.cancel();
        }

        // 0 turns the timer off after the cancel above.
        if (minutes == 0) {
            sleepMinutes = 0;
            return;
        }

        if (!fromEndOfMedia) {
            sleepMinutes = minutes;
        } else {
            sleepMinutes = -1;
        }
        Toast.makeText(this, getString(R.string.sleep_hint, minutes),
                Toast.LENGTH_SHORT).show();
        // The long literal makes the product long; e.g. 30 minutes gives 1,800,000 ms, ticking
        // once per second.
        sleepTimer = new SleepCountDownTimer(this, minutes * 60 * 1000L, 1000);
        sleepTimer.start();

    }

}
