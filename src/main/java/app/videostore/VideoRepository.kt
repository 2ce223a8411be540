/*
 * Keeps the local video table in step with the videos on the device, and moves, renames and
 * deletes those videos and saves screenshots. A full scan starts at scanDirectory. It first diffs
 * a MediaStore files query through scanMediaStore, then walks each granted document tree and hands
 * the files it finds to persistScannedVideos. Both scan paths key stored rows by absolute path:
 * they insert unseen files, resync matched rows, and delete rows that no scan found. Long work
 * runs as flows moved onto the io dispatcher or as liveData blocks. Results come back in
 * ScanStateHolder objects that carry a count, an error or a consent intent.
 */
package app.videostore

import android.app.Application
import android.app.RecoverableSecurityException
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.DatabaseUtils
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.sqlite.db.SimpleSQLiteQuery
import com.fenvaro.videostorecompat.R
import com.fenvaro.videostorecompat.db.VideoStoreDatabase
import com.fenvaro.videostorecompat.widget.DeniedByUserException
import common.DispatcherProvider
import common.ResultWrapper
import common.InstanceHolder
import docfile.getAbsolutePath
import docfile.getBaseName
import docfile.getDocumentId
import docfile.getExtension
import docfile.getFullName
import docfile.getMimeType
import entity.ExcludedFolder
import entity.VideoEntity
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.util.Locale
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import app.migration.LegacyVideoDatabase
import app.migration.MigrationVideo
import app.migration.buildVideoSelection
import app.migration.copyStreamWithProgress
import app.migration.deleteVideoFiles
import app.migration.deleteVideosBatch
import app.migration.fetchVideoInfo
import app.migration.moveToPrivateStorage
import app.migration.collectMediaFiles
import app.migration.findNoMediaFolders
import app.migration.copyAndScanVideo
import app.migration.renameInMediaStore
import app.migration.deleteVideosWithRequest
import app.migration.syncVideoInfo

/**
 * The companion hands this constructor to InstanceHolder, which is how an Application is turned
 * into a VideoRepository.
 */
class VideoRepository(application: Application) {
    /**
     * Source of the content resolver, resources and storage directories that every operation below
     * uses.
     */
    private val application: Application
    /**
     * Obtained from VideoStoreDatabase.getInstance; every row read, insert, update and delete in
     * this class goes through its videoDao or runInTransaction.
     */
    private val database: VideoStoreDatabase
    /**
     * Supplies the io, metadata and migration dispatchers passed to flowOn, liveData, launch and
     * fetchVideoInfo.
     */
    private val dispatchers: DispatcherProvider
    /**
     * Built from an empty context, so CoroutineScope adds its own Job and there is no dispatcher;
     * each launch here names one. Nothing in this class cancels it, so work launched on it
     * outlives the flow or LiveData that started it.
     */
    private val scope: CoroutineScope
    /** The extensions (".mp4") the media store scan lists; null lists every supported format. */
    var videoFormats: Set<String>? = null

    init {
        this.application = application
        this.database = VideoStoreDatabase.getInstance(application)
        this.dispatchers = DispatcherProvider()
        this.scope = CoroutineScope(EmptyCoroutineContext)
    }

    /**
     * Reconciles the files of one document tree with the rows already stored for that tree. The
     * map must be keyed by absolute path and is changed in place: each matched path is removed as
     * it is seen, and whatever is left after the loop is deleted. Returns (added, removed).
     * addedCount rises only after the descriptor opens and fetchVideoInfo returns, so a
     * FileNotFoundException is logged and not counted.
     */
    private fun persistScannedVideos(list: List<DocumentFile>, map: MutableMap<String, VideoEntity>): Pair<Int, Int> {
        var addedCount = 0
        for (documentFile in list) {
            val filePath = documentFile.getAbsolutePath(this.application)
            val fullName = documentFile.getFullName()
            val baseName = documentFile.getBaseName()
            val fileExtension = documentFile.getExtension()
            val fileLen = documentFile.length()
            val fileLastModifiedTime = documentFile.lastModified()
            // Truncates to whole seconds and back: 5_678 ms gives 5 s and then 5_000 ms, so the
            // stored millisecond date agrees with the seconds value given to syncVideoInfo.
            val dateModifiedSeconds = fileLastModifiedTime / 1000
            val dateModified = dateModifiedSeconds * 1000
            // The parent directory is cut from the absolute path, not taken from the tree; its
            // name and path fill the folder fields that getFolderSummaries groups on.
            val file = File(filePath.substringBeforeLast("/"))
            var mimeType = documentFile.getMimeType()
            // A row always gets a MIME type, even when the provider reports none.
            if (mimeType == null) {
                mimeType = "*/*"
            }
            val video = map[filePath]
            if (video == null) {
                try {
                    val documentId = documentFile.getDocumentId()
                    val rightNow = System.currentTimeMillis()
                    // Modified within the last week
                    val isRecentAdded = System.currentTimeMillis() - 604_800_000L <= dateModified && dateModified <= rightNow

                    // The document id fills the first argument, where scanMediaStore passes the
                    // MediaStore id. Playback position, width and height start at 0.
                    val newVideo = VideoEntity(
                        documentId,
                        documentFile.uri.toString(),
                        filePath,
                        mimeType,
                        fullName,
                        baseName,
                        fileExtension,
                        fileLen,
                        0L,
                        0,
                        0,
                        dateModified,
                        dateModifiedSeconds,
                        file.name,
                        file.path,
                        isRecentAdded
                    )
                    // The row is inserted first, so the entity handed to fetchVideoInfo already
                    // carries the id that insertVideo returned.
                    newVideo.setId(this.database.videoDao().insertVideo(newVideo))
                    // Opening the document can throw FileNotFoundException, which is caught below
                    // after the row has been inserted.
                    val descriptor = this.application.contentResolver.openFileDescriptor(documentFile.uri, "r")
                    fetchVideoInfo(this.application, this.database, newVideo, descriptor, this.scope, this.dispatchers.metadata())
                    addedCount++
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                }
            } else {
                try {
                    // Removing the path here keeps this row out of the deletions after the loop.
                    map.remove(filePath)
                    syncVideoInfo(this.database, video, filePath, fullName, baseName, dateModifiedSeconds)
                    // Known rows are read through their stored uri, not the uri of the document
                    // file just listed.
                    val descriptor = this.application.contentResolver.openFileDescriptor(Uri.parse(video.uriString), "r")
                    fetchVideoInfo(this.application, this.database, video, descriptor, this.scope, this.dispatchers.metadata())
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                }
            }
        }
        val removedCount: Int
        // Entries still in the map were in the database for this tree but were not found in the
        // scan.
        if (map.isNotEmpty()) {
            // Rows go first, then their thumbnails. A thumbnail is removed only when its path is
            // non-empty and the file exists.
            this.database.videoDao().deleteVideos(map.values)
            removedCount = map.values.size
            for (video in map.values) {
                if (!TextUtils.isEmpty(video.thumbnailPath)) {
                    val fileToDelete = File(video.thumbnailPath)
                    if (fileToDelete.exists()) {
                        fileToDelete.delete()
                    }
                }
            }
        } else {
            removedCount = 0
        }
        return Pair(addedCount, removedCount)
    }

