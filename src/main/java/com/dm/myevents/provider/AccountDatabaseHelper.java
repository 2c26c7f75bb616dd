/*
 * Opens the SQLite file that holds one account_list table, where each row is an auto-numbered id
 * with an account name and type. SQLiteOpenHelper runs onCreate on the first open and onUpgrade
 * when the stored version is older than DATABASE_VERSION.
 */
package com.dm.myevents.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

final class AccountDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "contactreminder.db";

    /**
     * Raising this value makes the next open run onUpgrade, which drops the table and every stored
     * account with it.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TAG = AccountDatabaseHelper.class.getSimpleName();

    AccountDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.v(TAG, "Creating database...");
        db.execSQL("CREATE TABLE IF NOT EXISTS account_list(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "account_name TEXT, " +
                "account_type TEXT" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
        db.execSQL("DROP TABLE IF EXISTS account_list");
        onCreate(db);
    }
}
