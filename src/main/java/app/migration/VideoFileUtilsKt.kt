/*
 * Copies, moves, renames, deletes and scans video files, keeping the rows of a VideoStoreDatabase
 * in step with the file system, MediaStore and document-provider storage. Most changes touch
 * storage first and then call the video DAO. Outcomes and progress go to a ScanStateHolder, and
 * copy progress is also emitted through a FlowCollector. The scanning helpers pick candidate files
 * by extension, size and .nomedia markers. The info helpers fill in or refresh fields on a
 * VideoEntity in place and write it back only when a field changed.
 */
package app.migration

import entity.VideoEntity
import entity.ExcludedFolder

import docfile.getExtension
import docfile.getFullName

import app.videostore.ScanStateHolder
import app.videostore.VideoRepository

import android.app.Application
import android.content.ContentProviderOperation
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils

import androidx.annotation.RequiresApi
import androidx.documentfile.provider.DocumentFile

import com.fenvaro.videostorecompat.R
import com.fenvaro.videostorecompat.db.VideoStoreDatabase
import com.fenvaro.videostorecompat.retriever.MediaMetadataRetriever

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.ByteBuffer

/**
 * Takes ownership of both streams and closes them itself. Each chunk updates the holder's progress
 * as a whole percentage of totalSize and emits it before the next read.
 */
suspend fun VideoRepository.copyStreamWithProgress(
    inputStream: FileInputStream,
    outputStream: FileOutputStream,
    callback: ScanStateHolder,
    totalSize: Long,
    progressCallback: FlowCollector<ScanStateHolder>
) {
    val inputChannel = inputStream.channel
    val outputChannel = outputStream.channel
    // A 4 KiB buffer, so a 10,000-byte file is copied in three chunks: 4096, 4096 and 1808 bytes.
    val buffer = ByteBuffer.allocate(1024 * 4)
    var totalWritten = 0L
    // The streams are closed on failure and cancellation too.
    try {
        // read returns -1 only at end of input. flip limits the write to the bytes just read, and
        // clear reopens the whole buffer for the next read.
        while (inputChannel.read(buffer) != -1) {
            buffer.flip()
            val bytesWritten = outputChannel.write(buffer)
            totalWritten += bytesWritten
            // Worked example with totalSize 10,000: after the first chunk, 4096 / 10000 * 100 =
            // 40.96, truncated to 40; after the second chunk, 81; after the last chunk, 100.
            val progress = (totalWritten.toFloat() / totalSize * 100).toInt()
            callback.setProgress(progress)
            // The same holder instance is emitted every time, so a collector reads whatever
            // progress value it holds at that moment.
            progressCallback.emit(callback)
            buffer.clear()
        }
        // The flush comes only after the loop has drained the input, and the finally block then
        // closes every channel and stream.
        outputStream.flush()
    } finally {
        outputChannel.close()
        outputStream.close()
        inputChannel.close()
        inputStream.close()
    }
}

/**
 * videoEntity.path and folderPath give the destination. The source is copied there and the DAO is
 * pointed at the new location. The source is deleted only when that update changes a row;
 * otherwise the copy is deleted. Either way the row count goes to setResult.
 */
suspend fun VideoRepository.copyAndScanVideo(
    application: Application,
    videoStoreDatabase: VideoStoreDatabase,
    videoEntity: VideoEntity,
    sourceFile: File,
    operationCallback: ScanStateHolder,
    progressCallback: FlowCollector<ScanStateHolder>
) {
    val destFile = File(videoEntity.path)
    val destFolder = File(videoEntity.folderPath)
    // mkdir creates only the last directory level, so the parent of folderPath must already exist.
    if (!destFolder.exists()) {
        destFolder.mkdir()
    }

    if (!destFile.exists()) {
        destFile.createNewFile()
    }

    // Both streams are closed by copyStreamWithProgress, including when the copy throws.
    val inputStream = FileInputStream(sourceFile)
    val outputStream = FileOutputStream(destFile)
    copyStreamWithProgress(
        inputStream,
        outputStream,
        operationCallback,
        videoEntity.size,
        progressCallback
    )

    //更新数据库
    val updateId = videoStoreDatabase.videoDao().updateFolderAndPaths(
        videoEntity.videoId,
        destFile.path,
        "",
        destFolder.path,
        destFolder.name
    )

    // A count of zero means no row was updated, so the copied file is treated as unused.
    if (updateId > 0) {
        // The scan runs asynchronously. The code after this call, including deletion of the
        // source, runs without waiting for the callback. A null mimeType falls back to the
        // wildcard type.
        MediaScannerConnection.scanFile(
            application,
            arrayOf(destFile.path),
            arrayOf(videoEntity.mimeType ?: "*/*")
        ) { _, uri ->
            // uri is null when the scan failed
            if (uri != null) {
                // The scan callback is not a coroutine, so the DAO update is launched in its own
                // IO scope. It may finish after setResult has already reported.
                CoroutineScope(Dispatchers.IO).launch {
                    // parseId reads the numeric last path segment of the scanned content URI and
                    // stores it as the MediaStore id.
                    videoStoreDatabase.videoDao().updateMediaStoreIdAndUri(
                        videoEntity.videoId,
                        ContentUris.parseId(uri),
                        uri.toString()
                    )
                }
            }
        }

        //删除原文件
        if (sourceFile.exists()) {
            sourceFile.delete()
        }
    } else {
        if (destFile.exists()) {
            destFile.delete()
        }
    }

    // Receives the DAO update count in both branches, so zero signals a failed move.
    operationCallback.setResult(updateId)
}

