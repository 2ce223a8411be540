/*
 * Draws the playback controls over the video: a title, time texts, a seek bar and a set of
 * buttons. Taps, double taps, button presses and seek-bar drags become receiver events or pause,
 * resume and seek requests. Display state arrives three ways: a StateObserver on the shared store
 * (rotation, mute, playing, completion, data source, timer flag), player events, and
 * onTimerUpdate. A main-looper Handler hides the controls 3000 ms after they are shown or after a
 * drag ends, and animateControls fades alpha over 300 ms. bindViews registers the observer and
 * listeners and sends the first hide. onDetach unregisters the observer, cancels the fade and
 * clears pending handler work.
 */
package app.player;

import app.ui.AdsHelper;

import bundle.BundleFactory;

import cover.BaseCover;

import listener.TimerUpdateListener;
import listener.TouchGestureListener;

import media.MediaItem;

import state.StateStore.StateObserver;

import util.TimeFormatter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvaro.hdvideoplayer4.R;

/**
 * Controls layer drawn over the video: renders the overlay, reacts to gestures
 * and handles playback button presses.
 */
public class PlayerControlsView extends BaseCover implements TimerUpdateListener, TouchGestureListener, View.OnClickListener {

    private ConstraintLayout controlsLayout;
    private RelativeLayout topControls;
    private ConstraintLayout bottomControls;
    private TextView titleText;
    private AppCompatImageView shareButton;
    private AppCompatImageView muteButton;
    private AppCompatImageView aspectButton;
    private AppCompatImageView lockButton;
    private TextView currentTimeText;
    private TextView durationText;
    private AppCompatSeekBar seekBar;
    private AppCompatImageView playPauseButton;
    private AppCompatImageView rotationButton;
    private FrameLayout adContainer;

    /**
     * Holds the current fade. It is cancelled and stripped of listeners before a new fade starts
     * and on detach, so an old end callback cannot set GONE after a newer show.
     */
    private ObjectAnimator fadeAnimator;

    private final int hideControlsMessage = 1;
    /**
     * Cycles 0, 1, 2 on the rotation button and is also overwritten from the store key "rotation".
     */
    private int rotationMode;
    /**
     * Last buffered percentage, used by updateProgress for the secondary progress. Player event -2
     * resets it to 0.
     */
    private int bufferPercent;
    /**
     * Stays -1 until the first drag ends, and sendSeekRequest does nothing while it is negative.
     */
    private int pendingSeek = -1;
    /**
     * Gates onTimerUpdate. It is cleared while the thumb is dragged so timer ticks do not move it
     * under the finger. Player events -1048577 and -16384 or the store key
     * "is_enable_timer_update" set it again.
     */
    private boolean progressUpdateEnabled;
    /**
     * False after "play_completed" is true, and single taps are ignored then.
     */
    private boolean controlsEnabled = true;

    public PlayerControlsView(Context context) {
        super(context);
    }

    @Override
    public int getCoverLevel() {
        return levelHigh(1);
    }

