/*
 * Stands in for the device's MediaStore: one SQLite table in memory holds image rows for both the
 * files and the images/media URIs. Rows come from add(), as the media scanner registers a file, or
 * from an insert without a _data path, which places a file under Pictures for the camera to write
 * through openFile. Queries, updates and deletes all go through where(), which turns an ID at the
 * end of the URI and an images path into extra conditions.
 */
package com.daldanix.compose;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The device's MediaStore for the tests: image rows (files and images/media), in memory; an
 * inserted row gets a file under Pictures that the camera writes through openOutputStream.
 */
public class GalleryProvider extends ContentProvider {

    /**
     * Created in onCreate with no path, so the gallery lives only in memory and only for the
     * provider's lifetime.
     */
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id TEXT, bucket_display_name TEXT,"
                + " orientation INTEGER, title TEXT, date_added INTEGER, media_type INTEGER DEFAULT 1)");
        return true;
    }

    /** Adds a picture file to the gallery, as the media scanner would. */
    public static Uri add(android.content.Context context, File file, String album, long dateAdded) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        // The bucket id is the album name's hashCode as text, so pictures in the same album share
        // one bucket.
        values.put("bucket_id", String.valueOf(album.hashCode()));
        values.put("bucket_display_name", album);
        values.put("date_added", dateAdded);
        values.put("title", file.getName());
        // Inserts through the content resolver under the images URI, so the row takes the same
        // path as a row the app inserts.
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private String where(Uri uri, String selection) {
        // The images URI has three path segments (external, images, media); a fourth is an
        // appended ID, so a URI ending in 7 adds the condition _id=7.
        String id = uri.getPathSegments().size() > 3 ? "_id=" + ContentUris.parseId(uri) : null;
        String images = uri.getPath().contains("/images/") ? "media_type=1" : null;
        String where = selection;
        for (String part : new String[]{id, images}) {
            if (part != null) {
                where = where == null ? part : "(" + where + ") AND " + part;
            }
        }
        return where;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("files", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Copies the caller's values, so the row added here does not change the caller's
        // ContentValues.
        ContentValues row = new ContentValues(values);
        // A row inserted without a file path, as a camera app does, gets a file in the public
        // Pictures folder named by its title and a date_added of now in seconds.
        if (!row.containsKey("_data")) {
            File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            pictures.mkdirs();
            row.put("_data", new File(pictures, row.getAsString("title")).getAbsolutePath());
            row.put("date_added", System.currentTimeMillis() / 1000);
        }
        // The returned URI carries the new row ID, which the caller can hand to openFile to get
        // the file for writing.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, db.insert("files", null, row));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!c.moveToFirst()) {
                // No row for the URI means no file, reported as FileNotFoundException.
                throw new FileNotFoundException(uri.toString());
            }
            // The file is opened in the mode the caller asked for, so a write mode lets the camera
            // write the picture the row names.
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("files", values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("files", where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Every row is answered as JPEG, whatever the URI.
        return "image/jpeg";
    }
}
