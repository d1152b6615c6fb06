package com.cylenex.autosync.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import app.core.UpgradeStatusCursor;

/**
 * Tells another app this install's upgrade status: a query of
 * content://com.cylenex.drivesync.upgradestatus/1000 gets one row with the column
 * upgrade_status; any other code gets no rows.
 */
public final class UpgradeStatusProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        // Nothing to set up; a cursor is built for each query.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only the last path segment is read, e.g. "1000" from .../1000; projection, selection,
        // arguments and sort order are ignored.
        return new UpgradeStatusCursor(uri.getLastPathSegment());
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Read-only: every write throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
