/*
 * Serves one cached update APK, updates/augentor-dev.apk in the cache folder, as read-only content
 * that other apps open by URI. Every entry point resolves the URI through file(), which accepts
 * only one exact URI and an existing file; getType and query turn that failure into null, while
 * openFile lets FileNotFoundException reach the caller. Insert, delete and update are refused.
 */
package com.jaldaria.demo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

public final class UpdateProvider extends ContentProvider {
    @Override public final boolean onCreate() { return true; }
    @Override public final String getType(Uri uri) { try { file(uri); return "application/vnd.android.package-archive"; } catch(Exception error){ return null; } }
    @Override public final Cursor query(Uri uri,String[] projection,String selection,String[] arguments,String sort) {
        // Without a projection the cursor offers display name and size; requested columns other
        // than these two get null.
        try { File file=file(uri); if(projection==null) projection=new String[]{OpenableColumns.DISPLAY_NAME,OpenableColumns.SIZE}; MatrixCursor cursor=new MatrixCursor(projection); Object[] values=new Object[projection.length];
            // Size is read from the file on each query, so a replaced APK reports its new length.
            for(int index=0; index<projection.length; index++) values[index]=OpenableColumns.DISPLAY_NAME.equals(projection[index])?"augentor-dev.apk":OpenableColumns.SIZE.equals(projection[index])?Long.valueOf(file.length()):null;
            cursor.addRow(values); return cursor; } catch(Exception error){ return null; }
    }
    @Override public final ParcelFileDescriptor openFile(Uri uri,String mode) throws FileNotFoundException {
        // Any mode other than "r", such as "rw", is refused.
        if(!"r".equals(mode)) throw new FileNotFoundException(); return ParcelFileDescriptor.open(file(uri),ParcelFileDescriptor.MODE_READ_ONLY);
    }
    @Override public final Uri insert(Uri uri,ContentValues values) { throw new UnsupportedOperationException(); }
    @Override public final int delete(Uri uri,String selection,String[] arguments) { throw new UnsupportedOperationException(); }
    @Override public final int update(Uri uri,ContentValues values,String selection,String[] arguments) { throw new UnsupportedOperationException(); }
    // Only the single cached update APK is served.
    public final File file(Uri uri) throws FileNotFoundException {
        // The URI must match character for character, so a trailing slash or query string is
        // rejected.
        String expected="content://"+getContext().getPackageName()+".updates/augentor-dev.apk";
        if(!uri.toString().equals(expected)) throw new FileNotFoundException(); File file=new File(getContext().getCacheDir(),"updates/augentor-dev.apk"); if(!file.isFile()) throw new FileNotFoundException(); return file;
    }
}
