/*
 * Backs the "media" authority with one in-memory SQLite table of files whose _data column holds
 * real paths under shared storage. Tests seed rows with add(). query, update and delete narrow to
 * a single row when the URI ends in a numeric id, and otherwise use the caller's selection. insert
 * builds the new row's path from relative_path and _display_name, and openFile opens whatever path
 * a row records. A _display_name update renames the file before the row changes, and call()
 * answers create_delete_request with an immutable PendingIntent.
 */
package app.videostore;

import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The test's media store (authority "media"): one table of files whose _data point at real files.
 * Rows are addressed by the id at the end of any media URI; inserts with a relative_path get their
 * file under external storage; a _display_name update renames the file; create_delete_request
 * answers with a consent PendingIntent.
 */
public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;
    /**
     * Tests set this to make each insert throw a SecurityException, as a store without write
     * access would.
     */
    boolean denyInserts;

    @Override
    public boolean onCreate() {
        // create(null) gives an in-memory database, so the table lasts only as long as this
        // provider instance.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                + " _size INTEGER, mime_type TEXT, media_type INTEGER DEFAULT 3, duration INTEGER DEFAULT 0,"
                + " date_added INTEGER, date_modified INTEGER, datetaken INTEGER DEFAULT 0, relative_path TEXT,"
                + " width INTEGER, height INTEGER)");
        return true;
    }

    /** Adds a row for an existing file, as the media scanner would. */
    long add(File file, long sizeOnRecord, int mediaType) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_display_name", file.getName());
        values.put("title", file.getName());
        values.put("_size", sizeOnRecord);
        // Only rows added with media type 3 get a mime type; any other type, such as the .nomedia
        // row a test adds, gets null.
        values.put("mime_type", mediaType == 3 ? "video/mp4" : null);
        values.put("media_type", mediaType);
        // The file's time is in milliseconds and is divided by 1000, so date_added and
        // date_modified are stored in seconds.
        values.put("date_added", file.lastModified() / 1000);
        values.put("date_modified", file.lastModified() / 1000);
        return db.insert("files", null, values);
    }

    /** The root of shared storage (where Movies/ lies). */
    static File storage() {
        // The parent of the public Movies directory, so a path like "Movies/Trip/a.mp4" resolves
        // beneath it.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getParentFile();
    }

    private static String id(Uri uri) {
        String last = uri.getLastPathSegment();
        // ".../files/12" gives "12"; a last segment that is missing or not all digits gives null.
        return last != null && last.matches("\\d+") ? last : null;
    }

    private static String where(Uri uri, String selection) {
        String id = id(uri);
        // An id in the URI replaces the caller's selection entirely, and args() drops the
        // selection arguments to match, because the id clause has no placeholders.
        return id == null ? selection : "_id = " + id;
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        return id(uri) == null ? selectionArgs : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("files", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (denyInserts) {
            throw new SecurityException("no write access to " + uri);
        }
        // The file's place comes from relative_path and _display_name, so the new file lands under
        // shared storage where the real store would put it.
        File dir = new File(storage(), values.getAsString("relative_path"));
        values.put("_data", new File(dir, values.getAsString("_display_name")).getPath());
        // The returned URI carries the new row id, which later update and openFile calls use to
        // find the row.
        return ContentUris.withAppendedId(uri, db.insert("files", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String name = values.getAsString("_display_name");
        if (name != null && id(uri) != null) {
            File file = new File(path(uri));
            File renamed = new File(file.getParentFile(), name);
            // If the file cannot be renamed, no row is changed and 0 is returned.
            if (!file.renameTo(renamed)) {
                return 0;
            }
            values.put("_data", renamed.getPath());
        }
        return db.update("files", values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("files", where(uri, selection), args(uri, selectionArgs));
    }

    private String path(Uri uri) {
        // Returns null when no row has that id; openFile turns that into a FileNotFoundException.
        try (Cursor cursor = db.query("files", new String[]{"_data"}, "_id = " + id(uri), null, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = path(uri);
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = new File(path);
        // Creates the folder first, so a writer can open a freshly inserted row whose directory
        // does not exist yet.
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        if ("create_delete_request".equals(method)) {
            // The intent has the action "consent"; for any other method, call() returns an empty
            // bundle.
            result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, new Intent("consent"),
                    PendingIntent.FLAG_IMMUTABLE));
        }
        return result;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
