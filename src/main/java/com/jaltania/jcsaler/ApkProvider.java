/*
 * A read-only content provider that serves files by path. uriFor turns a file into a URI whose
 * path is the file's absolute path, and openFile reverses that by opening the URI's path. It
 * reports the package-archive MIME type for every URI and stores no rows, so the table methods
 * only return empty results.
 */
package com.jaltania.jcsaler;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Hands a downloaded APK to the package installer as a content:// URI: from Android 7 on, a file://
 * URI may not leave the app. The URI's path is the file's absolute path. The provider is not
 * exported, so other apps read only the URIs they are granted, and only for reading.
 */
public class ApkProvider extends ContentProvider {

    private static final String AUTHORITY = "com.jaltania.jcsaler.apk";

    /** The file's content:// URI, for an intent that grants FLAG_GRANT_READ_URI_PERMISSION. */
    public static Uri uriFor(File file) {
        // openFile reads getPath() back, so the path set here must be the file's absolute path for
        // the two to agree.
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY)
                .path(file.getAbsolutePath()).build();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The requested mode is ignored and the file is always opened read-only; a missing file
        // throws FileNotFoundException to the caller.
        return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "application/vnd.android.package-archive";
    }

    @Override
    public boolean onCreate() {
        // Returns true at once, since the provider keeps no state to load.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No rows exist, so query returns no cursor and the other table methods change nothing.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
