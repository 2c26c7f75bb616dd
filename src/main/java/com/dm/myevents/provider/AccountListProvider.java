/*
 * Exposes the account_list table through a content provider that accepts exactly one URI. Every
 * operation first maps the URI to the table with table(), which throws for any other URI, and then
 * runs against the helper's database. The selection is replaced by a delete followed by one
 * bulkInsert, and updates are refused.
 */
package com.dm.myevents.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/** Serves {@link AccountListContract} from the account_list table of AccountDatabaseHelper. */
public final class AccountListProvider extends ContentProvider {
    private AccountDatabaseHelper helper;

    @Override
    public boolean onCreate() {
        // Only builds the helper; returning true tells the system the provider loaded.
        helper = new AccountDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return helper.getReadableDatabase()
                .query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** No caller asks for a MIME type. */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure instead of throwing, and that becomes a null
        // URI.
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    /** One transaction, so a selection is stored whole or not at all. */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String table = table(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentValues row : values) {
                // insertOrThrow throws on a failed row. The transaction then ends without being
                // marked successful, so the earlier rows of this call roll back and the exception
                // reaches the caller. An empty array writes nothing and returns 0.
                db.insertOrThrow(table, null, row);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return values.length;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row; the result is the number of rows removed.
        return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    /** The selection is only ever replaced (delete, then bulkInsert), never updated. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update is not supported");
    }

    private static String table(Uri uri) {
        // Compares the whole URI, so CONTENT_URI with an id appended, like the one insert returns,
        // is rejected as unknown.
        if (!AccountListContract.Entry.CONTENT_URI.equals(uri)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return AccountListContract.Entry.TABLE_NAME;
    }
}