    /**
     * Copies private-video records from the legacy database into the video table, then calls
     * deleteDatabase on it. Runs detached on the migration dispatcher, so scanMediaStore does not
     * wait for it. deleteDatabase runs even when no record was carried over.
     */
    private fun migrateLegacyVideos(legacyDatabase: LegacyVideoDatabase) {
        this.scope.launch(this.dispatchers.migration()) {
            val records = legacyDatabase.getPrivateVideos()
            val videos = ArrayList<VideoEntity>()
            for (record in records) {
                val file = File(record.path)
                // A record whose private copy no longer exists is dropped, not migrated.
                if (!File(record.privatePath).exists()) {
                    continue
                }
                // record.path must have a directory part, or the !! throws. The original public
                // folder is recreated so that the folder fields point at a real directory.
                val parentFile = file.parentFile!!
                if (!parentFile.exists()) {
                    parentFile.mkdirs()
                }
                // -1 and an empty uri string fill the id and uri slots. The record's dateModified
                // fills both date arguments, and recent-added is false.
                val video = VideoEntity(
                    -1L,
                    "",
                    record.path,
                    "video/*",
                    record.displayName,
                    record.title,
                    record.extension,
                    record.size,
                    record.duration,
                    record.width,
                    record.height,
                    record.dateModified,
                    record.dateModified,
                    parentFile.name,
                    parentFile.path,
                    false
                )
                video.setLastWatchTime(record.lastWatchTime)
                // Setting the private path is what makes the public queries below, which test
                // private_video_path, exclude this row.
                video.setPrivateVideoPath(record.privatePath)
                videos.add(video)
            }
            // All migrated rows go in with one insertVideos call, skipped when there are none.
            if (videos.isNotEmpty()) {
                database.videoDao().insertVideos(videos)
            }
            legacyDatabase.deleteDatabase(application)
        }
    }