/**
 * Removes the DAO rows for the whole list first, whatever happens to each file afterwards.
 * Document videos are deleted through their provider, and their thumbnail is removed only if that
 * deletion returned true. For MediaStore videos only the thumbnail is removed here. Other entries
 * lose only their row.
 */
fun VideoRepository.deleteVideoFiles(
    application: Application,
    database: VideoStoreDatabase,
    videoList: Collection<VideoEntity>,
) {
    database.videoDao().deleteVideos(videoList)
    for (video in videoList) {
        if (video.isDocument) {
            //删除指定 uri 文件
            val uri = Uri.parse(video.uriString)
            val delete = DocumentsContract.deleteDocument(
                application.contentResolver,
                uri
            )
            if (delete) {
                val file = File(video.thumbnail)
                if (file.exists()) {
                    file.delete()
                }
            }
        } else if (video.isMediaStore) {
            //删除缩略图
            val file = File(video.thumbnail)
            if (file.exists()) {
                file.delete()
            }
        }
    }
}

/**
 * Needs API 30. Sorts the list into MediaStore items and document items. If there is at least one
 * MediaStore item, only a delete request is prepared and no document is touched. Document deletion
 * runs only when the list has no MediaStore items.
 */
@RequiresApi(Build.VERSION_CODES.R)
fun VideoRepository.deleteVideosWithRequest(
    application: Application,
    database: VideoStoreDatabase,
    videoList: Collection<VideoEntity>,
    deleteResult: ScanStateHolder
) {
    val mediaStoreUris = ArrayList<Uri>()
    val sdCardDocumentUris = ArrayList<VideoEntity>()

    //分类，分别处理内置或 SD 卡视频
    for (video in videoList) {
        // The content URI is built from mediaId on the external video collection.
        if (video.isMediaStore) {
            val uri = ContentUris.withAppendedId(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                video.mediaId
            )
            mediaStoreUris.add(uri)
        } else if (video.isDocument) {
            sdCardDocumentUris.add(video)
        }
    }

    //内置存储，使用批量删除方式
    if (!mediaStoreUris.isEmpty()) {
        // The returned PendingIntent asks the user for consent. The caller must launch it, and
        // nothing is deleted before the user confirms.
        val request = MediaStore.createDeleteRequest(application.contentResolver, mediaStoreUris)
        deleteResult.setPendingIntent(request)
    } else {
        var count = 0
        for (video in sdCardDocumentUris) {
            val uri = Uri.parse(video.uriString)
            val delete = DocumentsContract.deleteDocument(
                application.contentResolver,
                uri
            )
            // The row and the thumbnail are removed only for documents whose provider deletion
            // returned true.
            if (delete) {
                count++
                database.videoDao().deleteVideo(video)
                val thumbnailFile =
                    File(video.thumbnail)
                if (thumbnailFile.exists()) {
                    thumbnailFile.delete()
                }
            }
        }

        // Reports only successful document deletions; for example, three documents with two
        // deletions succeeding gives 2.
        deleteResult.setResult(count)
    }
}

/**
 * Builds one delete per video against the external Files table, selected by _ID, and applies them
 * all in a single batch.
 */
