/*
 * Plain stand-in for the system's media provider (authority "media"), a part of the device that
 * the host, Robolectric, lacks. MediaStore.scanFile asks it, through call("scan_file"), for a
 * content Uri of a file, as SDK 35 does for a camera's file:// EXTRA_OUTPUT; the Uri opens onto
 * that same file, so the camera writes its picture where the app looks for it.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MediaProvider extends ContentProvider {
    private final List<String> paths = new ArrayList<String>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return null;
        }
        if (!paths.contains(arg)) {
            paths.add(arg);
        }
        Bundle out = new Bundle();
        // Ids are list positions plus one and last only as long as this provider, where the system
        // provider uses database row ids.
        out.putParcelable(Intent.EXTRA_STREAM, MediaStore.Files.getContentUri("external", paths.indexOf(arg) + 1));
        return out;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int id = (int) ContentUris.parseId(uri);
        if (id < 1 || id > paths.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(paths.get(id - 1)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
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
