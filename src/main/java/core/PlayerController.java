/*
 * Wraps one engine from PlayerFactory and owns the view tree that shows it: a touch-handling
 * FrameLayout with a TextureView at index 0 and a cover layer above it. The TextureView's surface
 * goes to the engine when the texture becomes available and is taken back when the texture is
 * destroyed. The view can be rebuilt without losing the known video size. When the registry is
 * enabled, the constructor registers a broadcast receiver, which only destroy unregisters.
 */
package core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.fenvaro.coplayer.player.BasePlayer;
import com.fenvaro.coplayer.player.PlaybackTicker;
import com.fenvaro.coplayer.player.PlayerFactory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import bundle.BundleFactory;
import cover.BaseCover;
import gesture.GestureListener;
import listener.ActionListener;
import listener.ErrorEventListener;
import listener.PlayerEventListener;
import listener.TimerUpdateListener;
import listener.TouchGestureListener;
import media.MediaItem;
import playerkit.PlayerRegistry;
import store.DataStore;
import util.NetworkUtils;

/**
 * Plays one source at a time on the registry's default engine and shows it in a container view
 * that can move between parents: the video below, the covers of the DataStore above, ordered by
 * level. Player events go to the covers, then to the OnPrepared listener; cover events go to the
 * covers, the event handler, then the OnError listener. Touch gestures on the container go to the
 * covers that take them, ticks of the timer become timer updates (event -65536), and with the
 * registry enabled network changes reach the covers as "network_state".
 */
public class PlayerController implements Playable {

    /**
     * Kept for building replacement video views and for unregistering the network receiver, which
     * has to use the same context it was registered on.
     */
    private final Context context;
    private final BasePlayer player;
    private final FrameLayout container;
    private final FrameLayout coverLayer;
    private final PlaybackTicker ticker = new PlaybackTicker(1000);
    /**
     * Replaced on each setupRenderView and set from the constructor on, which setPlaybackMode and
     * getBitmap rely on.
     */
    private RenderView renderView;
    /**
     * Non-null only between onSurfaceTextureAvailable and onSurfaceTextureDestroyed. setDataSource
     * hands it to the engine again after each new source.
     */
    private Surface surface;
    /**
     * Kept here as well as on the view, so a rebuilt RenderView gets the same mode.
     */
    private int playbackMode;
    /**
     * Remembered so that playFrom can load the same item again.
     */
    private MediaItem dataSource;
    private DataStore dataStore;
    private PlayerEventHandler<Playable> eventHandler = new PlayerEventHandler<>();
    private PlayerEventListener onPreparedListener;
    private ActionListener onErrorListener;
    /**
     * Set only when registration happened, so destroy unregisters once and skips the call when the
     * registry was disabled. unregisterReceiver throws for a receiver that is not registered.
     */
    private boolean networkReceiverRegistered;

