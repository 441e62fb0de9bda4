/*
 * Content provider that only serves files. openFile opens, read-only, a file named by the URI path
 * inside the app's internal files directory. Each query and change method does nothing and returns
 * null or 0.
 */
package com.britelio.ldma.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CustomContentProvider extends ContentProvider{
    @Override
    public boolean onCreate() {
        return false;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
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

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {

        // Both paths are made canonical before the prefix test, so ".." segments and symbolic
        // links are resolved first. The trailing separator on the base keeps a sibling directory,
        // whose name merely starts with the same letters, from matching.
        File file = new File(uri.getPath());
        try {
            String basePath = getContext().getFilesDir().getCanonicalPath() + File.separator;
            if(!file.getCanonicalPath().startsWith(basePath)) {
                throw new IllegalArgumentException();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new FileNotFoundException();
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
