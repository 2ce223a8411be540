/*
 * Extension functions over a DocumentFile: its id, a file path built from the id's volume prefix,
 * and its name split into a base name and a lowercase extension.
 */
package docfile

import android.content.Context
import android.provider.DocumentsContract
import androidx.documentfile.provider.DocumentFile
import java.util.Locale

/** The document's id, e.g. "primary:Movies/clip.mp4". */
fun DocumentFile.getDocumentId(): String = DocumentsContract.getDocumentId(uri)

/**
 * The file path behind a storage document id: "primary:Movies/x" is /storage/emulated/0/Movies/x,
 * "1234-ABCD:dir" is /storage/1234-ABCD/dir.
 */
fun DocumentFile.getAbsolutePath(context: Context): String {
    val documentId = getDocumentId()
    val volume = documentId.substringBefore(":")
    val root = if (volume.equals("primary", true)) "/storage/emulated/0" else "/storage/$volume"
    // With no colon the relative part is empty, so an id of just "primary" maps to
    // /storage/emulated/0.
    val relative = documentId.substringAfter(":", "")
    return if (relative.isEmpty()) root else "$root/$relative"
}

fun DocumentFile.getFullName(): String = name ?: ""

/**
 * A name with no dot is its own base name and has an empty extension; "clip.MP4" gives "clip" and
 * "mp4".
 */
fun DocumentFile.getBaseName(): String = getFullName().substringBeforeLast(".")

fun DocumentFile.getExtension(): String = getFullName().substringAfterLast(".", "").lowercase(Locale.US)

fun DocumentFile.getMimeType(): String? = type
