/*
 * Reads and replaces the chosen accounts stored behind AccountListContract's content URI.
 * getAccounts builds one Account per cursor row from its name and type columns. saveAccounts
 * deletes every row and then bulk-inserts the given list, so the stored set ends up matching its
 * argument.
 */
package com.dm.myevents.provider;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class AccountStore {
    private static final String TAG = AccountStore.class.getSimpleName();

    public static List<Account> getAccounts(Context context) {
        List<Account> accountList = new ArrayList<>();
        Cursor cursor = AccountListContract.queryAccounts(context);
        try {
            final String COLUMN_NAME_ACCOUNT_NAME = "account_name";
            final String COLUMN_NAME_ACCOUNT_TYPE = "account_type";
            // A null cursor from the query gives an empty list instead of an exception.
            while (cursor != null && cursor.moveToNext()) {
                accountList.add(new Account(
                        cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_ACCOUNT_NAME)),
                        cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_ACCOUNT_TYPE))
                ));
            }
        } finally {
            // Closing in finally releases the cursor even when a column lookup throws.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return accountList;
    }

    public static void saveAccounts(Context context, List<Account> accountList) {
        final Uri contentUri = AccountListContract.Entry.CONTENT_URI;
        // Replace all stored accounts with the given selection
        context.getContentResolver().delete(contentUri, null, null);
        // An empty list gives an empty array, which leaves the table cleared.
        ContentValues[] cvs = new ContentValues[accountList.size()];
        int i = 0;
        for (Account account : accountList) {
            Log.d(TAG, "Select account: " + account);
            cvs[i] = new ContentValues();
            cvs[i].put("account_name", account.name);
            cvs[i++].put("account_type", account.type);
        }
        context.getContentResolver().bulkInsert(contentUri, cvs);
    }
}
