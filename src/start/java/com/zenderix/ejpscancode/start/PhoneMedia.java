package com.zenderix.ejpscancode.start;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's media store (authority "media") for runs and tests: MediaStore.Files rows for the pictures and videos
 * among FILES in their order, newest first as the callers ask (DATE_ADDED DESC), with the columns asked for (DATA,
 * DISPLAY_NAME, MIME_TYPE by the file's extension, DATE_ADDED in seconds); a run lists its screenshots, then -Dmedia's
 * folder.
 */
public class PhoneMedia extends ContentProvider {
    public static final List<File> FILES = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(columns);
        for (File file : FILES) {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            if (type == null || !type.startsWith("image/") && !type.startsWith("video/")) continue;
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                if (columns[i].equals(MediaStore.Files.FileColumns.DATA)) row[i] = file.getPath();
                if (columns[i].equals(MediaStore.Files.FileColumns.MIME_TYPE)) row[i] = type;
                if (columns[i].equals(MediaStore.MediaColumns.DISPLAY_NAME)) row[i] = file.getName();
                if (columns[i].equals(MediaStore.MediaColumns.DATE_ADDED)) row[i] = file.lastModified() / 1000;
            }
            cursor.addRow(row);
        }
        return cursor;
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
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
