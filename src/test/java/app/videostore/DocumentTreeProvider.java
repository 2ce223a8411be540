/*
 * Serves storage documents from real files under shared storage. The part of a document id after
 * the first colon is a path relative to the storage root. query returns that one file's row, or
 * for a URI ending in "/children" one row per file in that directory, and openFile opens the same
 * file read-only. Writes are accepted and change nothing.
 */
package app.videostore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The test's storage documents (authority "com.android.externalstorage.documents"): the document
 * "primary:Movies/x" is the file Movies/x under shared storage; a tree's documents and their
 * children are read from those files.
 */
public class DocumentTreeProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";

    @Override
    public boolean onCreate() {
        return true;
    }

    private static File file(Uri uri) {
        String id = DocumentsContract.getDocumentId(uri);
        // "primary:Movies/Trip" resolves to storage()/Movies/Trip; for an id without a colon,
        // indexOf gives -1, so the whole id is used.
        return new File(MediaStoreProvider.storage(), id.substring(id.indexOf(':') + 1));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // Child-document URIs end in "/children"; any other URI addresses a single document.
        boolean children = uri.getPath().endsWith("/children");
        File[] files = children ? file(uri).listFiles() : new File[]{file(uri)};
        for (File file : files) {
            // A child's id is the parent id plus "/" and the child's name: "primary:Movies" and
            // "Trip" give "primary:Movies/Trip", which file() resolves back to the same file.
            String id = DocumentsContract.getDocumentId(uri) + (children ? "/" + file.getName() : "");
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case Document.COLUMN_DOCUMENT_ID: row[i] = id; break;
                    // Every non-directory is reported as video/mp4, whatever its extension.
                    case Document.COLUMN_MIME_TYPE: row[i] = file.isDirectory() ? Document.MIME_TYPE_DIR : "video/mp4"; break;
                    case Document.COLUMN_DISPLAY_NAME: row[i] = file.getName(); break;
                    case Document.COLUMN_SIZE: row[i] = file.length(); break;
                    case Document.COLUMN_LAST_MODIFIED: row[i] = file.lastModified(); break;
                    // Columns not handled above are filled with 0.
                    default: row[i] = 0;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Always opens read-only, whatever mode the caller asks for.
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts, updates and deletes are not served; they return null or 0 and touch no file.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
