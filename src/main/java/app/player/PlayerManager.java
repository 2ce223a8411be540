/*
 * Wraps one PlayerController in a process-wide singleton that owns the playlist, the current
 * index, repeat mode, speed and mode, and four audio effects tied to the player's audio session.
 * setPlaylist fills two parallel lists: the videos and the MediaItem sources built from them.
 * playIndex, reloadCurrent, playNext and playPrevious reset the player onto the source at
 * currentIndex and publish it under "data_source". Before playNext or playPrevious moves the
 * index, saveLastPlay records the outgoing video, and afterwards restoreSettings reapplies balance
 * and effects from prefs. release tears everything down and clears the singleton, so the next
 * getInstance builds a new manager.
 */
package app.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import app.ui.PrefsStore;

import com.fenvaro.hdvideoplayer4.R;
import com.fenvaro.videostorecompat.db.VideoStoreDatabase;

import core.Playable;
import core.PlayerController;
import core.PlayerEventHandler;
import entity.VideoEntity;
import listener.ActionListener;
import listener.PlayerEventListener;
import media.MediaItem;
import store.DataStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

/**
 * 简单的播放器封装
 */
public class PlayerManager {
    /**
     * Log tag used by saveLastPlay and the database write.
     */
    private static final String CONVERT = "convert";
    private String title;
    private String sleepTimerOption = "0";
    /**
     * sources and videos are parallel lists. The MediaItem at an index is built from the
     * VideoEntity at the same index, so every add or removal must touch both lists at that index.
     */
    private final List<MediaItem> sources;
    private final List<VideoEntity> videos;
    private final PlayerController player;
    private boolean inFloatingWindow;
    private boolean networkStream;
    /**
     * Passed to the player; reset to 0 whenever an item starts through playIndex or reloadCurrent.
     */
    private int playbackMode = 0;
    /**
     * Reset to 1 whenever an item starts and in startAt.
     */
    private float playbackSpeed = 1F;
    /**
     * Index into both lists. setIndex stores any value without checking it against the list size.
     */
    private int currentIndex;
    /**
     * Each effect is created on first use against the current audio session and set back to null
     * when released.
     */
    private Equalizer equalizer;
    private BassBoost bassBoost;
    private Virtualizer virtualizer;
    private PresetReverb presetReverb;
    // 1 为列表循环
    private int repeatMode = 0;
    private boolean backgroundPlayback;
    private long sleepTimerRemaining = 0;
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile PlayerManager instance;
    /**
     * A single worker thread, so database writes run one at a time in submission order. release
     * shuts it down.
     */
    private final ExecutorService saveExecutor;

    /**
     * The unlocked check skips locking once the instance exists; the check inside the lock stops
     * two threads from both constructing it.
     */
    public static PlayerManager getInstance() {
        if (instance == null) {
            synchronized (PlayerManager.class) {
                if (instance == null) {
                    instance = new PlayerManager();
                }
            }
        }
        return instance;
    }

    public PlayerManager() {
        // Uses the application context, so the singleton holds no Activity.
        Context application = AbstractApplication.getApplication().getApplicationContext();
        player = new PlayerController(application);
        player.getContainerView().setBackgroundColor(Color.BLACK);
        player.setEventHandler(new PlayerEventHandler<Playable>() {
            @Override
            public void handleEvent(Playable parent, int code, Bundle extras) {
                super.handleEvent(parent, code, extras);
                // Event 1015 resets the player; every event still goes to the base handler first.
                if (code == 1015) {
                    resetPlayer();
                }
            }
        });
        videos = new ArrayList<>();
        sources = new ArrayList<>();

        //单线程池
        saveExecutor = Executors.newSingleThreadExecutor();
    }


    public void setSleepTimerOption(String sleepTimerOption) {
        this.sleepTimerOption = sleepTimerOption;
    }

    public String getSleepTimerOption() {
        return sleepTimerOption;
    }

    public void setInFloatingWindow(boolean inFloatingWindow) {
        this.inFloatingWindow = inFloatingWindow;
    }

    public boolean isInFloatingWindow() {
        return inFloatingWindow;
    }

    public void setPrepareListener(PlayerEventListener listener) {
        player.setOnPreparedListener(listener);
    }

    public void setErrorListener(ActionListener listener) {
        player.setOnErrorListener(listener);
    }