fun VideoRepository.deleteVideosBatch(
    application: Application,
    database: VideoStoreDatabase,
    videoList: Collection<VideoEntity>,
): Int {
    val operations = videoList.map { video ->
        ContentProviderOperation.newDelete(MediaStore.Files.getContentUri("external"))
            .withSelection(MediaStore.MediaColumns._ID + " = ?", arrayOf(video.mediaId.toString()))
            .build()
    }

    // applyBatch throws if the batch fails, which skips the DAO and file deletions below.
    val results = application.contentResolver.applyBatch(MediaStore.AUTHORITY, ArrayList(operations))
    // Rows and files are removed for every video in the list, whatever each batch result says.
    database.videoDao().deleteVideos(videoList)
    for (video in videoList) {
        //删除原始视频
        val originFile = File(video.path)
        if (originFile.exists()) {
            originFile.delete()
        }
        //删除缩略图
        val thumbnailFile = File(video.thumbnail)
        if (thumbnailFile.exists()) {
            thumbnailFile.delete()
        }
    }
    // The results array has one entry per submitted operation, so this equals videoList.size, not
    // the number of rows deleted.
    return results.size
}

/**
 * 查询视频时长、宽高、制作缩略图
 */
fun VideoRepository.fetchVideoInfo(
    application: Application,
    database: VideoStoreDatabase,
    video: VideoEntity,
    parcelFileDescriptor: ParcelFileDescriptor? = null,
    videoDataIgnoreResultScope: CoroutineScope,
    fetchInfoDispatcher: CoroutineContext
) {
    // Returns at once. The work runs in the given scope and context, and any exception is printed
    // without reaching the caller. One retriever is created lazily and shared by every step. The
    // descriptor, if one is given, is closed when the work ends, so the caller must not reuse it.
    videoDataIgnoreResultScope.launch(fetchInfoDispatcher) {
        var updateVideoInfo = false
        var retriever: MediaMetadataRetriever? = null
        try {
            // A zero value marks the field as unknown, so fields that are already filled are never
            // read again.
            if (video.duration == 0L) {
                retriever = MediaMetadataRetriever()
                if (parcelFileDescriptor == null) {
                    retriever.setDataSourcePath(video.path)
                } else {
                    retriever.setDataSourceDescriptor(parcelFileDescriptor.fileDescriptor)
                }
                val duration =
                    retriever.extractMetadata(MediaMetadataRetriever.keyDuration())
                if (duration != null) {
                    // A non-numeric value throws here. The catch block then skips the DAO write,
                    // so values gathered earlier in this run are lost.
                    video.duration = duration.toLong()
                    updateVideoInfo = true
                }
            }

            //获取视频宽度和高度
            if (video.width == 0) {
                // The retriever is created only if the duration step did not already open one.
                if (retriever == null) {
                    retriever = MediaMetadataRetriever()
                    if (parcelFileDescriptor == null) {
                        retriever.setDataSourcePath(video.path)
                    } else {
                        retriever.setDataSourceDescriptor(parcelFileDescriptor.fileDescriptor)
                    }
                }
                val width =
                    retriever.extractMetadata(MediaMetadataRetriever.keyWidth())
                if (width != null) {
                    video.width = width.toInt()
                    updateVideoInfo = true
                }
            }

            if (video.height == 0) {
                if (retriever == null) {
                    retriever = MediaMetadataRetriever()
                    if (parcelFileDescriptor == null) {
                        retriever.setDataSourcePath(video.path)
                    } else {
                        retriever.setDataSourceDescriptor(parcelFileDescriptor.fileDescriptor)
                    }
                }
                val height =
                   retriever.extractMetadata(MediaMetadataRetriever.keyHeight())
                if (height != null) {
                    video.height = height.toInt()
                    updateVideoInfo = true
                }
            }

            //视频缩略图，存放位置：（Android/data/包名/files/Pictures/thumbnail）
            val thumbnailRoot = File(
                application.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                , "thumbnail"
            )
            // mkdir creates only the thumbnail folder itself, inside the app's external Pictures
            // directory.
            if (!thumbnailRoot.exists()) {
                thumbnailRoot.mkdir()
            }
            val thumbnailFilePath = video.thumbnail
            // An empty path gets a new name made unique by nanoTime. A stored path is reused, so a
            // missing thumbnail is made again at the same place.
            val thumbnailFile = if (TextUtils.isEmpty(thumbnailFilePath)) {
                File(
                    thumbnailRoot
                    , "thumb_" + System.nanoTime()
                )
            } else {
                File(video.thumbnail)
            }

            //如果缩略图不存在，则制作缩略图并记录路径
            if (!thumbnailFile.exists()) {
                if (retriever == null) {
                    retriever = MediaMetadataRetriever()
                }
                // The data source is set again here even when the retriever was already opened
                // above.
                if (parcelFileDescriptor == null) {
                    retriever.setDataSourcePath(video.path)
                } else {
                    retriever.setDataSourceDescriptor(parcelFileDescriptor.fileDescriptor)
                }
                //压缩尺寸
                var thumbWidth = video.width
                var thumbHeight = video.height
                // Halves both sides until the area is at most 420×420 (176,400 pixels). For
                // example, 1920×1080 becomes 960×540 and then 480×270, which is 129,600 pixels.
                // The aspect ratio is kept, and zero sizes skip the loop.
                while (thumbWidth * thumbHeight > 420 * 420) {
                    thumbWidth /= 2
                    thumbHeight /= 2
                }
                // Time 0 asks for the frame at the start of the video.
                val thumbnail = retriever.getScaledFrameAtTime(0, thumbWidth, thumbHeight)
                if (thumbnail != null) {
                    val fileOutputStream = FileOutputStream(thumbnailFile)
                    // API 30 and above store lossless WEBP; older versions store JPEG at quality
                    // 80. The file name carries no extension in either case.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        thumbnail.compress(
                            Bitmap.CompressFormat.WEBP_LOSSLESS,
                            100,
                            fileOutputStream
                        )
                    } else {
                        thumbnail.compress(
                            Bitmap.CompressFormat.JPEG,
                            80, fileOutputStream
                        )
                    }
                    fileOutputStream.flush()
                    fileOutputStream.close()
                    // The thumbnail path is recorded only when a frame was actually produced and
                    // written.
                    video.thumbnail = thumbnailFile.path
                    updateVideoInfo = true
                }
            }

            //更新数据
            if (updateVideoInfo) {
                // Duration, size and thumbnail are saved in a single DAO call, and only when at
                // least one of them changed.
                database.videoDao().updateMediaInfoById(
                    video.videoId,
                    video.duration,
                    video.width,
                    video.height,
                    video.thumbnail
                )
            }
            // The retriever is released on success here and in the catch block on failure.
            if (retriever != null) {
                retriever.release()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            if (retriever != null) {
                retriever.release()
            }
        } finally {
            parcelFileDescriptor?.close()
        }
    }
}

