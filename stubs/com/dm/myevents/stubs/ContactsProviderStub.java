/*
 * Stand-in for the device's contacts provider (authority com.android.contacts), which the host,
 * Robolectric, lacks. Only ContactsContract.Data rows, kept in an in-memory SQLite database.
 * Registered by the start and the tests with Robolectric.setupContentProvider, never by the app's
 * manifest.
 */
package com.dm.myevents.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public final class ContactsProviderStub extends ContentProvider {

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // A null name keeps the database in memory: each provider instance starts empty.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // data1 is an event's start date, data2 its type (3 = birthday), as in Event.
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " contact_id INTEGER, display_name TEXT, mimetype TEXT,"
                        + " data1 TEXT, data2 TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        checkUri(uri);
        return helper.getReadableDatabase().query("data", projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        checkUri(uri);
        final long id = helper.getWritableDatabase().insert("data", null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        checkUri(uri);
        return helper.getWritableDatabase().update("data", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        checkUri(uri);
        return helper.getWritableDatabase().delete("data", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, whereas the device's contacts provider gives a MIME type for the data
        // URI.
        return null;
    }

    /** Only ContactsContract.Data.CONTENT_URI is served. */
    private static void checkUri(Uri uri) {
        // Any path but /data throws here, whereas the device's provider also serves contacts, raw
        // contacts and other tables.
        if (!"/data".equals(uri.getPath())) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }
}
