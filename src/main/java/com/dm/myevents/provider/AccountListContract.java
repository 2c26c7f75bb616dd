/*
 * Names the content URI of the stored account selection and offers one query that returns all its
 * rows with the name and type columns.
 */
package com.dm.myevents.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/** The stored account selection, served by {@link AccountListProvider}. */
public final class AccountListContract {
    public static final String AUTHORITY = "com.dm.myevents.provider.accountlist";

    private AccountListContract() {
    }

    public static final class Entry {
        /** The table of AccountDatabaseHelper; also the only path of the provider. */
        static final String TABLE_NAME = "account_list";

        /**
         * AUTHORITY followed by TABLE_NAME as the only path segment; AccountListProvider rejects
         * any other path.
         */
        public static final Uri CONTENT_URI =
                Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

        private Entry() {
        }
    }

    /** All stored accounts, with the columns AccountStore reads; null if the query failed. */
    public static Cursor queryAccounts(Context context) {
        // No selection and no sort order: every row, in the order the database returns them.
        return context.getContentResolver().query(Entry.CONTENT_URI,
                new String[]{"account_name", "account_type"}, null, null, null);
    }
}