/**
 * 递归遍历文件夹
 * 1.排除隐藏文件
 * 2.排除隐藏文件夹，除非 includeHiddenFolder 为 true
 */
fun VideoRepository.collectMediaFiles(
    dir: DocumentFile,
    minSize: Long,
    includeHiddenFolder: Boolean,
    supportFormats: HashSet<String>
): List<DocumentFile> {
    val result = ArrayList<DocumentFile>()
    //不是文件夹返回空
    if (!dir.isDirectory) {
        return result
    }

    // Each directory is listed through its provider, and recursion goes as deep as the folder
    // tree.
    val files = dir.listFiles()
    for (file in files) {
        if (file.canRead() && file.isFile) {
            //文件夹有 .nomedia 直接返回空
            if (!includeHiddenFolder) {
                // When hidden folders are excluded, a .nomedia file discards this folder's whole
                // result, including matches and subfolder results gathered earlier in the loop.
                val fileName = file.getFullName().lowercase()
                if (TextUtils.equals(fileName, ".nomedia")) {
                    return ArrayList()
                }
            }

            val extension = file.getExtension()
            // Extensions are matched by exact HashSet lookup, so their case and form must match
            // the entries in supportFormats.
            if (supportFormats.contains(extension)) {
                //符合要求的视频大小
                // minSize is in megabytes, as in buildVideoSelection.
                if (file.length() > minSize * 1024 * 1024) {
                    //排除隐藏文件
                    val fileName = file.getFullName()
                    // Hidden-file filtering is tied to the same flag as hidden folders, so
                    // includeHiddenFolder also admits dot-named files.
                    if (!includeHiddenFolder && fileName.startsWith(".")) {
                        continue
                    }
                    //符合添加条件
                    result.add(file)
                }
            }
        }
        //遍历此文件夹下的所有文件
        // A dot-named folder is entered only when includeHiddenFolder is true.
        if (file.isDirectory && (includeHiddenFolder || !file.getFullName().startsWith("."))) {
            // Subfolder results are appended in listing order, after the files that were met
            // earlier.
            val temp = collectMediaFiles(file, minSize, includeHiddenFolder, supportFormats)
            result.addAll(temp)
        }
    }

    return result
}

/**
 * 生成视频筛选条件
 */