    public PlayerController(Context context) {
        this.context = context;
        // The engine type is read from the registry once; a later change of the default player
        // does not affect this controller.
        player = PlayerFactory.createPlayer(PlayerRegistry.getDefaultPlayer());
        player.setOnPlayerEventListener(this::onEnginePlayerEvent);
        player.setOnErrorEventListener(this::onEngineErrorEvent);
        container = new GestureContainer(context);
        coverLayer = new FrameLayout(context);
        // The cover layer is added first; setupRenderView then inserts the video at index 0, so
        // the covers draw above it.
        container.addView(coverLayer, new FrameLayout.LayoutParams(-1, -1));
        setupRenderView();
        ticker.setCallback(this::onTick);
        if (PlayerRegistry.isEnabled()) {
            ContextCompat.registerReceiver(context, networkReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
            networkReceiverRegistered = true;
        }
    }

    public View getContainerView() {
        return container;
    }

    public void setEventHandler(PlayerEventHandler<Playable> handler) {
        eventHandler = handler;
    }

    public void setOnPreparedListener(PlayerEventListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(ActionListener listener) {
        onErrorListener = listener;
    }

    public void setDataStore(DataStore store) {
        // The old store is detached first, so it stops calling this controller's cover host.
        if (dataStore != null) {
            dataStore.setHost(null);
        }
        dataStore = store;
        if (store != null) {
            store.setHost(coverHost);
        }
        // Rebuilds the cover layer from the new store; with null the layer is left empty.
        layoutCovers();
    }

    public DataStore getDataStore() {
        return dataStore;
    }

    /**
     * Moves the container into parent; null only takes it out of its current parent. With
     * updateRender the video view is made anew.
     */
    public void attachContainer(ViewGroup parent, boolean updateRender) {
        if (updateRender) {
            setupRenderView();
        }
        // A view can have only one parent, and addView throws IllegalStateException for a view
        // that still has one, so the container is removed from its old parent first.
        if (container.getParent() instanceof ViewGroup) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        if (parent != null) {
            parent.addView(container, new ViewGroup.LayoutParams(-1, -1));
        }
    }

    public void setDataSource(MediaItem item) {
        dataSource = item;
        player.setDataSource(item);
        // When the surface already exists, it is set again for each new source. Otherwise the
        // surface listener sets it once the texture is ready.
        if (surface != null) {
            player.setSurface(surface);
        }
    }

    /**
     * Starts the source set last; it plays once prepared. With updateRender the video view is
     * made anew.
     */
    public void play(boolean updateRender) {
        if (updateRender) {
            setupRenderView();
        }
        player.start();
    }

    @Override
    public void playFrom(int position) {
        // With no source set, nothing happens. Otherwise the same item is set again, which also
        // rebinds the surface, and then it is started at position.
        if (dataSource != null) {
            setDataSource(dataSource);
            player.start(position);
        }
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void resume() {
        player.resume();
    }

    @Override
    public void seekTo(int position) {
        player.seekTo(position);
    }

    public void stop() {
        player.stop();
    }

    public void reset() {
        player.reset();
    }

    /**
     * Releases the engine and takes the container out of its parent; the controller is not used
     * again.
     */
    public void destroy() {
        player.release();
        ticker.cancelPending();
        if (networkReceiverRegistered) {
            context.unregisterReceiver(networkReceiver);
            networkReceiverRegistered = false;
        }
        // Detaching the store stops it calling back into this controller; attachContainer with
        // null only removes the container from its parent.
        setDataStore(null);
        attachContainer(null, false);
    }

    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }

    public void setSpeed(float speed) {
        player.setSpeed(speed);
    }

    /**
     * 0 fits the video in the container, 1 stretches it to fill, 2 and 3 fit it at 16:9 and 4:3,
     * 4 shows it at its own size, 5 fills the container and crops what is over.
     */
    public void setPlaybackMode(int mode) {
        playbackMode = mode;
        // requestLayout runs RenderView.onMeasure again, so the new mode takes effect on the next
        // layout pass.
        renderView.mode = mode;
        renderView.requestLayout();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public int getState() {
        return player.getState();
    }

    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public int getDuration() {
        return player.getDuration();
    }

    /**
     * The frame on screen; null while the video view has no surface.
     */
    public Bitmap getBitmap() {
        return renderView.getBitmap();
    }

    private List<BaseCover> covers() {
        // With no store, this returns a fresh empty list, so every loop over the covers does
        // nothing.
        return dataStore != null ? dataStore.getCovers() : new ArrayList<>();
    }

    private void layoutCovers() {
        // The layer is rebuilt from scratch each time, so it follows the store's current covers in
        // level order.
        coverLayer.removeAllViews();
        List<BaseCover> list = covers();
        // Lower levels are added first and so draw beneath higher ones. For example, covers with
        // levels 2, 0 and 1 are added as 0, 1, 2, with level 2 on top.
        list.sort(Comparator.comparingInt(BaseCover::getCoverLevel));
        for (BaseCover cover : list) {
            View view = cover.getView();
            // A cover view that still sits in another parent is taken out first, because addView
            // throws for a view that already has a parent.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            coverLayer.addView(view, new FrameLayout.LayoutParams(-1, -1));
        }
    }

    private void setupRenderView() {
        RenderView old = renderView;
        renderView = new RenderView(context);
        // The new view keeps the mode and the last known video size, so it measures correctly
        // before the engine reports a size again.
        renderView.mode = playbackMode;
        if (old != null) {
            renderView.videoWidth = old.videoWidth;
            renderView.videoHeight = old.videoHeight;
            // If the old view is attached to a window, removing it destroys its texture. That runs
            // onSurfaceTextureDestroyed and clears the engine's surface until the new view's
            // texture becomes available.
            container.removeView(old);
        }
        renderView.setSurfaceTextureListener(surfaceListener);
        // Index 0 puts the video beneath the cover layer. WRAP_CONTENT with CENTER lets
        // RenderView.onMeasure choose the size, and the view is centred in the container.
        container.addView(renderView, 0, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
    }

    private void onEnginePlayerEvent(int code, Bundle bundle) {
        // The ticker sees every engine event before the covers do.
        ticker.onPlayerEvent(code, bundle);
        // These two codes carry the video size under video_width and video_height. The view is
        // measured again so it follows the new size.
        if (code == -8 || code == -262144) {
            renderView.videoWidth = bundle.getInt("video_width");
            renderView.videoHeight = bundle.getInt("video_height");
            renderView.requestLayout();
        }
        dispatchPlayerEvent(code, bundle);
    }

    private void onEngineErrorEvent(int code, Bundle bundle) {
        // Errors go to ticker.onStopEvent and then only to the covers; the OnPrepared listener is
        // not told about them.
        ticker.onStopEvent(code, bundle);
        for (BaseCover cover : covers()) {
            cover.onErrorEvent(code, bundle);
        }
    }

    private void dispatchPlayerEvent(int code, Bundle bundle) {
        for (BaseCover cover : covers()) {
            cover.onPlayerEvent(code, bundle);
        }
        // The OnPrepared listener receives every player event, including the -65536 timer events
        // from onTick, not only the prepared one.
        if (onPreparedListener != null) {
            onPreparedListener.onPlayerEvent(code, bundle);
        }
    }

    private void onTick() {
        // Position and duration are read once per tick, so the timer listeners and the event
        // bundle carry the same values.
        int current = getCurrentPosition();
        int duration = getDuration();
        for (BaseCover cover : covers()) {
            if (cover instanceof TimerUpdateListener) {
                ((TimerUpdateListener) cover).onTimerUpdate(current, duration, player.getBufferPercentage());
            }
        }
        Bundle bundle = BundleFactory.obtain();
        bundle.putInt("current_position", current);
        bundle.putInt("duration", duration);
        // Sent through dispatchPlayerEvent, so it reaches the covers and the OnPrepared listener
        // but not the ticker.
        dispatchPlayerEvent(-65536, bundle);
    }

    private final DataStore.Host coverHost = new DataStore.Host() {
        @Override
        public void onCoverAdded(BaseCover cover) {
            // A new cover has to be placed by level, so the whole layer is rebuilt and sorted
            // again.
            layoutCovers();
        }

        @Override
        public void onCoverRemoved(BaseCover cover) {
            // Removing a cover needs no new sort; only that cover's view is taken out.
            coverLayer.removeView(cover.getView());
        }

        @Override
        public void onCoverEvent(int code, Bundle extras) {
            // Every cover in the store receives the event first, then the handler, then the
            // OnError listener.
            for (BaseCover cover : covers()) {
                cover.onReceiverEvent(code, extras);
            }
            if (eventHandler != null) {
                // The handler gets this controller as the Playable, so a cover's request can
                // pause, resume, seek or replay through it.
                eventHandler.handleEvent(PlayerController.this, code, extras);
            }
            if (onErrorListener != null) {
                onErrorListener.onAction(code, extras);
            }
        }
    };

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = NetworkUtils.getNetworkState(context);
            for (BaseCover cover : covers()) {
                cover.onStateChanged("network_state", state);
            }
        }
    };

    private final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(@NonNull SurfaceTexture texture, int width, int height) {
            // A new Surface wraps each texture, and onSurfaceTextureDestroyed releases it.
            surface = new Surface(texture);
            player.setSurface(surface);
        }

        @Override
        public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture texture) {
            // The engine lets go of the surface before the surface is released, so the engine is
            // not left holding a released surface.
            player.setSurface(null);
            surface.release();
            surface = null;
            // Returning true tells the TextureView to release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(@NonNull SurfaceTexture texture) {
        }
    };

