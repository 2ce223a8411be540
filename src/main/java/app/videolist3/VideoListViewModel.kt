/*
 * Turns screen requests into repository queries. Each request method writes a private trigger
 * LiveData, and a switchMap on that trigger swaps in the repository's LiveData (or a Flow turned
 * into LiveData) for the newest argument, dropping the previous source. Moves to private or public
 * storage run as coroutines that collect repository flows and post each state. currentVideoList
 * holds the recently watched list: it is edited in memory, then reloaded after watch times are
 * reset. onCleared cancels scope, but clearWatchHistory, removeVideo and removeVideos launch on
 * separate CoroutineScope instances that this cancel does not reach.
 */
package app.videolist3

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import entity.VideoEntity
import app.videostore.ScanStateHolder
import app.videostore.VideoRepository
import com.fenvaro.videostorecompat.db.VideoStoreDatabase
import common.ResultWrapper
import java.io.File
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VideoListViewModel(
    application: Application
) : AndroidViewModel(application) {
    private val repository = VideoRepository.getInstance(application)
    /**
     * No Job is given here, so the CoroutineScope factory adds one, and cancel in onCleared
     * reaches every launch made on this scope; each launch names its own dispatcher.
     */
    private val scope = CoroutineScope(EmptyCoroutineContext)

    private val uriSetTriggers = MutableLiveData<Triple<Set<String>, Long, Boolean>>()
    /**
     * Nothing is scanned until an observer is attached and a trigger is set. The Triple holds the
     * URI strings, the minimum size in MB and whether hidden files count.
     */
    val uriSetLiveData = uriSetTriggers.switchMap {
        repository.scanDirectory(it.first, it.second, it.third).asLiveData()
    }

    private val uriTriggers = MutableLiveData<Triple<Uri, Long, Boolean>>()
    val uriLiveData = uriTriggers.switchMap {
        repository.getDirectoryVideos(
            it.first,
            it.second,
            it.third
        ).asLiveData()
    }

    private val sortOrderTriggers = MutableLiveData<String>()
    val sortOrderLiveData = sortOrderTriggers.switchMap { repository.getPublicVideos(it) }

    private val privateSortOrderTriggers = MutableLiveData<String>()
    val privateVideosLiveData = privateSortOrderTriggers.switchMap { repository.getPrivateVideos(it) }

    private val folderVideoSortTriggers = MutableLiveData<Array<String>>()
    /**
     * it[0] is the folder sort order and it[1] the video sort order, in the order
     * setFolderVideoSortOrders packs them.
     */
    val folderVideosLiveData = folderVideoSortTriggers.switchMap { repository.getFolderSummaries(it[0], it[1]) }

    private val refreshTriggers = MutableLiveData<Unit>()
    val refreshLiveData = refreshTriggers.switchMap { repository.getAllVideos() }

    private val recentSortOrderTrigger = MutableLiveData<String>()
    private val recentVideosLiveData = recentSortOrderTrigger.switchMap { repository.getRecentVideos(it) }

    ///(searchQuery, sortOrder)
    private val searchTriggers = MutableLiveData<Array<String>>()
    val searchLiveData = searchTriggers.switchMap { repository.searchVideos(it[0], it[1]) }

    private val folderPathSortTriggers = MutableLiveData<Array<String>>()
    val folderPathLiveData = folderPathSortTriggers.switchMap { repository.getVideosInFolder(it[0], it[1]) }

    private val deleteFoldersTriggers = MutableLiveData<Collection<VideoEntity>>()
    /**
     * Every value set on the trigger calls the repository again, so sending the same collection
     * twice repeats the delete.
     */
    val deleteFoldersLiveData = deleteFoldersTriggers.switchMap { repository.deleteFolders(it) }

    private val deleteVideosTriggers = MutableLiveData<Collection<VideoEntity>>()
    val deleteVideosLiveData = deleteVideosTriggers.switchMap { repository.deleteVideosFromStorage(it) }

    private val deleteRowsTriggers = MutableLiveData<Collection<VideoEntity>>()
    val deleteRowsLiveData = deleteRowsTriggers.switchMap { repository.deleteRowsAndPrivateFiles(it) }

    private val videoTitleTriggers = MutableLiveData<Pair<VideoEntity, String>>()
    val videoTitleLiveData = videoTitleTriggers.switchMap { repository.renameVideo(it.first, it.second) }

    private val moveToPrivateTriggers = MutableLiveData<ScanStateHolder>()
    /**
     * Each posted ScanStateHolder gets a new one-value LiveData wrapped in a ResultWrapper, so
     * observers see every state that reaches the main thread.
     */
    val moveToPrivateLiveData = moveToPrivateTriggers.switchMap { MutableLiveData(ResultWrapper(it)) }

    private val moveToPublicTriggers = MutableLiveData<ScanStateHolder>()
    val moveToPublicLiveData = moveToPublicTriggers.switchMap { MutableLiveData(ResultWrapper(it)) }

    private val bitmapTrigger = MutableLiveData<Bitmap?>()
    /**
     * A null bitmap is passed through to saveScreenshot unchanged.
     */
    val bitmapLiveData = bitmapTrigger.switchMap { repository.saveScreenshot(it) }

    /**
     * Set by loadRecentVideos and clearWatchHistory. removeVideo and removeVideos change the list
     * in place without setting a value, so observers hear of that only on the next load.
     */
    val currentVideoList = MutableLiveData<MutableList<VideoEntity>>()


    ////////////////////////////////////////////////
    ///trigger request
    ///////////////////////////////////////////////
    @JvmOverloads
    fun requestUriSetUpdate(uriStrings: Set<String>, minSizeMb: Long, includeHidden: Boolean, formats: Set<String>? = null) {
        // Set before the trigger fires so the scan reads it. The repository is shared, so the
        // formats stay for later scans, and the null default clears any earlier set.
        repository.videoFormats = formats
        // Assigning value is only allowed on the main thread, so every trigger-setting request
        // method must be called from there.
        uriSetTriggers.value = Triple(uriStrings, minSizeMb, includeHidden)
    }

    ///triplet(uri, minSizeMb, includeHidden)
    fun requestUriUpdate(uri: Uri, minSizeMb: Long, includeHidden: Boolean) {
        uriTriggers.value = Triple(uri, minSizeMb, includeHidden)
    }

    ///(videoEntity)
    fun moveVideoToPublic(video: VideoEntity,
                               dirUriString: String = ""): Job {
        return scope.launch(Dispatchers.IO) {
            repository.moveVideoToPublic(video, dirUriString)
                .collect {
                // postValue is used because this runs on IO. If several states are posted before
                // the main thread runs, only the last one is delivered.
                moveToPublicTriggers.postValue(it)
            }
        }
    }

    ///(searchQuery, sortOrder)
    fun requestSearch(query: String, sortOrder: String) {
        searchTriggers.value = arrayOf(query, sortOrder)
    }

    fun clearWatchHistory() {
        // A new Main scope is used here, not scope, so onCleared does not cancel this reset.
        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO) {
                repository.resetAllWatchTimes()
            }
            // Runs on Main only after the reset on IO has returned, so the list is cleared
            // after that reset.
            currentVideoList.value = ArrayList()
        }
    }

    fun deleteFolders(folderList: Collection<VideoEntity>) {
        deleteFoldersTriggers.value = folderList
    }

    fun deleteRowsAndPrivateFiles(videoList: Collection<VideoEntity>) {
        deleteRowsTriggers.value = videoList
    }

    fun deleteVideosFromStorage(videoList: Collection<VideoEntity>) {
        deleteVideosTriggers.value = videoList
    }

    fun moveVideoToPrivate(video: VideoEntity, copy: Boolean = false): Job {
        return scope.launch(Dispatchers.IO) {
            repository.moveVideoToPrivate(video, copy)
                .collect {
                // As with moveToPublicTriggers, items posted in quick succession may collapse into the
                // last one.
                moveToPrivateTriggers.postValue(it)
            }
        }
    }

    fun setSortOrder(sortOrder: String) {
        sortOrderTriggers.value = sortOrder
    }

    fun setPrivateSortOrder(sortOrder: String) {
        privateSortOrderTriggers.value = sortOrder
    }

    fun refreshVideos() {
        refreshTriggers.value = Unit
    }

    fun setFolderVideoSortOrders(folderSortOrder: String, videoSortOrder: String) {
        folderVideoSortTriggers.value = arrayOf(folderSortOrder, videoSortOrder)
    }

    override fun onCleared() {
        super.onCleared()
        // Stops running moves and any loadRecentVideos or refresh coroutine still waiting on IO.
        scope.cancel()
    }

    fun setFolderPathSortOrder(folderPath: String, sortOrder: String) {
        folderPathSortTriggers.value = arrayOf(folderPath, sortOrder)
    }

    fun loadRecentVideos(limit: Int = 5) {
        // Rows are read on IO and assigned on Main, so setting value is allowed. Each call
        // replaces the whole list. The default limit is 5, while both refresh methods ask for 50.
        scope.launch(Dispatchers.Main) {
            val videoList = withContext(Dispatchers.IO) {
                repository.getRecentlyWatched(limit)
            }
            ///current list
            currentVideoList.value = videoList
        }
    }

    ///remove video
    fun removeVideo(video: VideoEntity): Job {
        ///delete from memory
        currentVideoList.value?.remove(video)
        ///backstage removal
        return CoroutineScope(Dispatchers.IO).launch {
            // The in-memory removal above has already happened when this runs. The returned Job
            // lets callers wait for the row to be written, as removeVideoAndRefresh does.
            repository.resetWatchTime(video)
        }
    }

    fun removeVideos(videos: List<VideoEntity>): Job {
        // removeAll matches by VideoEntity equality. The resets below run one after another in a
        // single coroutine.
        currentVideoList.value?.removeAll(videos)
        return CoroutineScope(Dispatchers.IO).launch {
            videos.forEach { repository.resetWatchTime(it) }
        }
    }

    fun removeVideoAndRefresh(video: VideoEntity) {
        // The list is edited on the main thread that reads it, and reloaded once the row is written.
        scope.launch(Dispatchers.Main) {
            // join waits until the watch time is reset in storage. Without it, the reload could
            // read the row before the reset and bring the video back.
            removeVideo(video).join()
            loadRecentVideos(50)
        }
    }

    fun removeVideosAndRefresh(videos: List<VideoEntity>) {
        scope.launch(Dispatchers.Main) {
            removeVideos(videos).join()
            loadRecentVideos(50)
        }
    }

    fun deleteVideos(videoList: Collection<VideoEntity>,
                          wholeFolders: Boolean = false) {
        // Runs on the caller's thread and gives no result back; observers see changes only through
        // their own queries.
        repository.deleteVideos(videoList, wholeFolders)
    }

    /** Deletes one video's row and private files; the result is whether a row went. */
    fun deleteVideo(video: VideoEntity): LiveData<Boolean> =
        repository.deleteRowsAndPrivateFiles(listOf(video)).map { (it.data?.deletedCount ?: 0) > 0 }

    fun requestVideoRename(video: VideoEntity, title: String) {
        videoTitleTriggers.value = Pair(video, title)
    }

    /**
     * Renames the folder of a folder row (a sibling of that name must not exist) and moves its
     * videos' rows to the new path; the result is whether the folder was renamed.
     */
    fun renameFolder(folder: VideoEntity, name: String): LiveData<Boolean> = liveData(Dispatchers.IO) {
        // The target is a sibling in the same parent directory: folderPath /a/old with name new
        // gives /a/new.
        val dir = File(folder.folderPath)
        val target = File(dir.parentFile, name)
        val dao = VideoStoreDatabase.getInstance(getApplication<Application>()).videoDao()
        // When the target exists, renameTo is not tried. A failed rename also gives false, so no
        // rows are changed and false is emitted.
        val renamed = !target.exists() && dir.renameTo(target)
        if (renamed) {
            for (video in dao.getVideosInFolder(folder.folderPath)) {
                // Each video keeps its file name under the new folder, so /a/old/x.mp4 becomes
                // /a/new/x.mp4. privateVideoPath is written back unchanged.
                dao.updateFolderAndPaths(video.id, File(target, File(video.path).name).path, video.privateVideoPath,
                    target.path, name)
            }
        }
        emit(renamed)
    }

    fun setBitmap(bitmap: Bitmap?) {
        bitmapTrigger.value = bitmap
    }

    class Factory(
        private val mApplication: Application
    ) : ViewModelProvider.AndroidViewModelFactory(mApplication) {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is ignored and a VideoListViewModel is always built for the stored
            // application; the cast holds only when that class is requested.
            return VideoListViewModel(mApplication) as T
        }
    }
}