fun VideoRepository.buildVideoSelection(application: Application, minSize: Long): String {
    // Formats come from a string array resource. When videoFormats is non-null, only formats it
    // contains with a leading dot are kept.
    val formatArray = application.resources.getStringArray(R.array.arrayResId).filter { videoFormats?.contains(".$it") ?: true }
    val selectionBuilder = StringBuilder()

    //通过格式判断视频
    var index = 0
    // Worked example with formats mp4 and mkv and minSize 2: (_data LIKE '%.mp4' OR _data LIKE
    // '%.mkv') AND _size >= 2097152.
    for (format in formatArray) {
        // Only the first format opens the parenthesis, and each later format is joined with OR.
        if (index++ != 0) {
            selectionBuilder.append(" OR ")
        } else {
            selectionBuilder.append("(")
        }
        selectionBuilder.append(MediaStore.MediaColumns.DATA)
        selectionBuilder.append(" LIKE ")
        selectionBuilder.append("'%")
        selectionBuilder.append(".$format")
        selectionBuilder.append("'")
    }
    selectionBuilder.append(")")

    //筛选大于 [minSize] 视频
    if (minSize > 0) {
        selectionBuilder.append(" AND ")
        selectionBuilder.append(MediaStore.MediaColumns.SIZE)
        selectionBuilder.append(" >= ")
        // The size is in bytes: 2 MB gives 2 × 1024 × 1024 = 2,097,152.
        selectionBuilder.append(minSize * 1024 * 1024)
        // = 2^10
        //   1KB = 1024 bytes
        //   1MB = 1024 * 1024 bytes
    }
    return selectionBuilder.toString()
}

fun VideoRepository.moveToPrivateStorage(
    application: Application,
    database: VideoStoreDatabase,
    video: VideoEntity,
    privateVideoFile: File,
    moveResult: ScanStateHolder
) {
    // The MediaStore row is deleted in different ways depending on storage mode. On API 30 and
    // above with legacy storage, and below API 30, it is deleted through the Files table with an
    // _ID selection. Under scoped storage it is deleted through the video item URI.
    val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        if (Environment.isExternalStorageLegacy()) {
            application.contentResolver.delete(
                MediaStore.Files.getContentUri("external"),
                MediaStore.MediaColumns._ID + " = ?",
                arrayOf(video.mediaId.toString())
            )
        } else {
            application.contentResolver.delete(
                ContentUris.withAppendedId(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    video.mediaId
                ),
                null,
                null
            )
        }
    } else {
        application.contentResolver.delete(
            MediaStore.Files.getContentUri("external"),
            MediaStore.MediaColumns._ID + " = ?",
            arrayOf(video.mediaId.toString())
        )
    }
    // The source file and the stored path change only if the MediaStore row was deleted. On
    // failure the prepared private copy is removed, and setResult is not called.
    if (result > 0) {
        //删除原始视频
        val originFile = File(video.path)
        // The original file is removed directly from the file system once its MediaStore row is
        // gone.
        if (originFile.exists()) {
            originFile.delete()
        }
        //更新数据库
        database.videoDao().updatePrivateVideoPath(
            video.videoId, privateVideoFile.path
        )
        // Always reports 1, since only one video is moved per call.
        moveResult.setResult(1)
    } else {
        if (privateVideoFile.exists()) {
            //没有移动成功，删除创建的文件
            privateVideoFile.delete()
        }
    }
}

fun VideoRepository.renameInMediaStore(
    application: Application,
    database: VideoStoreDatabase,
    video: VideoEntity,
    title: String,
    contentUri: Uri = MediaStore.Files.getContentUri("external"),
    isFileSystem: Boolean
): Int {
    // The extension is kept. For example, title clip with extension mp4 gives clip.mp4 in the same
    // folder.
    val newDisplayName =
        "${title}.${video.extension}"
    val newFilePath =
        File(video.folderPath, newDisplayName)
    val values = ContentValues()
    values.put(MediaStore.MediaColumns.DISPLAY_NAME, newDisplayName)
    // Below API 30 the DATA path is also rewritten. From API 30 on, only the display name is sent.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
        values.put(MediaStore.MediaColumns.DATA, newFilePath.path)
    }

    // The id appears both in the URI and in the _ID selection.
    val uri = ContentUris.withAppendedId(contentUri, video.mediaId)
    val count = application.contentResolver.update(
        uri,
        values,
        MediaStore.MediaColumns._ID + " = ?",
        arrayOf(video.mediaId.toString())
    )
    // Returns the DAO update count on success. It returns 0 when MediaStore changed nothing, or
    // when the disk rename failed after the MediaStore row had already been renamed.
    if (count > 0) {
        //修改新的文件名和路径
        if (!isFileSystem) {
            return database.videoDao().updateTitleAndPath(
                video.videoId,
                title,
                newDisplayName,
                newFilePath.path
            )
        } else {
            val file = File(video.folderPath, video.displayName)
            // With isFileSystem true, the file on disk is renamed too, and the DAO is updated only
            // if renameTo succeeds.
            val isSuccess = file.renameTo(newFilePath)
            if (isSuccess) {
                return database.videoDao().updateTitleAndPath(
                    video.videoId,
                    title,
                    newDisplayName,
                    newFilePath.path
                )
            }
        }
    }
    return 0
}