    /**
     * The video view, sized from the video and the playback mode.
     */
    private static class RenderView extends TextureView {
        int mode;
        int videoWidth;
        int videoHeight;

        RenderView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // getDefaultSize takes the size the parent offers; with WRAP_CONTENT that is the whole
            // available space.
            int width = getDefaultSize(0, widthMeasureSpec);
            int height = getDefaultSize(0, heightMeasureSpec);
            // With no known video size, a zero height or mode 1, the view takes the whole offered
            // area, which stretches the video.
            if (videoWidth > 0 && videoHeight > 0 && height > 0 && mode != 1) {
                // Modes 2 and 3 use a fixed 16:9 or 4:3 aspect ratio; every other mode uses the
                // video's own aspect ratio.
                float ratio = mode == 2 ? 16f / 9 : mode == 3 ? 4f / 3 : (float) videoWidth / videoHeight;
                if (mode == 4) {
                    // Mode 4 ignores the offered size, so a video larger than the container
                    // extends past it.
                    width = videoWidth;
                    height = videoHeight;
                } else if ((width / (float) height > ratio) == (mode != 5)) {
                    width = (int) (height * ratio);
                } else {
                    height = (int) (width / ratio);
                }
            }
            setMeasuredDimension(width, height);
        }
    }

    /**
     * Runs the gesture detector over the touches no cover view took.
     */
    private class GestureContainer extends FrameLayout {
        private final GestureDetector detector;

        GestureContainer(Context context) {
            super(context);
            detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(@NonNull MotionEvent e) {
                    for (BaseCover cover : covers()) {
                        if (cover instanceof GestureListener) ((GestureListener) cover).onDown(e);
                    }
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(@NonNull MotionEvent e) {
                    for (BaseCover cover : covers()) {
                        if (cover instanceof GestureListener) ((GestureListener) cover).onSingleTapConfirmed(e);
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTap(@NonNull MotionEvent e) {
                    for (BaseCover cover : covers()) {
                        if (cover instanceof GestureListener) ((GestureListener) cover).onDoubleTap(e);
                    }
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
                    for (BaseCover cover : covers()) {
                        if (cover instanceof GestureListener) ((GestureListener) cover).onScroll(e1, e2, distanceX, distanceY);
                    }
                    return true;
                }
            });
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Each event goes to the detector first; an up or cancel then ends the gesture for the
            // touch listener covers.
            detector.onTouchEvent(event);
            int action = event.getActionMasked();
            // ACTION_CANCEL counts as well, so covers also end the gesture when a parent takes
            // over the touch.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                for (BaseCover cover : covers()) {
                    if (cover instanceof TouchGestureListener) ((TouchGestureListener) cover).onEndGesture();
                }
            }
            // Returning true claims the touch stream from ACTION_DOWN on, so the later moves and
            // the final up also reach this view and its detector.
            return true;
        }
    }
}