    public void setDataStore(DataStore dataStore) {
        player.setDataStore(dataStore);
    }

    public void attachToView(ViewGroup container) {
        player.attachContainer(container, true);
    }

    public void pause() {
        player.pause();
    }


    public boolean playNext() {
        if (sources == null || sources.isEmpty()) {
            return false;
        }

        // Without list repeat, the last item has no next: a toast shows and false is returned.
        // With repeat, index 2 of 3 wraps to 0.
        if (currentIndex >= sources.size() - 1 && repeatMode != 1) {
            Toast.makeText(AbstractApplication.getApplication().getApplicationContext(), R.string.no_next_video, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            // Saves before the index moves, because saveLastPlay reads currentIndex to pick the
            // video.
            saveLastPlay(AbstractApplication.getApplication().getApplicationContext(), false);
            if (repeatMode == 1) {
                if (currentIndex >= sources.size() - 1) {
                    currentIndex = 0;
                } else {
                    currentIndex++;
                }
            } else {
                currentIndex++;
            }
            reloadCurrent();
            // Reapplies balance and effects from prefs once the new item has been set up.
            restoreSettings(AbstractApplication.getApplication().getApplicationContext(), true);
            return true;
        }
    }

    public boolean playPrevious() {
        if (sources == null || sources.isEmpty()) {
            return false;
        }
        // At the first item, or with a single item, going back is refused unless list repeat is
        // on. With repeat, index 0 of 3 wraps to 2 and a single item stays at 0.
        if (sources.size() <= 1 || currentIndex == 0) {
            if (repeatMode != 1) {
                Toast.makeText(AbstractApplication.getApplication().getApplicationContext(), R.string.no_previous_video, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        saveLastPlay(AbstractApplication.getApplication().getApplicationContext(), false);
        if (repeatMode == 1) {
            if (sources.size() <= 1) {
                currentIndex = 0;
            } else if (currentIndex == 0) {
                currentIndex = sources.size() - 1;
            } else {
                currentIndex--;
            }
        } else {
            currentIndex--;
        }

        reloadCurrent();
        restoreSettings(AbstractApplication.getApplication().getApplicationContext(), true);
        return true;
    }

    /**
     * Effects are released before the player stops. Listeners are cleared, the executor stops
     * taking writes but finishes the ones already queued, and the singleton reference is dropped.
     */
    public void release() {
        releaseEffects();
        player.stop();
        player.setOnPreparedListener(null);
        player.setOnErrorListener(null);
        player.destroy();
        saveExecutor.shutdown();
        instance = null;
    }

    public void resetPlayer() {
        player.reset();
    }

    public void startPlayer() {
        player.resume();
    }

    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }

    public void seekTo(long position) {
        // The position is narrowed to int.
        player.seekTo((int) position);
    }

    public void startAt(int position) {
        // Resets the recorded speed to 1, then plays from the given position.
        playbackSpeed = 1.0f;
        player.playFrom(position);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void setBackgroundPlayback(boolean backgroundPlayback) {
        this.backgroundPlayback = backgroundPlayback;
    }

    public boolean isBackgroundPlayback() {
        return backgroundPlayback;
    }

    /**
     * Keeps both lists and currentIndex aligned. Removing the only item releases the whole
     * manager. Removing the playing item saves its position, then plays whatever now sits at that
     * index, or the new last item: with 3 items playing index 2, removing 2 plays index 1.
     * Removing an earlier item lowers currentIndex by one so it still points at the same video.
     */
    public void removeItem(int index) {
        if (sources == null || sources.isEmpty()) {
            return;
        }
        if (sources.size() == 1) {
            release();
            return;
        }
        if (index == currentIndex) {
            saveLastPlay(AbstractApplication.getApplication().getApplicationContext(), false);
            sources.remove(index);
            videos.remove(index);
            if (index == sources.size()) {
                currentIndex--;
            }
            playIndex(currentIndex);
        } else if (index < currentIndex) {
            sources.remove(index);
            videos.remove(index);
            currentIndex--;
        } else {
            sources.remove(index);
            videos.remove(index);
        }

    }

    /**
     * Same index rules as removeItem, but the videos entry is removed through the caller's
     * iterator, which must sit on the element at index, just returned by next or previous. No
     * empty-list check comes first.
     */
    public void removeItemWithIterator(ListIterator iterator, int index) {
        if (sources.size() == 1) {
            release();
            return;
        }
        if (index == currentIndex) {
            saveLastPlay(AbstractApplication.getApplication().getApplicationContext(), false);
            sources.remove(index);
            iterator.remove();
            if (index == sources.size()) {
                currentIndex--;
            }
            playIndex(currentIndex);
        } else if (index < currentIndex) {
            sources.remove(index);
            iterator.remove();
            currentIndex--;
        } else {
            sources.remove(index);
            iterator.remove();
        }
    }

    public boolean isStateActive() {
        int state = getState();
        // Player states 0, 1, 5, -1 and 6 count as inactive; any other state counts as active.
        return state != 0 && state != 1 && state != 5 && state != -1 && state != 6;
    }


    public int getIndex() {
        return currentIndex;
    }

    public void setIndex(int index) {
        this.currentIndex = index;
    }

    public void reloadCurrent() {
        // Only a negative index is rejected here; playIndex also rejects one past the end.
        if (sources == null || sources.isEmpty() || currentIndex < 0) {
            return;
        }
        // Each start resets speed to 1 and mode to 0 and applies both to the freshly reset player.
        // The item is then published so store observers, such as the controls' title, pick it up.
        playbackSpeed = 1F;
        playbackMode = 0;
        player.reset();
        player.setDataSource(sources.get(currentIndex));
        player.setPlaybackMode(playbackMode);
        player.setSpeed(playbackSpeed);
        player.play(true);
        getDataStore().getValueStore().put("data_source", sources.get(currentIndex));
    }

    public void updateDataSource() {
        // Republishes the current item without restarting playback. It does nothing when the index
        // is out of range or no store is set.
        if (sources.isEmpty()
                || currentIndex < 0 || currentIndex >= sources.size()) {
            return;
        }
        if (player.getDataStore() != null) {
            player.getDataStore().getValueStore().put("data_source", sources.get(currentIndex));
        }
    }


    public void playIndex(int index) {
        if (sources == null || sources.isEmpty()) {
            return;
        }
        if (index > sources.size() - 1 || index < 0) {
            return;
        }
        currentIndex = index;
        playbackSpeed = 1F;
        playbackMode = 0;
        player.reset();
        player.setDataSource(sources.get(index));
        player.setPlaybackMode(playbackMode);
        player.setSpeed(playbackSpeed);
        player.play(true);
        getDataStore().getValueStore().put("data_source", sources.get(index));
    }

    /**
     * Nothing is saved for a network stream or when the index is outside the playlist. The entity and
     * position are read now on the caller's thread, so a later index change cannot redirect the
     * write. fromStart stores 0. The single-thread executor runs the writes in submission order.
     */
    public void saveLastPlay(Context context, boolean fromStart) {
        Log.e(CONVERT, "saveLastPlay");
        if (videos.isEmpty() ||
                currentIndex >= videos.size() || currentIndex < 0 || networkStream) {
            Log.e(CONVERT, "saveLastPlay return");
            return;
        }
        VideoEntity targetMedia = videos.get(currentIndex);
        long lastSavedPosition = fromStart ? 0 : getCurrentPosition();
        // The last played video and its folder, as the home screen's "last play" reads them.
        PrefsStore.putObject(context, "video_last_play", targetMedia.getId());
        // The folder value is the title field, whatever setTitle last stored.
        PrefsStore.putObject(context, "video_last_play_folder", title);
        
        // 将数据库操作放在单独的线程池中执行
        saveExecutor.execute(() -> {
            savePlayTime(lastSavedPosition, context, targetMedia);
        });
    }

    /**
     * Runs on the executor thread. It updates the row with the video's id with the position and
     * the current wall-clock time, then logs the update's result.
     */
    private static void savePlayTime(long lastSavedPosition, Context context, VideoEntity targetMedia) {
        Log.e(CONVERT, "saveLastPlay lastPlayTime :" + lastSavedPosition);
        int result = VideoStoreDatabase.Companion.getInstance(context.getApplicationContext())
                .videoDao()
                .updatePlaybackTimeById(targetMedia.getId(), lastSavedPosition, System.currentTimeMillis());
        Log.e(CONVERT, "result update:" + result);
    }

    /**
     * Creates the equalizer on the first call. Any exception, such as a band the effect rejects,
     * releases it, so the next call builds a fresh one.
     */
    public void setBandLevel(short band, short level) {
        try {
            if (equalizer == null) {
                equalizer = new Equalizer(0, getAudioSessionId());
            }
            equalizer.setBandLevel(band, level);
            equalizer.setEnabled(true);
        } catch (Exception e) {
            releaseEqualizer();
            e.printStackTrace();
        }
    }

    /**
     * Same create-once and release-on-failure pattern as setBandLevel, for bass boost.
     */
    public void setBassBoostStrength(short strength) {
        try {
            if (bassBoost == null) {
                bassBoost = new BassBoost(0, getAudioSessionId());
            }
            bassBoost.setStrength(strength);
            bassBoost.setEnabled(true);
        } catch (Exception e) {
            releaseBassBoost();
            e.printStackTrace();
        }
    }

    /**
     * Same create-once and release-on-failure pattern as setBandLevel, for the virtualizer.
     */
    public void setVirtualizerStrength(short strength) {
        try {
            if (virtualizer == null) {
                virtualizer = new Virtualizer(0, getAudioSessionId());
            }
            virtualizer.setStrength(strength);
            virtualizer.setEnabled(true);
        } catch (Exception e) {
            releaseVirtualizer();
            e.printStackTrace();
        }
    }

    /**
     * Same create-once and release-on-failure pattern as setBandLevel, for the reverb preset.
     */
    public void setReverbPreset(short preset) {
        try {
            if (presetReverb == null) {
                presetReverb = new PresetReverb(0, getAudioSessionId());
            }
            presetReverb.setPreset(preset);
            presetReverb.setEnabled(true);
        } catch (Exception e) {
            releaseReverb();
            e.printStackTrace();
        }
    }

    /**
     * The balance pref is applied only below Android P; -1 means unset. For values 0 to 100 the
     * gains follow equal-power curves: 50 gives about 0.866 on both sides, 0 gives left 1 and
     * right 0, and 100 gives left 0 and right 1.
     */
    public void restoreSettings(Context context, boolean enabled) {
        if (enabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                Integer value = (Integer) PrefsStore.getObject(context, "volume_track_progress", -1);
                if (value == -1) {
                    setVolume(1f, 1f);
                } else {
                    // 左右声道等功率平衡
                    float leftVolume = (float) Math.sqrt(1.0 - value * value / 10000.0);
                    int rightValue = 100 - value;
                    float rightVolume = (float) Math.sqrt(1.0 - rightValue * rightValue / 10000.0);
                    setVolume(leftVolume, rightVolume);

                }
            }
            // When unset, bass boost and virtualizer default to 500 and reverb to preset 0. The
            // stored floats are cast to short.
            setBassBoostStrength((short) ((float) PrefsStore.getObject(AbstractApplication.getApplication(), "eq_bassboost_value", (float) 500)));
            setVirtualizerStrength((short) ((float) PrefsStore.getObject(AbstractApplication.getApplication(), "3d_value", (float) 500)));
            setReverbPreset((short) ((int) PrefsStore.getObject(AbstractApplication.getApplication(), "eq_presetreverb_value", 0)));
            // The default is five band steps of {3, 0, 0, 0, 3}. Each step times 100 becomes that
            // band's level in millibels, so 3 becomes 300.
            int[] bandSteps = (int[]) PrefsStore.getObject(AbstractApplication.getApplication(), "eq_value", new int[]{3, 0, 0, 0, 3});
            for (int band = 0; band < bandSteps.length; band++) {
                setBandLevel((short) band, (short) (bandSteps[band] * 100));
            }
        } else {
            // When disabled, the balance resets to full and all effects are released.
            setVolume(1, 1);
            releaseEffects();
        }
    }

    /**
     * Adjusts only an equalizer that already exists; it creates none and does not enable it.
     */
    public void updateBandLevel(short band, short level) {
        try {
            if (equalizer != null) {
                equalizer.setBandLevel(band, level);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like updateBandLevel, for an existing bass boost only.
     */
    public void updateBassBoost(short strength) {
        try {
            if (bassBoost != null) {
                bassBoost.setStrength(strength);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like updateBandLevel, for an existing reverb only.
     */
    public void updateReverbPreset(short preset) {
        try {
            if (presetReverb != null) {
                presetReverb.setPreset(preset);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like updateBandLevel, for an existing virtualizer only.
     */
    public void updateVirtualizer(short strength) {
        try {
            if (virtualizer != null) {
                virtualizer.setStrength(strength);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPlaybackMode(int mode) {
        playbackMode = mode;
        player.setPlaybackMode(playbackMode);
    }


    /**
     * Disables and releases the effect, then sets the field to null so the next setBandLevel
     * creates a new one.
     */
    public void releaseEqualizer() {
        if (equalizer != null) {
            equalizer.setEnabled(false);
            equalizer.release();
            equalizer = null;
        }
    }

    public void releaseBassBoost() {
        if (bassBoost != null) {
            bassBoost.setEnabled(false);
            bassBoost.release();
            bassBoost = null;
        }
    }

    public void releaseVirtualizer() {
        if (virtualizer != null) {
            virtualizer.setEnabled(false);
            virtualizer.release();
            virtualizer = null;
        }
    }


    public void releaseReverb() {
        if (presetReverb != null) {
            presetReverb.setEnabled(false);
            presetReverb.release();
            presetReverb = null;
        }
    }


    /**
     * Each release does nothing when that effect was never created.
     */
    public void releaseEffects() {
        releaseBassBoost();
        releaseVirtualizer();
        releaseReverb();
        releaseEqualizer();
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;

    }

    public void setNetworkStream(boolean networkStream) {
        this.networkStream = networkStream;
    }

    public boolean isNetworkStream() {
        return networkStream;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setSleepTimerRemaining(long sleepTimerRemaining) {
        this.sleepTimerRemaining = sleepTimerRemaining;
    }

    public long getSleepTimerRemaining() {
        return sleepTimerRemaining;
    }

    public DataStore getDataStore() {
        return player.getDataStore();

    }

    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public int getPlaybackMode() {
        return playbackMode;
    }

    public float getPlaybackSpeed() {
        return playbackSpeed;
    }

    public void setPlaybackSpeed(float speed) {
        playbackSpeed = speed;
        player.setSpeed(speed);
    }

    public int getDuration() {
        return player.getDuration();
    }

    public Bitmap getThumbnail() {
        return player.getBitmap();
    }

    /**
     * Returns the live list, not a copy. A caller who changes it must change sources at the same
     * index.
     */
    public List<VideoEntity> getPlaylist() {
        return videos;
    }

    public int getState() {
        return player.getState();
    }


    public List<MediaItem> getSources() {
        return sources;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    /** The current video's rotation in degrees from its metadata, -1 when it cannot be read. */
    public int getVideoRotation() {
        // An out-of-range index, a missing data path, or a null or non-numeric rotation all throw
        // RuntimeExceptions, which the catch turns into -1.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(sources.get(currentIndex).getData());
            return Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        } catch (RuntimeException e) {
            return -1;
        } finally {
            try {
                // Errors from release are ignored, so they cannot replace the returned value.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * A launch with a data URI plays that one video.
     */
    public void setPlaylist(Uri data) {
        VideoEntity video = new VideoEntity();
        video.setVideoUri(data.toString());
        // The last path segment becomes the title; it is null for a URI with no path.
        video.setTitle(data.getLastPathSegment());
        setPlaylist(Collections.singletonList(video));
        setIndex(0);
    }

    /**
     * Each element is cast to VideoEntity, and another type throws ClassCastException. A null or
     * empty list leaves the current playlist untouched, and currentIndex is never reset here.
     * Entries with a path play from it (the private path when local); the rest play from their
     * parsed URI string.
     */
    public void setPlaylist(List list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        videos.clear();
        sources.clear();
        Iterator<VideoEntity> it = list.iterator();
        while (it.hasNext()) {
            VideoEntity media = it.next();
            videos.add(media);
            MediaItem item = new MediaItem();
            item.setTitle(media.getTitle());
            if (media.hasPath()) {
                item.setData(media.isLocal() ? media.getPrivatePath() : media.getPath());
            } else {
                item.setUri(Uri.parse(media.getUriString()));
            }
            // The duration is narrowed to int.
            item.setDuration((int) media.getDuration());
            sources.add(item);
        }
    }


}
