/*
 * Exercises the video store through VideoListViewModel against the test media store, over real
 * files in shared storage. Each test writes files with video(), indexes them with scan(), then
 * reads lists back through publicVideos(), recent() or the view model's other LiveData. Every read
 * goes through await(), which observes until a value newer than the current one passes a
 * predicate, running the main looper while it polls. Database writes that the app makes from a
 * player thread are made here on a separate executor and waited on with get(). tearDown closes the
 * database and clears the store's singleton instances, so each test starts empty.
 */
package app.videostore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static app.videostore.TestMedia.await;
import static app.videostore.TestMedia.waitFor;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;


import app.videolist3.VideoListViewModel;
import com.fenvaro.videostorecompat.db.VideoStoreDatabase;
import com.fenvaro.videostorecompat.widget.DeniedByUserException;
import common.ResultWrapper;
import common.InstanceHolder;
import entity.VideoEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import kotlin.Triple;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** The video store as the list screens drive it: VideoListViewModel over VideoRepository and Room. */
@RunWith(RobolectricTestRunner.class)
public class VideoStoreTest {
    private static final long MB = 1024 * 1024;
    private Application app;
    private MediaStoreProvider media;
    private VideoListViewModel vm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registering the provider under "media" routes the app's media store queries to this test
        // table.
        media = Robolectric.buildContentProvider(MediaStoreProvider.class).create("media").get();
        // One view model per test; every helper below drives it.
        vm = new VideoListViewModel.Factory(app).create(VideoListViewModel.class);
    }

    @After
    public void tearDown() throws Exception {
        // The database is closed, then the holders' instance fields are nulled, so the next
        // getInstance builds a new database instead of returning this test's closed one.
        VideoStoreDatabase.getInstance(app).close();
        Field instance = InstanceHolder.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(VideoStoreDatabase.Companion, null);
        instance.set(VideoRepository.Companion, null);
    }

    @Test
    public void scanIndexesSupportedVideosWithMetadataAndDropsRemovedOnes() throws Exception {
        File alpha = video("Movies/Trip/alpha.mp4", 3 * MB, 0);
        File beta = video("Movies/Trip/beta.MKV", 2 * MB, 0);
        video("Movies/Trip/tiny.mp4", 1000, 0);
        video("Movies/Trip/notes.txt", 2 * MB, 0);
        video("Movies/Secret/gamma.mp4", 2 * MB, 0);
        // A .nomedia row in Secret, added with size 0 and media type 0, hides that folder's videos
        // from the scan.
        media.add(new File(alpha.getParentFile().getParentFile(), "Secret/.nomedia"), 0, 0);
        ShadowMediaMetadataRetriever.addMetadata(alpha.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "61000");
        ShadowMediaMetadataRetriever.addMetadata(alpha.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(alpha.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        // 640x360 is over 420x420 pixels, so the thumbnail is taken at half size.
        ShadowMediaMetadataRetriever.addScaledFrame(DataSource.toDataSource(alpha.getPath()), 0, 320, 180,
                Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));

        // With a 1 MB minimum the scan counts 2, alpha (3 MB) and beta (2 MB): tiny.mp4 is 1000
        // bytes, notes.txt is not taken although it is listed, and gamma lies under the .nomedia
        // folder.
        assertEquals(2, (int) scan(1).getFirst());
        // Waits for a duration as well as two rows, so the checks run only after alpha's metadata
        // has been read in.
        List<VideoEntity> videos = publicVideos("video_title asc", v -> v.size() == 2 && v.get(0).getDuration() > 0);
        assertEquals(Arrays.asList("alpha", "beta"), titles(videos));
        VideoEntity first = videos.get(0);
        assertEquals(Arrays.asList(61000L, 640, 360), Arrays.asList(first.getDuration(), first.getWidth(), first.getHeight()));
        assertTrue(new File(first.getThumbnail()).exists());
        VideoEntity second = videos.get(1);
        // beta's extension comes out lower-cased from "beta.MKV", and its folder path is the Trip
        // directory that alpha also lies in.
        assertEquals(Arrays.asList("mkv", "Trip", alpha.getParent(), 2 * MB),
                Arrays.asList(second.getExtension(), second.getFolderName(), second.getFolderPath(), second.getSize()));

        assertTrue(beta.delete());
        Triple<Integer, Integer, ?> rescan = scan(1);
        // After beta's file is deleted, the rescan reports 0 in its first count and 1 in its
        // second, and only alpha stays listed.
        assertEquals(Arrays.asList(0, 1), Arrays.asList(rescan.getFirst(), rescan.getSecond()));
        assertEquals(Collections.singletonList("alpha"), titles(publicVideos("video_title asc", v -> v.size() == 1)));
    }

    @Test
    public void listsSortFoldersSearchAndWatchHistory() throws Exception {
        File alpha = video("Movies/Trip/alpha.mp4", 3 * MB, 0);
        video("Movies/Trip/beta.mp4", MB, 30);
        video("Movies/Home/cat.mp4", 2 * MB, 0);
        scan(0);
        // Each pair is a sort order and the title expected first. Sizes are alpha 3 MB, cat 2 MB
        // and beta 1 MB, and beta alone is dated 30 days back, so it also comes first by date
        // ascending.
        String[][] orders = {{"video_title asc", "alpha"}, {"video_title desc", "cat"}, {"video_size desc", "alpha"},
                {"video_size asc", "beta"}, {"date_modified asc", "beta"}};
        for (String[] order : orders) {
            publicVideos(order[0], v -> v.size() == 3 && v.get(0).getTitle().equals(order[1]));
        }

        vm.setFolderVideoSortOrders("folder_name asc", "video_title asc");
        List<VideoEntity> folders = await(vm.getFolderVideosLiveData(), v -> v.size() == 2);
        // Home holds cat alone (2 MB), and Trip holds alpha and beta (3 + 1 = 4 MB). Each folder
        // counts one recently added video, because beta, at 30 days old, does not count.
        assertEquals(Arrays.asList("Home", 1, 2 * MB, 1, "Trip", 2, 4 * MB, 1), Arrays.asList(
                folders.get(0).getFolderName(), folders.get(0).getVideoCount(), folders.get(0).getSize(),
                folders.get(0).getVideoRecentAddedCount(), folders.get(1).getFolderName(), folders.get(1).getVideoCount(),
                folders.get(1).getSize(), folders.get(1).getVideoRecentAddedCount()));

        vm.setFolderPathSortOrder(alpha.getParent(), "video_title desc");
        assertEquals(Arrays.asList("beta", "alpha"), titles(await(vm.getFolderPathLiveData(), v -> !v.isEmpty())));
        // The search ignores case: "ET" finds "beta", and neither "alpha" nor "cat" contains it.
        vm.requestSearch("ET", "video_title asc");
        assertEquals(Collections.singletonList("beta"), titles(await(vm.getSearchLiveData(), v -> !v.isEmpty())));

        // PlayerManager saves the position on its own executor thread.
        List<VideoEntity> all = publicVideos("video_title asc", v -> v.size() == 3);
        long now = System.currentTimeMillis();
        // The writes run on their own thread and get() waits for them, so the watch history is in
        // place before the refresh.
        Executors.newSingleThreadExecutor().submit(() -> {
            VideoStoreDatabase db = (VideoStoreDatabase) VideoStoreDatabase.Companion.getInstance(app);
            db.videoDao().updatePlaybackTimeById(all.get(0).getId(), 5000, now);
            // cat gets the later watch time, now + 1, so it is the most recently watched.
            db.videoDao().updatePlaybackTimeById(all.get(2).getId(), 7000, now + 1);
        }).get();
        vm.refreshVideos();
        // The refresh yields one video, the last one watched, with its saved position and watch
        // time.
        VideoEntity last = await(vm.getRefreshLiveData(), v -> v.size() == 1).get(0);
        assertEquals(Arrays.asList("cat", 7000L, now + 1), Arrays.asList(last.getTitle(), last.getLastPlaybackTime(), last.getLastWatchTime()));
        List<VideoEntity> recent = recent();
        // Recent videos come newest watch first: cat, then alpha with its 5000 position.
        assertEquals(Arrays.asList("cat", "alpha"), titles(recent));
        assertEquals(5000L, recent.get(1).getLastPlaybackTime());

        // Removing alpha from the recent list leaves cat alone; clearing the history then empties
        // the list.
        vm.removeVideo(recent.get(1));
        waitFor(() -> titles(recent()).equals(Collections.singletonList("cat")));
        vm.clearWatchHistory();
        waitFor(() -> recent().isEmpty());
    }

    @Test
    public void aStoredTreeIsScannedWithoutItsHiddenFoldersAndVideosUnderTheMinimumSize() throws Exception {
        // Registers the document provider, so the tree URI below resolves to files under shared
        // storage.
        Robolectric.buildContentProvider(DocumentTreeProvider.class).create(DocumentTreeProvider.AUTHORITY);
        video("Movies/Trip/alpha.mp4", 2 * MB, 0);
        video("Movies/Trip/tiny.mp4", 1000, 0);
        video("Movies/.secret/beta.mp4", 2 * MB, 0);
        // The tree is "primary:Movies", with the colon percent-encoded, and the minimum size is 1
        // MB.
        vm.requestUriSetUpdate(Collections.singleton("content://" + DocumentTreeProvider.AUTHORITY + "/tree/primary%3AMovies"), 1, false);
        // alpha comes from the media store and from the tree; tiny (under 1 MB) and beta's
        // dot-named folder from neither.
        assertEquals(2, (int) await(vm.getUriSetLiveData(), t -> true).getFirst());
    }

    @Test
    public void aVideoRemovedFromTheRecentListStaysOutOfItsReload() throws Exception {
        video("Movies/Trip/alpha.mp4", MB, 0);
        scan(0);
        long alpha = publicVideos("video_title asc", v -> v.size() == 1).get(0).getId();
        VideoStoreDatabase db = (VideoStoreDatabase) VideoStoreDatabase.Companion.getInstance(app);
        Executors.newSingleThreadExecutor().submit(() -> db.videoDao().updatePlaybackTimeById(alpha, 5000, System.currentTimeMillis())).get();
        VideoEntity watched = recent().get(0);
        // Another write holds the database for a while, so the removal has to wait for it.
        CountDownLatch held = new CountDownLatch(1);
        // Holds a transaction open for 500 ms on another thread; the latch makes sure it has begun
        // before the removal is asked for, so the removal has to wait for it.
        Executors.newSingleThreadExecutor().submit(() -> db.runInTransaction(() -> {
            held.countDown();
            Thread.sleep(500);
            return null;
        }));
        held.await();
        vm.removeVideoAndRefresh(watched);
        // The list read after the removal is empty, so the removed video did not come back in that
        // reload.
        assertEquals(Collections.emptyList(), titles(await(vm.getCurrentVideoList(), v -> true)));
    }

    @Test
    public void aRescanKeepsTheRecentlyAddedFlagAsItStands() throws Exception {
        video("Movies/Trip/alpha.mp4", MB, 0);
        video("Movies/Trip/beta.mp4", MB, 30);
        video("Movies/Trip/cat.mp4", MB, 0);
        scan(0);
        // Playing alpha clears its flag (PlayerManager saves the position on its own executor thread).
        long alpha = publicVideos("video_title asc", v -> v.size() == 3).get(0).getId();
        Executors.newSingleThreadExecutor().submit(() -> ((VideoStoreDatabase) VideoStoreDatabase.Companion.getInstance(app))
                .videoDao().updatePlaybackTimeById(alpha, 5000, System.currentTimeMillis())).get();
        scan(0);
        List<VideoEntity> videos = publicVideos("video_title asc", v -> v.size() == 3);
        // Titles sort alpha, beta, cat: playing alpha cleared its flag, beta at 30 days old was
        // never flagged, and cat keeps its flag through the rescan.
        assertEquals(Arrays.asList(false, false, true), Arrays.asList(videos.get(0).isRecentAdded(),
                videos.get(1).isRecentAdded(), videos.get(2).isRecentAdded()));
    }

    @Test
    public void deletesVideosAfterConsentAndWholeFoldersOnLegacyStorage() throws Exception {
        video("Movies/Trip/alpha.mp4", MB, 0);
        File beta = video("Movies/Trip/beta.mp4", MB, 0);
        video("Movies/Home/cat.mp4", MB, 0);
        scan(0);
        List<VideoEntity> videos = publicVideos("video_title asc", v -> v.size() == 3);

        // The first call only asks for consent: it returns the PendingIntent from the provider's
        // create_delete_request, and the list still holds all three videos.
        vm.deleteVideosFromStorage(videos.subList(0, 1));
        ScanStateHolder request = await(vm.getDeleteVideosLiveData(), w -> true).getValue();
        assertNotNull(request.getPendingIntent());
        assertEquals(3, publicVideos("video_title asc", v -> true).size());
        // The user answered RESULT_OK: the screen hands the same videos on.
        vm.deleteVideos(videos.subList(0, 1), false);
        publicVideos("video_title asc", v -> titles(v).equals(Arrays.asList("beta", "cat")));

        // With legacy storage reported, deleteFolders on beta deletes its file with no consent
        // step: the count is 1 and beta's file is gone.
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        vm.deleteFolders(videos.subList(1, 2));
        assertEquals(1, await(vm.getDeleteFoldersLiveData(), w -> true).getValue().getDeletedCount());
        assertFalse(beta.exists());
        assertEquals(Collections.singletonList("cat"), titles(publicVideos("video_title asc", v -> v.size() == 1)));
    }

    @Test
    public void movesIntoPrivateFolderAndBackOut() throws Exception {
        // alpha is 100,000 bytes, so its length after the round trip shows the content came back
        // whole; scan(0) indexes both files although each is under 1 MB.
        File alpha = video("Movies/Trip/alpha.mp4", 100_000, 0);
        File gone = video("Movies/Trip/gone.mp4", 1000, 0);
        scan(0);
        List<VideoEntity> videos = publicVideos("video_title asc", v -> v.size() == 2);
        File privateDir = new File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "private");

        // A file that vanished since the scan: the copy fails and nothing is left behind.
        assertTrue(gone.delete());
        vm.moveVideoToPrivate(videos.get(1), false);
        assertTrue(await(vm.getMoveToPrivateLiveData(), w -> w.getValue().getError() != null).getValue().getError()
                instanceof FileNotFoundException);
        // The failed copy leaves the private folder empty.
        assertEquals(0, privateDir.list().length);

        vm.moveVideoToPrivate(videos.get(0), false);
        await(vm.getMoveToPrivateLiveData(), w -> w.getValue().getDeletedCount() == 1);
        assertFalse(alpha.exists());
        // alpha's public file is gone and alpha leaves the public list; gone's row stays, because
        // no rescan has run since its file was deleted.
        assertEquals(Collections.singletonList("gone"), titles(publicVideos("video_title asc", v -> v.size() == 1)));
        vm.setPrivateSortOrder("video_title asc");
        VideoEntity hidden = await(vm.getPrivateVideosLiveData(), v -> v.size() == 1).get(0);
        assertTrue(new File(hidden.getPrivatePath()).exists());
        assertEquals(privateDir, new File(hidden.getPrivatePath()).getParentFile());

        // With inserts refused by the provider, the move back fails with a DeniedByUserException
        // whose URI prefix is the hidden video's URI string.
        media.denyInserts = true;
        vm.moveVideoToPublic(hidden, "");
        Throwable denied = await(vm.getMoveToPublicLiveData(), w -> w.getValue().getError() != null).getValue().getError();
        assertEquals(hidden.getUriString(), ((DeniedByUserException) denied).getUriPrefix());

        media.denyInserts = false;
        vm.moveVideoToPublic(hidden, "");
        await(vm.getMoveToPublicLiveData(), w -> w.getValue().getDeletedCount() == 1);
        // The second try succeeds: the private copy is removed and alpha returns at its original
        // path with all 100,000 bytes.
        assertFalse(new File(hidden.getPrivatePath()).exists());
        VideoEntity back = publicVideos("video_title asc", v -> v.size() == 2).get(0);
        assertEquals(alpha.getPath(), back.getPath());
        assertEquals(100_000, alpha.length());
        await(vm.getPrivateVideosLiveData(), List::isEmpty);
    }

    @Test
    public void renamesVideoTitleDisplayNameAndFile() throws Exception {
        File alpha = video("Movies/Trip/alpha.mp4", MB, 0);
        scan(0);
        vm.requestVideoRename(publicVideos("video_title asc", v -> v.size() == 1).get(0), "holiday");
        // The rename reports one row changed.
        assertEquals(1, await(vm.getVideoTitleLiveData(), w -> true).getValue().getDeletedCount());
        VideoEntity renamed = publicVideos("video_title asc", v -> v.get(0).getTitle().equals("holiday")).get(0);
        File file = new File(alpha.getParent(), "holiday.mp4");
        // The new title gets the old extension, giving "holiday.mp4", and the provider's
        // _display_name update has renamed the file inside the same folder.
        assertEquals(Arrays.asList("holiday.mp4", file.getPath()), Arrays.asList(renamed.getDisplayName(), renamed.getPath()));
        assertTrue(file.exists());
        assertFalse(alpha.exists());
    }

    @Test
    public void migratesLegacyDatabaseOfVersion4() throws Exception {
        migrates(4);
    }

    @Test
    public void migratesLegacyDatabaseOfVersion2() throws Exception {
        migrates(2);
    }

    /**
     * A legacy "co_media" of the given version with one private video and one watched public video:
     * the private one joins the private list, the watch value goes onto the newly scanned row.
     */
    private void migrates(int version) throws Exception {
        File alpha = video("Movies/Trip/alpha.mp4", MB, 0);
        // A real private file exists, so the migrated private row points at something on disk.
        File kept = new File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "private/kept.mp4");
        assertTrue(kept.getParentFile().mkdirs() && kept.createNewFile());
        File legacy = app.getDatabasePath("co_media");
        legacy.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(legacy, null);
        db.execSQL("CREATE TABLE folder (folder_id INTEGER PRIMARY KEY, video_count INTEGER, folder_cover TEXT)");
        db.execSQL("CREATE TABLE video (video_id INTEGER PRIMARY KEY, folder_id INTEGER, video_path TEXT, video_last_watch_time INTEGER,"
                + " video_thumbnail TEXT, date_modified INTEGER, video_private_path TEXT, video_is_private INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE private (video_id INTEGER PRIMARY KEY, folder_id INTEGER, video_size INTEGER, date_modified INTEGER,"
                + " video_duration INTEGER, video_last_watch_time INTEGER, video_last_watch_progress INTEGER, video_width INTEGER,"
                + " video_height INTEGER, video_title TEXT, video_thumbnail TEXT, video_path TEXT, folder_path TEXT,"
                + " video_private_path TEXT, video_is_private INTEGER NOT NULL)");
        // Version 4 adds the folder's new-flag column, and display name and extension columns to
        // both video tables; the version 2 schema lacks them.
        if (version == 4) {
            db.execSQL("ALTER TABLE folder ADD COLUMN folder_is_new INTEGER NOT NULL DEFAULT 0");
            for (String table : new String[]{"video", "private"}) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN video_display_name TEXT");
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN video_extension TEXT");
            }
        }
        // The private video's original path lies under Movies/Old, where no file exists.
        String original = new File(alpha.getParentFile().getParentFile(), "Old/kept.mp4").getPath();
        ContentValues row = new ContentValues();
        row.put("video_path", original);
        row.put("video_private_path", kept.getPath());
        row.put("video_is_private", 1);
        row.put("video_size", 1234);
        row.put("video_duration", 5000);
        row.put("video_last_watch_time", 777);
        db.insert("private", null, row);
        row.clear();
        row.put("video_path", alpha.getPath());
        row.put("video_last_watch_time", 42000);
        db.insert("video", null, row);
        db.setVersion(version);
        db.close();

        scan(0);
        // The legacy database file is gone once migration has finished, so its absence is what the
        // wait checks.
        waitFor(() -> !legacy.exists());
        vm.setPrivateSortOrder("video_title asc");
        VideoEntity migrated = await(vm.getPrivateVideosLiveData(), v -> v.size() == 1).get(0);
        // Title and extension come from the file name, "kept.mp4" giving "kept" and "mp4"; size,
        // duration and watch time are carried over from the legacy row.
        assertEquals(Arrays.asList(original, kept.getPath(), "kept", "kept.mp4", "mp4", 1234L, 5000L, 777L),
                Arrays.asList(migrated.getPath(), migrated.getPrivatePath(), migrated.getTitle(), migrated.getDisplayName(),
                        migrated.getExtension(), migrated.getSize(), migrated.getDuration(), migrated.getLastWatchTime()));
        // Its public file is gone: a rescan leaves the private row alone.
        scan(0);
        vm.setPrivateSortOrder("video_title asc");
        assertEquals(1, await(vm.getPrivateVideosLiveData(), v -> true).size());
        // The legacy public row's watch value, 42000, lands on the rescanned alpha as its last
        // playback time.
        assertEquals(42000L, publicVideos("video_title asc", v -> v.size() == 1).get(0).getLastPlaybackTime());
    }

    /** Writes a file of the given length, modified the given days ago, and lists it in the media store. */
    private File video(String path, long length, int daysAgo) throws Exception {
        File file = new File(MediaStoreProvider.storage(), path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(length);
        }
        // Uses long arithmetic: 30 days is 2,592,000,000 ms, which would overflow an int.
        file.setLastModified(System.currentTimeMillis() - daysAgo * 86_400_000L);
        media.add(file, length, 3);
        return file;
    }

    /**
     * Returns the scan's counts; with minSizeMb 0, files under 1 MB, such as 1000-byte ones, are
     * indexed too.
     */
    private Triple<Integer, Integer, ?> scan(long minSizeMb) {
        vm.requestUriSetUpdate(Collections.emptySet(), minSizeMb, false);
        return await(vm.getUriSetLiveData(), t -> true);
    }

    private List<VideoEntity> publicVideos(String order, Predicate<List<VideoEntity>> until) {
        vm.setSortOrder(order);
        // Sets the order, then waits for a list newer than the current one that passes the
        // predicate.
        return await(vm.getSortOrderLiveData(), until);
    }

    private List<VideoEntity> recent() {
        vm.loadRecentVideos(5);
        return await(vm.getCurrentVideoList(), v -> true);
    }

    private static List<String> titles(List<VideoEntity> videos) {
        List<String> titles = new ArrayList<>();
        for (VideoEntity video : videos) {
            titles.add(video.getTitle());
        }
        return titles;
    }
}