fun VideoRepository.findNoMediaFolders(application: Application): List<ExcludedFolder> {
    val result = ArrayList<ExcludedFolder>()

    var cursor: Cursor? = null
    try {
        // Finds non-media entries whose title contains .nomedia. The parent folder of each one
        // becomes an ExcludedFolder, so the same folder can appear more than once.
        cursor = application.contentResolver.query(
            MediaStore.Files.getContentUri("external"),
            arrayOf(MediaStore.MediaColumns.DATA),
            MediaStore.Files.FileColumns.MEDIA_TYPE + " = ? AND " + MediaStore.MediaColumns.TITLE + " LIKE ?",
            arrayOf(
                MediaStore.Files.FileColumns.MEDIA_TYPE_NONE.toString(),
                "%.nomedia%"
            ),
            null
        )
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // getColumnIndex is read once, since the projection has only the DATA column.
                val columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                do {
                    val path = cursor.getString(columnIndex)
                    val parentFile = File(path).parentFile
                    if (parentFile != null) {
                        result.add(ExcludedFolder(parentFile.path))
                    }
                } while (cursor.moveToNext())
            }

            // The cursor is closed on both paths. On an error the folders found so far are still
            // returned.
            cursor.close()
        }
    } catch (e: java.lang.Exception) {
        cursor?.close()
        e.printStackTrace()
    }

    return result
}

/**
 * 比较数据库数据和 mediaStoreVideo 差异，以 mediaStoreVideo 为准，同步数据库
 */
fun VideoRepository.syncVideoInfo(
    database: VideoStoreDatabase,
    video: VideoEntity,
    data: String,
    displayName: String,
    title: String,
    dateAdded: Long
) {
    // Each field is compared with the MediaStore values, which take priority. TextUtils.equals
    // counts two nulls as equal.
    var needUpdate = false

    //判断视频路径
    if (!TextUtils.equals(video.path, data)) {
        //设置视频路径
        video.path = data
        //设置上级文件夹
        val file = File(data)
        val parentFile = file.parentFile
        if (parentFile != null) {
            // The folder path and name change only when the new parent really differs.
            if (!TextUtils.equals(parentFile.path, video.folderPath)) {
                video.folderPath = parentFile.path

                //设置文件夹名称
                video.folderName = parentFile.name
            }
        }
        needUpdate = true
    }

    //记录文件文件名称
    if (!TextUtils.equals(video.displayName, displayName)) {
        video.displayName = displayName
        needUpdate = true
    }

    //记录 title
    if (!TextUtils.equals(video.title, title)) {
        video.title = title
        needUpdate = true
    }

    //记录添加到系统多媒体库时间
    if (video.dateAdded != dateAdded) {
        video.dateAdded = dateAdded
        needUpdate = true
    }

    // A rescan keeps the recently-added flag as it stands; it only takes it away once the video is older than a week.
    run {
        val end = System.currentTimeMillis()
        // A week is 604,800,000 ms, which still fits in Int arithmetic.
        val start = System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 7 //一周内
        // Uses dateAdded after any update above, in seconds; for example, 1,700,000,000 s becomes
        // 1,700,000,000,000 ms.
        val dateAddedMs = video.dateAdded * 1000 //需要转成毫秒
        // An older video loses the flag; it is never set again, so a played video stays unmarked.
        val isRecentlyCreate = dateAddedMs in start..end
        // isPrivate is only ever cleared here, once dateAdded falls outside the last seven days.
        if (!isRecentlyCreate && video.isPrivate) {
            video.isPrivate = false
            needUpdate = true
        }
    }
    // All changed fields are written in a single updateVideo call.
    if (needUpdate) {
        database.videoDao().updateVideo(video)
    }
}
