/*
 * Overlays the player with a controls layer holding a title, back, previous, play, next and cast
 * buttons and a resize handle. A single tap fades the layer in and a main-looper Handler message
 * fades it out three seconds later. onStart looks up the views and registers a value-store
 * observer, and onStop removes it, so the view fields are set only once onStart has run. The title
 * follows the "data_source" value, whether it comes through onAttachData, an onEvent bundle or the
 * observer. The play button's selected state means "not playing". Taps, button presses and resize
 * drags go out as numbered events through notifyEvent.
 */
package app.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import cover.BaseCover;
import bundle.BundleFactory;
import gesture.GestureListener;
import media.MediaItem;
import store.DataStore;

import com.fenvaro.hdvideoplayer4.R;

/**
 * 自定义ControlsView
 */
public class PlayerControlsView2 extends BaseCover implements GestureListener, View.OnClickListener {
    private ConstraintLayout controlsLayout;
    /**
     * The what code of the one message the hide handler posts; removing messages by this code
     * cancels a pending auto-hide.
     */
    private final int hideMessage = 2;
    private Handler hideHandler;
    /**
     * The fade in progress, kept so the next fade can cancel it and detach its listeners before it
     * starts.
     */
    private ObjectAnimator fadeAnimator;
    private AppCompatImageView playButton;
    private TextView titleView;
    /**
     * Raw screen X of the previous resize touch, so each move reports only the distance since the
     * last event.
     */
    private int lastTouchX;

