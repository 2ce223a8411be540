package cover;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import core.PlayerEventHandler;
import state.StateStore;
import store.DataStore;

/**
 * A layer drawn over the video. Its view is made in the constructor; adding it to a DataStore
 * binds it: bindViews/onStart, then onBind/onAttachData. Removing it runs
 * onUnbind/onDetachData, onDetach/onStop, then onDestroy. The paired names are two forms of the
 * same step; a cover overrides the one it uses.
 */
public abstract class BaseCover {

    private final Context context;
    private final View view;
    private DataStore store;

    public BaseCover(Context context) {
        this.context = context;
        this.view = createView(context);
    }

    protected abstract View createView(Context context);

    public Context getContext() {
        return context;
    }

    public View getView() {
        return view;
    }

    public View findViewById(int id) {
        return view.findViewById(id);
    }

    public <T extends View> T findView(int id) {
        return view.findViewById(id);
    }

    /**
     * A cover with a higher level is drawn above one with a lower level.
     */
    public int getCoverLevel() {
        return getLayoutType();
    }

    public int getLayoutType() {
        return levelLow(0);
    }

    protected int levelLow(int level) {
        return level;
    }

    protected int levelHigh(int level) {
        return 64 + level;
    }

    protected int levelOf(int level) {
        return levelHigh(level);
    }

    void attach(DataStore store) {
        this.store = store;
        bindViews();
        onStart();
        onBind();
        onAttachData();
    }

    void detach() {
        onUnbind();
        onDetachData();
        onDetach();
        onStop();
        onDestroy();
        store = null;
    }

    public void bindViews() {
    }

    public void onStart() {
    }

    protected void onBind() {
    }

    protected void onAttachData() {
    }

    protected void onUnbind() {
    }

    protected void onDetachData() {
    }

    public void onDetach() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public StateStore getStateStore() {
        return store.getData();
    }

    public StateStore getValueStore() {
        return store.getData();
    }

    public void setCoverVisibility(int visibility) {
        view.setVisibility(visibility);
    }

    /** A player event (negative codes such as -2 source set, -512 completed). */
    public void onPlayerEvent(int what, Bundle extras) {
        onEvent(what, extras);
    }

    public void onEvent(int what, Bundle extras) {
    }

    /** A player error event. */
    public void onErrorEvent(int what, Bundle extras) {
        onPreEvent(what, extras);
    }

    public void onPreEvent(int what, Bundle extras) {
    }

    /** An event one of the covers sent to the host. */
    public void onReceiverEvent(int what, Bundle extras) {
        onPostEvent(what, extras);
    }

    public void onPostEvent(int what, Bundle extras) {
    }

    /** An event sent to this cover alone by another cover. */
    public Bundle onPrivateEvent(int eventId, Bundle extras) {
        return null;
    }

    /** A value from the player's producers, such as "network_state". */
    public void onStateChanged(String key, Object value) {
    }

    protected void notifyReceiverEvent(int code, Bundle extras) {
        if (store != null) {
            store.notifyEvent(code, extras);
        }
    }

    protected void notifyEvent(int code, Bundle extras) {
        notifyReceiverEvent(code, extras);
    }

    /**
     * Sends an event to the cover added under key; null when there is no such cover.
     */
    protected Bundle notifyPrivateEvent(String key, int code, Bundle extras) {
        BaseCover cover = store != null ? store.getCover(key) : null;
        return cover != null ? cover.onPrivateEvent(code, extras) : null;
    }

    protected void requestPause(Bundle extras) {
        notifyReceiverEvent(PlayerEventHandler.REQUEST_PAUSE, extras);
    }

    protected void requestResume(Bundle extras) {
        notifyReceiverEvent(PlayerEventHandler.REQUEST_RESUME, extras);
    }

    protected void requestSeek(Bundle extras) {
        notifyReceiverEvent(PlayerEventHandler.REQUEST_SEEK, extras);
    }

    protected void requestRetry(Bundle extras) {
        notifyReceiverEvent(PlayerEventHandler.REQUEST_RETRY, extras);
    }

    /** Hook: the cover's controls were shown. */
    protected void onShowControls() {
    }

    /** Hook: the cover's controls were hidden. */
    protected void onHideControls() {
    }

    protected void notifyShown() {
        onShowControls();
    }

    protected void notifyHidden() {
        onHideControls();
    }
}