    /**
     * Diffs one MediaStore query against the visible rows. Only the external files uri gets the
     * video selection, the .nomedia exclusions and the legacy migration; any other uri is queried
     * with no selection. Rows are keyed by the _data path. Returns (added, removed). On any
     * exception the cursor is closed and the counts reached so far are returned.
     */
    private fun scanMediaStore(uri: Uri, minSizeMb: Long, includeHidden: Boolean): Pair<Int, Int> {
        var addedCount = 0
        var removedCount = 0
        var cursor: Cursor? = null
        try {
            val selection: String?
            val excludedFolders: List<ExcludedFolder>
            val legacyRecords: Map<String, MigrationVideo>?
            if (TextUtils.equals(uri.toString(), MediaStore.Files.getContentUri("external").toString())) {
                selection = buildVideoSelection(this.application, minSizeMb)
                excludedFolders = findNoMediaFolders(this.application)
                val legacyDatabase = LegacyVideoDatabase(this.application)
                // Legacy records are read before the migration launches, so their playback
                // positions are at hand while it runs at the same time.
                legacyRecords = legacyDatabase.getMigrationVideos()
                migrateLegacyVideos(legacyDatabase)
            } else {
                excludedFolders = ArrayList()
                legacyRecords = null
                selection = null
            }
            // _data is the file path used as the key. Rows come back ordered by display name.
            cursor = this.application.contentResolver.query(
                uri,
                arrayOf(
                    "_id", "_data", "_display_name", "_size", "mime_type", "date_modified",
                    "duration", "date_added", "datetaken"
                ),
                selection,
                null,
                "_display_name"
            )
            if (cursor != null) {
                val idIndex = cursor.getColumnIndex("_id")
                val dataIndex = cursor.getColumnIndex("_data")
                val nameIndex = cursor.getColumnIndex("_display_name")
                val sizeIndex = cursor.getColumnIndex("_size")
                val dateTakenIndex = cursor.getColumnIndex("datetaken")
                val dateAddedIndex = cursor.getColumnIndex("date_added")
                val dateModifiedIndex = cursor.getColumnIndex("date_modified")
                val durationIndex = cursor.getColumnIndex("duration")
                val mimeIndex = cursor.getColumnIndex("mime_type")
                // Stored rows are loaded only when the cursor has a first row, so an empty query
                // deletes nothing.
                if (cursor.moveToFirst()) {
                    val storedVideos = LinkedHashMap<String, VideoEntity>()
                    for (video in this.database.videoDao().getVisibleVideos()) {
                        storedVideos[video.path] = video
                    }
                    // A Kotlin continue inside do-while jumps to the moveToNext condition, so each
                    // skipped row still advances the cursor.
                    do {
                        val path = cursor.getString(dataIndex)
                        val file = File(path)
                        // A path the MediaStore still lists but that is gone from disk is skipped.
                        // Its stored row, if any, stays in the map and is deleted below.
                        if (!file.exists()) {
                            continue
                        }
                        val parentFile = file.parentFile ?: continue
                        // Hidden paths are skipped unless requested
                        if (!includeHidden && path.contains("/.")) {
                            continue
                        }
                        // Matching relies on ExcludedFolder equality with the parent path.
                        if (excludedFolders.contains(ExcludedFolder(parentFile.path))) {
                            continue
                        }
                        val mediaId = cursor.getLong(idIndex)
                        // A null display name falls back to the file name on disk.
                        val displayName = cursor.getString(nameIndex) ?: file.name
                        val dateModified = cursor.getLong(dateModifiedIndex)
                        // Only the last extension is dropped: "clip.final.mp4" gives "clip.final",
                        // and a name with no dot stays whole.
                        val title = displayName.substringBeforeLast(".")
                        // A row already stored is resynced and refreshed, never inserted again.
                        // Removing its path spares it from the deletion pass.
                        val storedVideo = storedVideos[path]
                        if (storedVideo != null) {
                            storedVideos.remove(path)
                            syncVideoInfo(this.database, storedVideo, path, displayName, title, dateModified)
                            fetchVideoInfo(
                                this.application, this.database, storedVideo,
                                videoDataIgnoreResultScope = this.scope, fetchInfoDispatcher = this.dispatchers.metadata()
                            )
                            continue
                        }
                        val mimeType = cursor.getString(mimeIndex)
                        var size = cursor.getLong(sizeIndex)
                        val duration = cursor.getLong(durationIndex)
                        val dateTaken = cursor.getLong(dateTakenIndex)
                        val dateAdded = cursor.getLong(dateAddedIndex)
                        val contentUri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), mediaId)
                        // "Clip.MP4" gives "mp4". A name with no dot yields the whole name in
                        // lower case.
                        val extension = displayName.substringAfterLast(".").lowercase(Locale.US)
                        // A MediaStore size of 0 or less falls back to the length on disk.
                        if (size <= 0L) {
                            size = file.length()
                        }
                        // datetaken is in milliseconds and date_added in seconds, so date_added
                        // 1_500 becomes 1_500_000. date_added is used only when datetaken is 0 or
                        // less.
                        val date = if (dateTaken > 0L) dateTaken else dateAdded * 1000
                        val rightNow = System.currentTimeMillis()
                        // date_modified from the MediaStore is in seconds and is scaled to
                        // milliseconds for the week test; the seconds value is stored as is.
                        val modifiedMillis = 1000 * dateModified
                        // Modified within the last week
                        val isRecentAdded = System.currentTimeMillis() - 604_800_000L <= modifiedMillis && modifiedMillis <= rightNow
                        // The content uri is built on the files collection from the media id.
                        // Width and height start at 0.
                        val video = VideoEntity(
                            mediaId,
                            contentUri.toString(),
                            path,
                            mimeType,
                            displayName,
                            title,
                            extension,
                            size,
                            duration,
                            0,
                            0,
                            date,
                            dateModified,
                            parentFile.name,
                            parentFile.path,
                            isRecentAdded
                        )
                        // A legacy record at the same path carries its last watch time over as the
                        // playback position.
                        if (legacyRecords != null && legacyRecords.isNotEmpty()) {
                            val legacyInfo = legacyRecords[path]
                            if (legacyInfo != null) {
                                video.setPlaybackPosition(legacyInfo.lastWatchTime)
                            }
                        }
                        video.setId(this.database.videoDao().insertVideo(video))
                        addedCount++
                        fetchVideoInfo(
                            this.application, this.database, video,
                            videoDataIgnoreResultScope = this.scope, fetchInfoDispatcher = this.dispatchers.metadata()
                        )
                    } while (cursor.moveToNext())
                    // Rows left in the map were visible but were not matched by this query.
                    if (storedVideos.isNotEmpty()) {
                        val iterator = storedVideos.entries.iterator()
                        while (iterator.hasNext()) {
                            val entry = iterator.next()
                            // Videos from document trees are not listed by the MediaStore
                            if (entry.value.isDocument) {
                                iterator.remove()
                                continue
                            }
                            if (!TextUtils.isEmpty(entry.value.thumbnailPath)) {
                                val thumbnail = File(entry.value.thumbnailPath)
                                if (thumbnail.exists()) {
                                    thumbnail.delete()
                                }
                            }
                        }
                        // removedCount counts only what remains after document rows were taken
                        // out.
                        this.database.videoDao().deleteVideos(storedVideos.values)
                        removedCount = storedVideos.values.size
                    }
                }
                cursor.close()
            }
            return Pair(addedCount, removedCount)
        } catch (e: Exception) {
            cursor?.close()
            e.printStackTrace()
            return Pair(addedCount, removedCount)
        }
    }

    /**
     * Full rescan. It runs the MediaStore pass, then each tree uri, and emits one Triple: added,
     * removed, and the uri strings reported as revoked. A tree whose permission cannot be taken
     * loses every row under its path. With no tree uris, every row from getUnindexedVideos is
     * deleted and its uri string reported.
     */
    fun scanDirectory(uriStrings: Collection<String>, minSizeMb: Long, includeHidden: Boolean): Flow<Triple<Int, Int, Set<String>>> {
        return flow<Triple<Int, Int, Set<String>>> {
            var addedCount = 0
            var removedCount = 0
            val contentUri = MediaStore.Files.getContentUri("external")
            val mediaStoreResult = this@VideoRepository.scanMediaStore(contentUri, minSizeMb, includeHidden)
            addedCount += mediaStoreResult.first
            removedCount += mediaStoreResult.second
            val revokedUriStrings = LinkedHashSet<String>()
            if (uriStrings.isNotEmpty()) {
                // Loaded once per call into a hash set for lookups by collectMediaFiles.
                val supportedFormats = this@VideoRepository.application.resources
                    .getStringArray(R.array.arrayResId).toHashSet()
                for (uriString in uriStrings) {
                    val folderUri = Uri.parse(uriString)
                    // fromTreeUri can return null. The permission is still requested, but nothing
                    // is scanned for that uri.
                    val tree = DocumentFile.fromTreeUri(this@VideoRepository.application, folderUri)
                    try {
                        // Keep read and write access to the tree
                        this@VideoRepository.application.contentResolver.takePersistableUriPermission(folderUri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                        if (tree != null) {
                            // Only rows under this tree's absolute path are loaded, keyed by path,
                            // to match the keys persistScannedVideos looks up.
                            val storedVideos = LinkedHashMap<String, VideoEntity>()
                            val entityList = this@VideoRepository.database.videoDao()
                                .getUnindexedInFolder(tree.getAbsolutePath(this@VideoRepository.application))
                            for (video in entityList) {
                                storedVideos[video.path] = video
                            }
                            val listFiles = collectMediaFiles(tree, minSizeMb, includeHidden, supportedFormats)
                            val result = this@VideoRepository.persistScannedVideos(listFiles, storedVideos)
                            addedCount += result.first
                            removedCount += result.second
                        }
                    } catch (e: SecurityException) {
                        e.printStackTrace()
                        // Revocation is reported only when the tree exists, because its absolute
                        // path is needed to find the rows to drop.
                        if (tree != null) {
                            revokedUriStrings.add(uriString)
                            // The lookup, the row delete and the thumbnail cleanup run in one
                            // transaction. removedCount is captured and updated inside the lambda.
                            database.runInTransaction(Runnable {
                                val videos = database.videoDao().getVideosUnderPath(tree.getAbsolutePath(application))
                                if (videos.isNotEmpty()) {
                                    removedCount += videos.size
                                    database.videoDao().deleteVideos(videos)
                                    for (video in videos) {
                                        if (!TextUtils.isEmpty(video.thumbnailPath)) {
                                            val thumbnail = File(video.thumbnailPath)
                                            if (thumbnail.exists()) {
                                                thumbnail.delete()
                                            }
                                        }
                                    }
                                }
                            })
                        }
                    }
                }
            } else {
                // With no trees granted, rows from getUnindexedVideos are dropped in one
                // transaction.
                database.runInTransaction(Runnable {
                    val videos = database.videoDao().getUnindexedVideos()
                    if (videos.isNotEmpty()) {
                        removedCount += videos.size
                        database.videoDao().deleteVideos(videos)
                        for (video in videos) {
                            // Here the reported strings are the uris of the deleted rows, not tree
                            // uris.
                            revokedUriStrings.add(video.uriString)
                            if (!TextUtils.isEmpty(video.thumbnailPath)) {
                                val thumbnail = File(video.thumbnailPath)
                                if (thumbnail.exists()) {
                                    thumbnail.delete()
                                }
                            }
                        }
                    }
                })
            }
            // A single emission after all the work, so collectors see only the totals.
            emit(Triple(addedCount, removedCount, revokedUriStrings))
        }.flowOn(this.dispatchers.io())
    }

    /**
     * Copies the video into Movies/private under the app's external files directory. For
     * MediaStore videos the source is then removed through moveToPrivateStorage. For document
     * videos it is removed with deleteDocument. Progress and the final state are emitted through
     * the same holder.
     */
    fun moveVideoToPrivate(video: VideoEntity, copy: Boolean): Flow<ScanStateHolder> {
        return flow<ScanStateHolder> {
            val scanStateHolder = ScanStateHolder()
            // Files land in the app-specific Movies/private directory, which is created on first
            // use.
            val externalFilesDir = this@VideoRepository.application.getExternalFilesDir(Environment.DIRECTORY_MOVIES)
            val privateDir = File(externalFilesDir, "private")
            if (!privateDir.exists()) {
                privateDir.mkdirs()
            }
            // MediaStore videos use their videoId as the file name, so video 42 with extension mp4
            // becomes private/42.mp4. A repeated move of that video lands on the same file and
            // takes the exists branch. Other videos get the current time in milliseconds.
            val fileName = (if (video.isMediaStore) video.videoId else System.currentTimeMillis()).toString()
            val privateFile = File(privateDir, "$fileName.${video.extension}")
            // An existing target counts as an earlier copy. With copy true it goes straight to
            // moveToPrivateStorage without copying again. Otherwise the file is deleted and the
            // holder reports DeniedByUserException.
            if (privateFile.exists()) {
                try {
                    if (copy) {
                        moveToPrivateStorage(this@VideoRepository.application, this@VideoRepository.database, video, privateFile, scanStateHolder)
                    } else {
                        privateFile.delete()
                        scanStateHolder.setError(DeniedByUserException())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    scanStateHolder.setError(e)
                }
            } else {
                // An empty target is created before copying.
                privateFile.createNewFile()
                try {
                    val uri = Uri.parse(video.uriString)
                    val descriptor = this@VideoRepository.application.contentResolver.openFileDescriptor(uri, "r")
                    if (descriptor != null) {
                        val inputStream = FileInputStream(descriptor.fileDescriptor)
                        val inputChannel = inputStream.channel
                        val outputStream = FileOutputStream(privateFile)
                        val outputChannel = outputStream.channel
                        // 4096-byte chunks. flip readies the buffer for writing and clear readies
                        // it for the next read.
                        val buffer = ByteBuffer.allocate(4096)
                        val totalSize = video.size
                        var written = 0L
                        // The streams and the descriptor are closed on failure and cancellation too.
                        try {
                            while (inputChannel.read(buffer) != -1) {
                                buffer.flip()
                                written += outputChannel.write(buffer)
                                // Percent is bytes written over video.size: 2048 of 8192 gives 25.
                                // The same holder object is emitted after every chunk, so
                                // collectors see one object whose progress changes.
                                scanStateHolder.setProgress((written.toFloat() / totalSize * 100).toInt())
                                emit(scanStateHolder)
                                buffer.clear()
                            }
                            outputStream.flush()
                        } finally {
                            outputChannel.close()
                            outputStream.close()
                            inputChannel.close()
                            descriptor.close()
                            inputStream.close()
                        }
                        // The source is removed only after the copy is complete and every stream
                        // is closed.
                        if (video.isMediaStore) {
                            moveToPrivateStorage(this@VideoRepository.application, this@VideoRepository.database, video, privateFile, scanStateHolder)
                        } else if (video.isDocument) {
                            // deleteDocument returns false without throwing. In that case the copy
                            // is removed and no result is set.
                            if (DocumentsContract.deleteDocument(this@VideoRepository.application.contentResolver, uri)) {
                                scanStateHolder.setResult(this@VideoRepository.database.videoDao().updatePrivateVideoPath(video.id, privateFile.path))
                            } else if (privateFile.exists()) {
                                privateFile.delete()
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A RecoverableSecurityException hands its consent intent to the holder and
                    // leaves the copied file in place. A later call with copy true then reaches
                    // the exists branch.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && e is RecoverableSecurityException) {
                        scanStateHolder.setPendingIntent(e.userAction.actionIntent)
                    } else {
                        scanStateHolder.setError(e)
                        if (privateFile.exists()) {
                            privateFile.delete()
                        }
                    }
                }
            }
            // Final emission with the result, error or pending intent. The loop above emitted the
            // same holder for progress.
            emit(scanStateHolder)
        }.flowOn(this.dispatchers.io())
    }

    /**
     * Public rows are those whose private_video_path is null, empty or only spaces; NULLIF over
     * TRIM turns the blank cases into NULL. sortOrder is pasted into the SQL as is and must be a
     * valid ORDER BY expression.
     */
    fun getPublicVideos(sortOrder: String): LiveData<List<VideoEntity>> {
        val sqlQuery = SimpleSQLiteQuery("SELECT * FROM video WHERE NULLIF(TRIM(private_video_path, ' '), '') IS NULL ORDER BY $sortOrder")
        return this.database.videoDao().observeVideoListSorted(sqlQuery)
    }

    /**
     * The inverse of getPublicVideos: only rows with a non-blank private_video_path.
     */
    fun getPrivateVideos(sortOrder: String): LiveData<List<VideoEntity>> {
        val sqlQuery = SimpleSQLiteQuery("SELECT * FROM video WHERE NULLIF(TRIM(private_video_path, ' '), '') IS NOT NULL ORDER BY $sortOrder")
        return this.database.videoDao().observeVideoListForQuery(sqlQuery)
    }

    fun getFolderSummaries(folderSortOrder: String, videoSortOrder: String): LiveData<List<VideoEntity>> {
        // The inner query sorts public rows by videoSortOrder, and the outer query groups them by
        // folder_path. For a folder with sizes 10, 20 and 30 and two recent rows, video_size is
        // 60, video_count 3 and video_recent_added_count 2. Columns outside the aggregates, such
        // as video_thumbnail, come from one row of each group as SQLite picks it.
        val sqlQuery = SimpleSQLiteQuery("SELECT folder_path, folder_name, video_thumbnail, SUM(video_size) AS video_size, date_modified, COUNT(*) AS video_count, SUM(recent_added) AS video_recent_added_count FROM (SELECT * FROM video WHERE NULLIF(TRIM(private_video_path, ' '), '') IS NULL ORDER BY ${videoSortOrder}) GROUP BY folder_path ORDER BY ${folderSortOrder}")
        return this.database.videoDao().observeVideoListByFolder(sqlQuery)
    }

    /**
     * Returns whatever observeLastWatched yields; this method adds no filter or sort.
     */
    fun getAllVideos(): LiveData<List<VideoEntity>> {
        return this.database.videoDao().observeLastWatched()
    }

    fun getRecentVideos(sortOrder: String): LiveData<List<VideoEntity>> {
        // recent_added is set when a scan inserts the row, and this query does not recompute it.
        val sqlQuery = SimpleSQLiteQuery("SELECT * FROM video WHERE NULLIF(TRIM(private_video_path, ' '), '') IS NULL AND recent_added = 1 ORDER BY $sortOrder")
        return this.database.videoDao().observeVideoListByRange(sqlQuery)
    }

    fun searchVideos(query: String, sortOrder: String): LiveData<List<VideoEntity>> {
        // sqlEscapeString wraps the pattern in quotes and doubles inner quotes, so "it's" becomes
        // '%it''s%'. A % or _ typed by the user still acts as a LIKE wildcard.
        val escapedQuery = DatabaseUtils.sqlEscapeString("%$query%")
        val sqlQuery = SimpleSQLiteQuery("SELECT * FROM video WHERE video_title LIKE $escapedQuery AND NULLIF(TRIM(private_video_path, ' '), '') IS NULL ORDER BY $sortOrder")
        return this.database.videoDao().observeVideoListByName(sqlQuery)
    }

    fun getVideosInFolder(folderPath: String, sortOrder: String): LiveData<List<VideoEntity>> {
        // Quoted the same way, so the folder path is matched exactly with =.
        val escapedPath = DatabaseUtils.sqlEscapeString(folderPath)
        val sqlQuery = SimpleSQLiteQuery("SELECT * FROM video WHERE NULLIF(TRIM(private_video_path, ' '), '') IS NULL AND folder_path = $escapedPath ORDER BY $sortOrder")
        return this.database.videoDao().observeVideoList(sqlQuery)
    }

    suspend fun getRecentlyWatched(limit: Int): MutableList<VideoEntity> {
        return this.database.videoDao().getRecentlyWatched(limit)
    }

    /**
     * Returns the count reported by the DAO.
     */
    suspend fun resetAllWatchTimes(): Int {
        return this.database.videoDao().resetAllWatchTimes()
    }

    /**
     * Targets the row by its id, not its path.
     */
    suspend fun resetWatchTime(video: VideoEntity): Int {
        return this.database.videoDao().resetWatchTimeById(video.id)
    }

    /**
     * Deletes every video in the given folders. On API 30 and above without legacy storage this
     * goes through deleteVideosWithRequest, which may need user consent. An empty list emits a result
     * of 0 and returns at once.
     */
    fun deleteFolders(folderList: Collection<VideoEntity>): LiveData<ResultWrapper<ScanStateHolder>> {
        return liveData(this.dispatchers.io()) {
            val scanState = ScanStateHolder()
            try {
                // An empty list emits 0 at once and does not reach the emit at the end.
                if (folderList.isEmpty()) {
                    scanState.setResult(0)
                    emit(ResultWrapper(scanState))
                    return@liveData
                }
                val videos = ArrayList<VideoEntity>()
                for (folder in folderList) {
                    // Rows are gathered per folder path from the database, not from the entities
                    // passed in.
                    videos.addAll(database.videoDao().getVideosInFolder(folder.folderPath))
                }
                // On API 30 and above without legacy storage, deletion may need consent, so the
                // holder is handed to deleteVideosWithRequest rather than given a count here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageLegacy()) {
                    deleteVideosWithRequest(application, database, videos, scanState)
                } else {
                    scanState.setResult(deleteVideosBatch(application, database, videos))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                scanState.setError(e)
            }
            emit(ResultWrapper(scanState))
        }
    }

    /**
     * Deletes the rows first, then each video's private copy and thumbnail. The result is the row
     * count that deleteVideos reports. An empty list emits 0 at once.
     */
    fun deleteRowsAndPrivateFiles(videoList: Collection<VideoEntity>): LiveData<ResultWrapper<ScanStateHolder>> {
        return liveData(this.dispatchers.io()) {
            val scanState = ScanStateHolder()
            try {
                if (videoList.isEmpty()) {
                    scanState.setResult(0)
                    emit(ResultWrapper(scanState))
                    return@liveData
                } else {
                    val count = database.videoDao().deleteVideos(videoList)
                    // The files are removed for every video passed in, whatever count the row
                    // delete reported.
                    for (video in videoList) {
                        val privateFile = File(video.privatePath)
                        if (privateFile.exists()) {
                            privateFile.delete()
                        }
                        val thumbnail = File(video.thumbnailPath)
                        if (thumbnail.exists()) {
                            thumbnail.delete()
                        }
                    }
                    scanState.setResult(count)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                scanState.setError(e)
            }
            emit(ResultWrapper(scanState))
        }
    }

    /**
     * Same deletion paths as deleteFolders, applied to the given videos rather than whole
     * folders.
     */
    fun deleteVideosFromStorage(videoList: Collection<VideoEntity>): LiveData<ResultWrapper<ScanStateHolder>> {
        return liveData(this.dispatchers.io()) {
            val scanState = ScanStateHolder()
            try {
                if (videoList.isEmpty()) {
                    scanState.setResult(0)
                    emit(ResultWrapper(scanState))
                    return@liveData
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageLegacy()) {
                    deleteVideosWithRequest(application, database, videoList, scanState)
                } else {
                    scanState.setResult(deleteVideosBatch(application, database, videoList))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                scanState.setError(e)
            }
            emit(ResultWrapper(scanState))
        }
    }

    /**
     * Runs on scope without reporting back. With wholeFolders, every video in each given
     * video's folder is deleted inside one transaction.
     */
    fun deleteVideos(videoList: Collection<VideoEntity>, wholeFolders: Boolean) {
        // Returns before launching anything, so an empty list starts no coroutine.
        if (videoList.isEmpty()) {
            return
        }
        // Uses Dispatchers.IO directly rather than the provider's io dispatcher.
        this.scope.launch(Dispatchers.IO) {
            if (wholeFolders) {
                // The folder lookups and deleteVideoFiles run inside one transaction.
                database.runInTransaction(Runnable {
                    val videos = ArrayList<VideoEntity>()
                    for (video in videoList) {
                        videos.addAll(database.videoDao().getVideosInFolder(video.folderPath))
                    }
                    deleteVideoFiles(application, database, videos)
                })
            } else {
                deleteVideoFiles(this@VideoRepository.application, this@VideoRepository.database, videoList)
            }
        }
    }

    /**
     * Picks a rename path by API level and storage mode. Below API 30, renameInMediaStore runs
     * with isFileSystem true. On legacy storage it runs with false. On scoped storage, MediaStore
     * videos go through the video content uri, and document videos are renamed through
     * DocumentsContract, after which the row is rewritten. A null rename result leaves the holder
     * without a result.
     */
    fun renameVideo(video: VideoEntity, title: String): LiveData<ResultWrapper<ScanStateHolder>> {
        return liveData(this.dispatchers.io()) {
            val scanState = ScanStateHolder()
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (Environment.isExternalStorageLegacy()) {
                        scanState.setResult(renameInMediaStore(application, database, video, title, isFileSystem = false))
                    } else if (video.isMediaStore) {
                        val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        scanState.setResult(renameInMediaStore(application, database, video, title, uri, false))
                    } else if (video.isDocument) {
                        val uri = Uri.parse(video.uriString)
                        // The extension is kept: title "trip" with extension "mp4" gives
                        // "trip.mp4".
                        val newDisplayName = title + "." + video.extension
                        val resolver = application.contentResolver
                        val newUri = DocumentsContract.renameDocument(resolver, uri, newDisplayName)
                        if (newUri != null) {
                            // The new path is built from the stored folder path and the new name,
                            // not read back from the provider.
                            val dirFile = File(video.folderPath, newDisplayName)
                            // The rename can change the document id, so the new id is read from
                            // the returned uri.
                            val newDocId = DocumentsContract.getDocumentId(newUri)
                            val dao = database.videoDao()
                            val id = video.id
                            val uriStr = newUri.toString()
                            val pathStr = dirFile.path
                            val result = dao.updateDocumentAndTitles(id, newDocId, uriStr, title, newDisplayName, pathStr)
                            scanState.setResult(result)
                        }
                    }
                } else {
                    scanState.setResult(renameInMediaStore(application, database, video, title, isFileSystem = true))
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                // On API 30 and above a RecoverableSecurityException becomes a consent intent, and
                // any other exception an error. Below API 30 every exception is an error.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (exception is RecoverableSecurityException) {
                        scanState.setPendingIntent(exception.userAction.actionIntent)
                    } else {
                        scanState.setError(exception)
                    }
                } else {
                    scanState.setError(exception)
                }
            }
            val result = ResultWrapper(scanState)
            emit(result)
        }
    }

    /**
     * Copies a private video back to shared storage. The private copy is deleted only when the row
     * update reports at least one changed row. A blank privatePath or a missing file emits an
     * empty holder. Legacy storage and API levels below 30 use copyAndScanVideo. Otherwise
     * MediaStore videos are inserted under Movies and document videos are created in a tree.
     */
    fun moveVideoToPublic(video: VideoEntity, dirUriString: String): Flow<ScanStateHolder> {
        return flow<ScanStateHolder> {
            val scanState = ScanStateHolder()
            if (!TextUtils.isEmpty(video.privatePath)) {
                val privateFile = File(video.privatePath)
                if (privateFile.exists()) {
                    try {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageLegacy()) {
                            copyAndScanVideo(
                                this@VideoRepository.application, this@VideoRepository.database,
                                video, privateFile, scanState, this
                            )
                        } else if (video.isMediaStore) {
                            // The target is Movies/<folderName>, whatever folder the video came
                            // from. newPath is built to match that location.
                            val relativePath = Environment.DIRECTORY_MOVIES + "/" + video.folderName
                            val folder = File(
                                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                                video.folderName
                            )
                            val newPath = File(folder, video.displayName).path
                            val values = ContentValues()
                            values.put("_display_name", video.displayName)
                            values.put("relative_path", relativePath)
                            val resolver = this@VideoRepository.application.contentResolver
                            // Inserts into the primary external volume with the display name and
                            // relative path as the only values.
                            val uri = resolver.insert(MediaStore.Video.Media.getContentUri("external_primary"), values)
                            if (uri != null) {
                                val descriptor = resolver.openFileDescriptor(uri, "w")
                                if (descriptor != null) {
                                    copyStreamWithProgress(
                                        FileInputStream(privateFile),
                                        FileOutputStream(descriptor.fileDescriptor),
                                        scanState,
                                        video.size,
                                        this
                                    )
                                    descriptor.close()
                                    // The new media id, uri, path and folder are written together
                                    // with an empty final value.
                                    val count = this@VideoRepository.database.videoDao().updateLocation(
                                        video.id, ContentUris.parseId(uri), uri.toString(), newPath, folder.path, ""
                                    )
                                    if (count > 0) {
                                        privateFile.delete()
                                    }
                                    scanState.setResult(count)
                                }
                            }
                        } else if (video.isDocument) {
                            // Without an explicit directory, the parent is cut from the document
                            // uri at its last encoded slash: "…%2FMovies%2Fa.mp4" becomes
                            // "…%2FMovies".
                            val parentUriString = if (!TextUtils.isEmpty(dirUriString)) {
                                dirUriString
                            } else {
                                video.uriString.substringBeforeLast("%2F")
                            }
                            val parent = DocumentFile.fromTreeUri(this@VideoRepository.application, Uri.parse(parentUriString))
                            if (parent != null) {
                                val resolver = this@VideoRepository.application.contentResolver
                                // createDocument returns null when the provider cannot create the
                                // file, and then nothing is copied.
                                val newUri = DocumentsContract.createDocument(resolver, parent.uri, video.mimeType, video.displayName)
                                if (newUri != null) {
                                    val descriptor = resolver.openFileDescriptor(newUri, "w")
                                    if (descriptor != null) {
                                        copyStreamWithProgress(
                                            FileInputStream(privateFile),
                                            FileOutputStream(descriptor.fileDescriptor),
                                            scanState,
                                            video.size,
                                            this
                                        )
                                        descriptor.close()
                                        val documentId = DocumentsContract.getDocumentId(newUri)
                                        val count = this@VideoRepository.database.videoDao()
                                            .updateDocumentUriAndPrivatePath(video.id, documentId, newUri.toString(), "")
                                        if (count > 0) {
                                            privateFile.delete()
                                        }
                                        scanState.setResult(count)
                                    }
                                }
                            }
                        }
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                        // A SecurityException becomes DeniedByUserException, carrying the
                        // exception message and the folder prefix of the source uri.
                        if (exception is SecurityException) {
                            val uriPrefix = video.uriString.substringBeforeLast("%2F")
                            val message = exception.message ?: ""
                            scanState.setError(DeniedByUserException(message, uriPrefix))
                        } else {
                            scanState.setError(exception)
                        }
                    }
                }
            }
            // Emitted once. It holds only what the branch taken above set.
            emit(scanState)
        }.flowOn(this.dispatchers.io())
    }

    /**
     * Emits the saved location, or an empty string for a null bitmap or any exception. On API 29
     * and above without legacy storage the image goes in through the MediaStore and the relative
     * path is emitted. Otherwise it is written to the public Pictures/Screenshots directory,
     * passed to the media scanner, and its absolute path is emitted.
     */
    fun saveScreenshot(bitmap: Bitmap?): LiveData<String> {
        return liveData(this.dispatchers.io()) {
            if (bitmap == null) {
                emit("")
                return@liveData
            }
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()) {
                    val currentTime = System.currentTimeMillis()
                    // The same millisecond stamp names the file and fills every date column.
                    val fileName = "IMG_$currentTime"
                    val relativePath = "${Environment.DIRECTORY_PICTURES}/Screenshots"
                    val filePath = "$relativePath/$fileName.jpeg"
                    val contentValues = ContentValues()
                    contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, "$fileName.jpeg")
                    contentValues.put(MediaStore.Images.Media.TITLE, fileName)
                    contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                    contentValues.put(MediaStore.Images.Media.DATE_TAKEN, currentTime)
                    // DATE_TAKEN is in milliseconds, DATE_ADDED and DATE_MODIFIED in seconds.
                    contentValues.put(MediaStore.Images.Media.DATE_ADDED, currentTime / 1000)
                    contentValues.put(MediaStore.Images.Media.DATE_MODIFIED, currentTime / 1000)
                    contentValues.put(MediaStore.Images.Media.WIDTH, bitmap.width)
                    contentValues.put(MediaStore.Images.Media.HEIGHT, bitmap.height)
                    // RELATIVE_PATH places the file under Pictures/Screenshots without a file
                    // path, which is why the emitted value is relative.
                    contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath)
                    val resolver = application.contentResolver
                    val imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                    imageUri?.let {
                        val outputStream = resolver.openOutputStream(it)
                        outputStream?.let {
                            // Quality 100, the highest JPEG quality setting.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
                            it.flush()
                            it.close()
                        }
                    }
                    emit(filePath)
                    return@liveData
                }
                val externalStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    .path
                val separator = File.separator
                // The directory is created when missing, before the file stream opens.
                val folder = File("$externalStorageDir${separator}Screenshots")
                if (!folder.exists()) {
                    folder.mkdirs()
                }
                val imageFile = "${folder.path}${separator}IMG_${System.currentTimeMillis()}.jpeg"
                val fileOutputStream = FileOutputStream(File(imageFile))
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                fileOutputStream.flush()
                fileOutputStream.close()
                // The null callback means the scan is not awaited; the path is emitted at once.
                MediaScannerConnection.scanFile(application, arrayOf(imageFile), null, null)
                emit(imageFile)
            } catch (e: Exception) {
                e.printStackTrace()
                emit("")
            }
        }
    }

    /**
     * Scans a single tree, with no MediaStore pass and no persistable permission request. Emits
     * (added, removed) from persistScannedVideos, or (0, 0) when fromTreeUri returns null.
     */
    fun getDirectoryVideos(dirUri: Uri, minSizeMb: Long, includeHidden: Boolean): Flow<Pair<Int, Int>> {
        return flow<Pair<Int, Int>> {
            val tree = DocumentFile.fromTreeUri(this@VideoRepository.application, dirUri)
            if (tree != null) {
                val storedVideos = LinkedHashMap<String, VideoEntity>()
                // Only rows under this tree's path are loaded, so leftover rows elsewhere are not
                // deleted by this scan.
                val entityList = this@VideoRepository.database.videoDao()
                    .getUnindexedInFolder(tree.getAbsolutePath(this@VideoRepository.application))
                for (video in entityList) {
                    storedVideos[video.path] = video
                }

                val supportedFormats = this@VideoRepository.application.resources
                    .getStringArray(R.array.arrayResId).toHashSet()
                val listFiles = collectMediaFiles(tree, minSizeMb, includeHidden, supportedFormats)
                val result = this@VideoRepository.persistScannedVideos(listFiles, storedVideos)
                emit(result)
            } else {
                emit(Pair(0, 0))
            }
        }.flowOn(this.dispatchers.io())
    }

    /**
     * Passes the constructor reference to InstanceHolder, which builds a VideoRepository from an
     * Application.
     */
    companion object Companion : InstanceHolder<Application, VideoRepository>(::VideoRepository)
}