    @Override
    protected View createView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.cover_controls, null);
    }

    /**
     * Bound to the main looper, so the hide that touches views runs on the UI thread. seekRunnable
     * is also posted to this handler.
     */
    private final Handler hideHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == hideControlsMessage) {
                updateControlsVisibility(false);
            }
        }
    };

    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // updateProgress calls setProgress, which fires this listener with fromUser false. The
            // check keeps that call from re-entering updateProgress and keeps the texts in step
            // with the user's drag.
            if (fromUser) {
                updateProgress(progress, seekBar.getMax());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            progressUpdateEnabled = false;
            hideHandler.removeMessages(hideControlsMessage);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Re-arms the 3000 ms hide and debounces the seek. Removing the old callback before
            // posting means two releases 100 ms apart send one seek, 300 ms after the second, with
            // the latest progress.
            pendingSeek = seekBar.getProgress();
            hideHandler.sendEmptyMessageDelayed(hideControlsMessage, 3000);
            hideHandler.removeCallbacks(seekRunnable);
            hideHandler.postDelayed(seekRunnable, 300);
        }
    };

    private final Runnable seekRunnable = () -> sendSeekRequest();

    private final StateObserver stateObserver = new StateObserver() {
        @Override
        public String[] filterKeys() {
            return new String[]{
                    "rotation",
                    "data_source",
                    "is_enable_timer_update",
                    "is_mute",
                    "play_completed",
                    "is_playing"
            };
        }

        @Override
        public void onValueUpdate(String key, Object value) {
            // Completion hides the controls and blocks taps. A false value lets taps show the
            // controls again.
            if (key.equals("play_completed")) {
                boolean completed = (boolean) value;
                if (completed) {
                    updateControlsVisibility(false);
                }
                controlsEnabled = !completed;
            } else if (key.equals("is_enable_timer_update")) {
                progressUpdateEnabled = (boolean) value;
            } else if (key.equals("data_source")) {
                MediaItem item = (MediaItem) value;
                updateTitle(item);
            } else if (key.equals("rotation")) {
                rotationMode = (int) value;
                updateRotationIcon(rotationMode);
            } else if (key.equals("is_mute")) {
                muteButton.setSelected((boolean) value);
            } else if(key.equals("is_playing")){
                // The button is selected when the player is not playing, which matches
                // togglePlayPause treating selected as a request to resume.
                playPauseButton.setSelected(!(boolean)value);
            }
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        AdsHelper.addAdView(adContainer);
        cancelFadeAnimation();
        getStateStore().unregisterObserver(stateObserver);
        hideHandler.removeMessages(hideControlsMessage);
        hideHandler.removeCallbacks(seekRunnable);
    }

    private void cancelFadeAnimation() {
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
            fadeAnimator.removeAllListeners();
            fadeAnimator.removeAllUpdateListeners();
        }
    }

    @Override
    protected void onBind() {
        super.onBind();
        // Shows whatever data source the store already holds. updateTitle ignores null.
        Object data = getStateStore().get("data_source");
        updateTitle((MediaItem) data);
    }

    @Override
    protected void onUnbind() {
        super.onUnbind();
        // Hides at once without a fade and cancels any pending hide.
        controlsLayout.setVisibility(View.GONE);
        hideHandler.removeMessages(hideControlsMessage);
    }

    @Override
    public void bindViews() {
        super.bindViews();
        controlsLayout = (ConstraintLayout) findViewById(R.id.controls_layout);
        topControls = (RelativeLayout) findViewById(R.id.top_controls);
        bottomControls = (ConstraintLayout) findViewById(R.id.bottom_controls);
        AppCompatImageView backButton = (AppCompatImageView) findViewById(R.id.back_button);
        titleText = (TextView) findViewById(R.id.title_text);
        AppCompatImageView replayButton = (AppCompatImageView) findViewById(R.id.replay_button);
        AppCompatImageView forwardButton = (AppCompatImageView) findViewById(R.id.forward_button);
        shareButton = (AppCompatImageView) findViewById(R.id.share_button);
        muteButton = (AppCompatImageView) findViewById(R.id.mute_button);
        aspectButton = (AppCompatImageView) findViewById(R.id.aspect_button);
        lockButton = (AppCompatImageView) findViewById(R.id.lock_button);
        currentTimeText = (TextView) findViewById(R.id.current_time_text);
        durationText = (TextView) findViewById(R.id.duration_text);
        seekBar = (AppCompatSeekBar) findViewById(R.id.seek_bar);

        AppCompatImageView nextButton = (AppCompatImageView) findViewById(R.id.next_button);
        AppCompatImageView captureButton = (AppCompatImageView) findViewById(R.id.capture_button);
        playPauseButton = (AppCompatImageView) findViewById(R.id.play_pause_button);
        AppCompatImageView moreButton = (AppCompatImageView) findViewById(R.id.more_button);
        rotationButton = (AppCompatImageView) findViewById(R.id.rotation_button);
        adContainer = (FrameLayout) findViewById(R.id.ad_container);
        // Tints the thumb and the progress drawable's layer at index 2 white.
        seekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        LayerDrawable layerDrawable = (LayerDrawable) seekBar.getProgressDrawable();
        layerDrawable.getDrawable(2).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        AdsHelper.showBannerAd(getContext(),adContainer);
        
        backButton.setOnClickListener(this);
        replayButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        aspectButton.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        rotationButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(seekListener);
        getStateStore().registerObserver(stateObserver);
        // Sent after everything is wired, so the controls start out through the normal hide path.
        hideHandler.sendEmptyMessage(hideControlsMessage);
    }

    @Override
    public void onEndGesture() {

    }

    @Override
    public void onErrorEvent(int what, Bundle extras) {

    }

    @Override
    public void onReceiverEvent(int what, Bundle extras) {

    }

    @Override
    public void onPlayerEvent(int what, Bundle extras) {
        switch (what) {
            case -1048577:
            case -16384:
                progressUpdateEnabled = true;
                break;

            // Resets buffer and progress to zero, then copies the parcelable into the state store
            // as "data_source". extras must be non-null for this case and for -268435456.
            case -2:
                bufferPercent = 0;
                updateProgress(0, 0);
                MediaItem item = extras.getParcelable("key_parcelable");
                getStateStore().putObject("data_source", item);
                updateTitle(item);
                break;

            // "key_int" of 4 selects the button and 3 deselects it; other values leave it as it
            // is.
            case -268435456:
                int extra = extras.getInt("key_int");
                if (extra == 4) {
                    playPauseButton.setSelected(true);
                } else if (extra == 3) {
                    playPauseButton.setSelected(false);
                }
                break;
        }
    }

    @Override
    public void onTimerUpdate(int currentMs, int durationMs, int bufferPercent) {
        // Both the buffer value and the display are skipped while updates are off, so the buffer
        // shown stays at its last accepted value.
        if (progressUpdateEnabled) {
            this.bufferPercent = bufferPercent;
            updateProgress(currentMs, durationMs);
        }
    }

    @Override
    public Bundle onPrivateEvent(int eventId, Bundle extras) {
        switch (eventId) {
            // Event 2000 updates progress from extras and then falls through to the mute update
            // that event 2001 also runs. Other ids return null without touching the views. A
            // missing "is_mute" key reads as false, which shows unmuted.
            case 2000:
                if (extras != null) {
                    int position = extras.getInt("current_position");
                    int duration = extras.getInt("duration");
                    updateProgress(position, duration);
                }
                break;
            case 2001:
                break;
            default:
                return null;
        }
        if (extras != null) {
            boolean isMute = extras.getBoolean("is_mute");
            muteButton.setSelected(isMute);
        }
        return null;
    }

    @Override
    public void onDown(MotionEvent e) {

    }

    @Override
    public void onSingleTapConfirmed(MotionEvent e) {
        if(!controlsEnabled){
            return;
        }
        // Toggles the controls: visible ones fade out, and hidden ones fade in.
        updateControlsVisibility(controlsLayout.getVisibility() != View.VISIBLE);
    }

    @Override
    public void onDoubleTap(MotionEvent e) {
        // Double taps are ignored while the lock button is selected.
        if(!lockButton.isSelected()){
            togglePlayPause();
        }
    }

    @Override
    public void onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_button) {
            notifyReceiverEvent(1001, null);

        } else if (id == R.id.replay_button) {
            notifyReceiverEvent(1003, null);
            updateControlsVisibility(false);
        } else if (id == R.id.forward_button) {
            notifyReceiverEvent(1004, null);
            updateControlsVisibility(false);
        } else if (id == R.id.share_button) {
            notifyReceiverEvent(1005, null);
        } else if (id == R.id.mute_button) {
            // Flips the local state and sends the new value with event 1006. The store observer
            // can later overwrite the icon from "is_mute".
            boolean isMute = muteButton.isSelected();
            Bundle args = BundleFactory.obtain();
            args.putBoolean("is_mute", !isMute);
            notifyReceiverEvent(1006, args);
            muteButton.setSelected(!isMute);
        } else if (id == R.id.aspect_button) {
            notifyReceiverEvent(1007, null);
        } else if (id == R.id.lock_button) {

            // Locking hides the control bars and the share, mute and aspect buttons, sends event
            // 1008 with the new state and writes it to the store as "show_error". Unlocking
            // reverses the visibility changes.
            lockButton.setSelected(!lockButton.isSelected());
            boolean isLocked = lockButton.isSelected();
            updateControlsVisibility(!isLocked);
            topControls.setVisibility(isLocked ? View.GONE : View.VISIBLE);
            bottomControls.setVisibility(isLocked ? View.GONE : View.VISIBLE);
            shareButton.setVisibility(isLocked ? View.GONE : View.VISIBLE);
            muteButton.setVisibility(isLocked ? View.GONE : View.VISIBLE);
            aspectButton.setVisibility(isLocked ? View.GONE : View.VISIBLE);
            Bundle args = BundleFactory.obtain();
            args.putBoolean("is_locked", isLocked);
            notifyReceiverEvent(1008, args);
            this.getStateStore().putBoolean("show_error",isLocked);
        } else if (id == R.id.next_button) {
            notifyReceiverEvent(1009, null);
            updateControlsVisibility(false);
        } else if (id == R.id.capture_button) {
            notifyReceiverEvent(1010, null);
        } else if (id == R.id.play_pause_button) {
            togglePlayPause();
        } else if (id == R.id.more_button) {
            notifyReceiverEvent(1012, null);
        } else if (id == R.id.rotation_button) {
            // Cycles the mode, so 2 becomes 3, which wraps to 0. A stored value outside 0 to 2
            // also restarts at 0.
            rotationMode++;
            if (rotationMode >= 3 || rotationMode < 0) {
                rotationMode = 0;
            }
            Bundle args = new Bundle();
            args.putInt("key_int", rotationMode);
            notifyReceiverEvent(1013, args);
            updateRotationIcon(rotationMode);
        }
    }

    /**
     * A selected button means paused, so it resumes and stores is_playing as true. An unselected
     * button pauses and stores false. The icon is flipped locally before the store write reaches
     * the observer, which sets the same value.
     */
    private void togglePlayPause() {
        boolean selected = playPauseButton.isSelected();
        if(selected){
            requestResume(null);
        } else {
            requestPause(null);
        }
        playPauseButton.setSelected(!selected);
        getStateStore().putBoolean("is_playing", selected);
    }

    private void sendSeekRequest() {
        // A tap-free state with no finished drag has no target, so no seek is sent.
        if (pendingSeek < 0) {
            return;
        }
        Bundle bundle = BundleFactory.obtain();
        bundle.putInt("key_int", pendingSeek);
        requestSeek(bundle);
    }

    /**
     * Showing restarts the 3000 ms hide timer, and hiding cancels any pending hide. Both then
     * animate.
     */
    private void updateControlsVisibility(boolean visible) {
        if (visible) {
            hideHandler.removeMessages(hideControlsMessage);
            hideHandler.sendEmptyMessageDelayed(hideControlsMessage, 3000);
        } else {
            hideHandler.removeMessages(hideControlsMessage);
        }
        animateControls(visible);
    }

    private void animateControls(final boolean show) {
        // Cancels the previous fade first so its end listener cannot set GONE in the middle of a
        // show.
        controlsLayout.clearAnimation();
        cancelFadeAnimation();
        float start = show ? 0.0f : 1.0f;
        float end = show ? 1.0f : 0.0f;
        fadeAnimator = ObjectAnimator.ofFloat(controlsLayout, "alpha", start, end).setDuration(300);
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            // One bundle per animator, shared by the start and end callbacks.
            final Bundle extras = BundleFactory.obtain();

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // GONE is set only after the fade-out, so the fade stays visible. VISIBLE is set
                // at the start, so the fade-in can be seen. Event 1014 reports visibility with
                // "key_boolean", but a show while locked sends no event.
                if (!show) {
                    controlsLayout.setVisibility(View.GONE);
                    extras.putBoolean("key_boolean", false);
                    notifyReceiverEvent(1014, extras);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (show) {
                    controlsLayout.setVisibility(View.VISIBLE);
                    if (!lockButton.isSelected()) {
                        extras.putBoolean("key_boolean", true);
                        notifyReceiverEvent(1014, extras);
                    }
                }
            }
        });
        fadeAnimator.start();
        // Called right after the fade starts, not when it ends.
        if (show) {
            onShowControls();
        } else {
            onHideControls();
        }
    }

    private void updateTitle(MediaItem item) {
        if (item == null) {
            return;
        }
        String title = item.getTitle();
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        } else {
            Uri uri = item.getUri();
            if (uri != null) {
                String scheme = uri.getScheme();
                if (scheme == null) {
                    title = uri.getPath();
                } else if ("file".equals(scheme)) {
                    title = uri.getLastPathSegment();
                } else if ("content".equals(scheme)) {
                    Cursor cursor = getContext().getContentResolver().query(
                            uri,
                            new String[]{OpenableColumns.DISPLAY_NAME},
                            null, null, null);
                    // The cursor is closed whether or not a row was read. A missing column (index
                    // -1) leaves title null.
                    if (cursor != null) {
                        if (!cursor.isClosed() && cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                            if (columnIndex > -1) {
                                title = cursor.getString(columnIndex);
                            }
                        }
                        cursor.close();
                    }
                }
                // title is still null for other schemes or an empty query, and then the path is
                // tried. If the path is empty too, the previous title text stays.
                if (title != null) {
                    titleText.setText(title);
                    return;
                }
            }
            if(!TextUtils.isEmpty(item.getPath())){
                titleText.setText(item.getPath());
            }

        }
    }

    private void updateRotationIcon(int mode) {
        switch (mode) {
            case 1:
                rotationButton.setImageResource(R.drawable.ic_rotation_mode_1);
                break;
            case 2:
                rotationButton.setImageResource(R.drawable.ic_rotation_mode_2);
                break;
            default:
                rotationButton.setImageResource(R.drawable.ic_rotation_mode_0);
                break;
        }
    }

    /**
     * Sets max to the duration and the secondary progress to the buffered share of it. With a
     * duration of 200000 and a buffer of 50, that is 100000. A buffer of 94 or more is raised to
     * 100 and stored, so 95 gives 200000. The time unit comes from the duration, so both texts use
     * the same format.
     */
    private void updateProgress(int progress, int duration) {
        seekBar.setMax(duration);
        seekBar.setProgress(progress);
        if (bufferPercent >= 94) {
            bufferPercent = 100;
        }
        float rate = bufferPercent * 1.00f / 100;
        int secondary = (int) (rate * duration);
        seekBar.setSecondaryProgress(secondary);
        String unit = TimeFormatter.getFormat(duration);
        currentTimeText.setText(TimeFormatter.format(progress, unit));
        durationText.setText(TimeFormatter.format(duration, unit));
    }
}
