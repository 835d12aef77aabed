/*
 * Answers media-store requests in tests with fixed results. query returns no cursor, getType
 * returns no type, and delete and update touch no rows. insert returns the given URI with a new id
 * appended.
 */
package com.music.bts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Test stand-in for the device's media store, as it answers an app that targets SDK 28: rows may
 * be inserted with their file path. It finds no row, and numbers the rows it inserts.
 */
public class MediaStoreStandIn extends ContentProvider {
    /**
     * Starts at 1 and rises by one per insert within one provider instance.
     */
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, nextId++);
    }

    @Override
    public String getType(Uri uri) {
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
