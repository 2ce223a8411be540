package app.videostore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.videolist3.VideoListViewModel;
import com.fenvaro.videostorecompat.db.VideoStoreDatabase;
import common.InstanceHolder;
import entity.VideoEntity;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;

/**
 * For tests of the screens: video files in shared storage listed by the test's media store, the
 * store's scan of them, and waiting on the store's threads. Call reset() after each test.
 */
public final class TestMedia {
    private final MediaStoreProvider media;

    public TestMedia() {
        media = Robolectric.buildContentProvider(MediaStoreProvider.class).create("media").get();
    }

    /** Writes a file of the given length under shared storage (path like "Movies/Trip/a.mp4") and lists it. */
    public File video(String path, long length) throws Exception {
        File file = new File(MediaStoreProvider.storage(), path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(length);
        }
        media.add(file, length, 3);
        return file;
    }

    /** Scans the media store into the app's database and returns the videos by title. */
    public static List<VideoEntity> scan(Application app, int expected) {
        VideoListViewModel vm = new VideoListViewModel.Factory(app).create(VideoListViewModel.class);
        vm.requestUriSetUpdate(Collections.emptySet(), 0, false);
        await(vm.getUriSetLiveData(), t -> true);
        vm.setSortOrder("video_title asc");
        return await(vm.getSortOrderLiveData(), v -> v.size() == expected);
    }

    /** Closes the database and forgets the store's singletons, so the next test starts empty. */
    public static void reset(Application app) throws Exception {
        releasePlayer();
        VideoStoreDatabase.getInstance(app).close();
        Field instance = InstanceHolder.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(VideoStoreDatabase.Companion, null);
        instance.set(VideoRepository.Companion, null);
    }

    /** Releases the player singleton; one left by an earlier test is bound to that test's application. */
    public static void releasePlayer() throws Exception {
        try {
            app.player.PlayerManager.getInstance().release();
        } catch (IllegalArgumentException stale) {
            Field instance = app.player.PlayerManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Observes until a value set after the call passes, running the main looper meanwhile. */
    public static <T> T await(LiveData<T> data, Predicate<T> until) {
        T stale = data.getValue();
        AtomicReference<T> last = new AtomicReference<>();
        Observer<T> observer = last::set;
        data.observeForever(observer);
        try {
            waitFor(() -> last.get() != null && last.get() != stale && until.test(last.get()));
            return last.get();
        } finally {
            data.removeObserver(observer);
        }
    }

    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
