/*
 * Stand-in for the system's documents provider, which holds the documents that the save screen
 * creates. Each document is a file in one folder, named by its URI's last path segment.
 */
package com.renvavex.files.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

public class DocumentsProviderStandIn extends ContentProvider {

    public static final String AUTHORITY = "com.renvavex.files.stubs.documents";

    File folder;

    File document(Uri uri) {
        return new File(folder, uri.getLastPathSegment());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(document(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor names = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
        File document = document(uri);
        if (document.exists()) names.addRow(new Object[] { document.getName() });
        return names;
    }

    /** DocumentsContract.deleteDocument sends "android:deleteDocument" with the URI under "uri". */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Deletes without any permission check and returns null, whereas a real documents provider
        // checks the caller's access first.
        if ("android:deleteDocument".equals(method)) document(extras.getParcelable("uri", Uri.class)).delete();
        return null;
    }

    @Override
    public String getType(Uri uri) {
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