    public PlayerControlsView2(Context context) {
        super(context);
        // The handler is bound to the main looper, so the delayed hide runs on the UI thread and
        // can touch views.
        hideHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == hideMessage) {
                    setControlsShown(false);
                }
            }
        };
    }

    @Override
    public int getLayoutType() {
        return levelOf(1);
    }

    @Override
    protected void onAttachData() {
        super.onAttachData();
        // updateTitle ignores a null item, so attaching before any source is stored leaves the
        // title as it was.
        updateTitle((MediaItem) getValueStore().get("data_source"));
    }

    @Override
    protected void onDetachData() {
        super.onDetachData();
        // Hides the layer at once, with no fade, and drops any pending auto-hide so it cannot fire
        // after detach.
        controlsLayout.setVisibility(View.GONE);
        hideHandler.removeMessages(hideMessage);
    }

    @Override
    protected View createView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.layout_player_controls, null);
    }

    @Override
    public void onPreEvent(int event, Bundle extras) {

    }

    @Override
    public void onPostEvent(int event, Bundle extras) {

    }

    @Override
    public void onEvent(int event, Bundle extras) {
        switch (event) {
            // The state code arrives in key_int. Only 4 and 3 change the button; any other state
            // leaves it as it is.
            case -268435456:
                int state = extras.getInt("key_int");
                if (state == 4) {
                    playButton.setSelected(true);
                } else if (state == 3) {
                    playButton.setSelected(false);
                }
                break;
            case -2:
                MediaItem mediaItem = extras.getParcelable("key_parcelable");
                // The item is written into the shared value store as well as being shown as the
                // title.
                getValueStore().put("data_source", mediaItem);
                updateTitle(mediaItem);
                break;
        }
    }

    /**
     * Keeps the title and the play button in step with store values between onStart and onStop.
     */
    private DataStore.StateObserver dataListener = new DataStore.StateObserver() {
        @Override
        public String[] getKeys() {
            return new String[]{
                    "data_source", "play_completed", "is_playing"
            };
        }

        @Override
        public void onValueChanged(String key, Object value) {
            switch (key) {
                case "data_source":
                    MediaItem mediaItem = (MediaItem) value;
                    updateTitle(mediaItem);
                    break;
                case "is_playing":
                    // The flag is inverted because selected means not playing. The unboxing cast
                    // throws on a null value.
                    playButton.setSelected(!(boolean) value);
                    break;
            }
        }
    };

    /**
     * Stops the running fade and then detaches its listeners, so a replaced animator cannot call
     * back later.
     */
    private void cancelAnimation() {
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
            fadeAnimator.removeAllListeners();
            fadeAnimator.removeAllUpdateListeners();
        }
    }

    /**
     * Acts on the button's state, not the player's. A selected button requests resume, otherwise
     * pause. The button then flips at once, without waiting for the store's is_playing update.
     */
    private void togglePlay() {
        boolean selected = playButton.isSelected();
        if (selected) {
            requestResume(null);
        } else {
            requestPause(null);
        }
        playButton.setSelected(!selected);
    }

    /**
     * Down sends 1016 with no extras, each move sends 1016 with the X delta, and up sends 1017.
     * Example: down at raw X 200, then a move to 230, gives resize_x 30 and sets lastTouchX to
     * 230. Returning true consumes the gesture, so the move and up events keep arriving.
     */
    private boolean onResizeTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = (int) event.getRawX();
                notifyEvent(1016, null);
                break;
            case MotionEvent.ACTION_MOVE:
                Bundle extras = BundleFactory.obtain();
                extras.putInt("resize_x", (int) (event.getRawX() - lastTouchX));
                notifyEvent(1016, extras);
                lastTouchX = (int) event.getRawX();
                break;
            case MotionEvent.ACTION_UP:
                notifyEvent(1017, null);
                break;
        }
        return true;
    }

    /**
     * Each show restarts the 3000 ms countdown, so repeated taps push the auto-hide back; a hide
     * only cancels any pending one.
     */
    private void setControlsShown(final boolean show) {
        if (show) {
            hideHandler.removeMessages(hideMessage);
            hideHandler.sendEmptyMessageDelayed(hideMessage, 3000);
        } else {
            hideHandler.removeMessages(hideMessage);
        }
        animateControls(show);
    }

    private void animateControls(final boolean show) {
        // Clears any view animation and the previous fade so that two fades never drive the
        // layout's alpha at the same time.
        controlsLayout.clearAnimation();
        cancelAnimation();
        // Runs over 300 ms from a fixed start value (0 to show, 1 to hide), not from the current
        // alpha, so an interrupted fade jumps to that start first.
        fadeAnimator = ObjectAnimator.ofFloat(controlsLayout, "alpha", show ? 0 : 1, show ? 1 : 0)
                .setDuration(300);
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            // One bundle per fade, obtained when the listener is built and used only if a fade-out
            // reaches its end.
            Bundle extras = BundleFactory.obtain();

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (show) {
                    // The layout has to be visible before its alpha rises, because GONE views are
                    // not drawn.
                    controlsLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!show) {
                    // GONE only after the fade-out ends, so the controls stay on screen while they
                    // fade; event 1014 then follows with key_boolean false.
                    controlsLayout.setVisibility(View.GONE);
                    extras.putBoolean("key_boolean", false);
                    notifyEvent(1014, extras);
                }
            }
        });
        fadeAnimator.start();
        // The shown and hidden notices go out when the fade starts, not when it ends.
        if (show) {
            notifyShown();
        } else {
            notifyHidden();
        }
    }

    /**
     * Chooses a title in this order: the item's non-empty title; then one from its URI (the path
     * when there is no scheme, the last segment for file, the DISPLAY_NAME column queried for
     * content); then the item's data string. A null item, or no usable value, leaves the previous
     * text showing.
     */
    private void updateTitle(MediaItem mediaItem) {
        if (mediaItem != null) {
            String title = mediaItem.getTitle();
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
                return;
            }
            Uri uri = mediaItem.getUri();
            if (uri != null) {
                String scheme = uri.getScheme();
                if (scheme == null) {
                    title = uri.getPath();
                } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                    title = uri.getLastPathSegment();
                } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                    ContentResolver contentResolver = getContext().getContentResolver();
                    Cursor cursor = contentResolver.query(uri,
                            new String[]{MediaStore.Images.ImageColumns.DISPLAY_NAME}, null, null, null);
                    if (cursor != null) {
                        if (!cursor.isClosed() && cursor.moveToFirst()) {
                            int nameIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);
                            // getColumnIndex gives -1 when the column is missing; title then stays
                            // null and the data string is tried.
                            if (nameIndex > -1) {
                                title = cursor.getString(nameIndex);
                            }
                        }
                        // The cursor is closed whenever the query returns one, whether or not a
                        // row was read.
                        cursor.close();
                    }
                }
                // Only null falls through to the data string here; an empty path or name is still
                // shown.
                if (title != null) {
                    titleView.setText(title);
                    return;
                }
            }
            if (!TextUtils.isEmpty(mediaItem.getData())) {
                titleView.setText(mediaItem.getData());
            }
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the play button is handled in this class; the other buttons pass their action on as
        // event codes.
        if (id == R.id.iv_back) {
            notifyEvent(1001, null);
        } else if (id == R.id.iv_previous) {
            notifyEvent(1012, null);
        } else if (id == R.id.iv_play) {
            togglePlay();
        } else if (id == R.id.iv_next) {
            notifyEvent(1010, null);
        } else if (id == R.id.iv_cast) {
            notifyEvent(1018, null);
        }
    }

    @Override
    public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

    }

    @Override
    public void onSingleTapConfirmed(MotionEvent e) {
        // Visibility stays VISIBLE until a fade-out ends, so a tap during the fade counts as
        // visible and starts the hide again.
        if (controlsLayout.getVisibility() == View.VISIBLE) {
            setControlsShown(false);
        } else {
            setControlsShown(true);
        }
    }

    @Override
    public void onDoubleTap(MotionEvent e) {
        // A double tap toggles playback the same way the play button does.
        togglePlay();
    }

    @Override
    public void onDown(MotionEvent e) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the observer added in onStart, so a stopped cover gets no store updates.
        getValueStore().unregisterObserver(dataListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Views are looked up here and not in the constructor. controlsLayout, titleView and
        // playButton stay null until this runs.
        controlsLayout = findView(R.id.layout_controls);
        titleView = findView(R.id.tv_title);
        AppCompatImageView back = findView(R.id.iv_back);
        AppCompatImageView previous = findView(R.id.iv_previous);
        playButton = findView(R.id.iv_play);
        AppCompatImageView next = findView(R.id.iv_next);
        AppCompatImageView cast = findView(R.id.iv_cast);
        AppCompatImageView resize = findView(R.id.iv_resize);
        getValueStore().registerObserver(dataListener);
        back.setOnClickListener(this);
        previous.setOnClickListener(this);
        playButton.setOnClickListener(this);
        next.setOnClickListener(this);
        cast.setOnClickListener(this);
        // The resize icon uses a touch listener, not a click listener, so the drag can be followed
        // move by move.
        resize.setOnTouchListener((v, event) -> onResizeTouch(v, event));
    }
}
