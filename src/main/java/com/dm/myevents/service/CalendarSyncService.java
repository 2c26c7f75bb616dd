/*
 * Looks up the id of the calendar whose account name and type match the app account's, both read
 * from string resources; BirthdaysIntentService uses the result to decide whether to create the
 * calendar.
 */
package com.dm.myevents.service;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;

import com.dm.myevents.R;

/**
 * Finds the app's own calendar, the one owned by the app account.
 */
public final class CalendarSyncService {

    /**
     * Returns the _id of the app account's calendar, or -1 when it does not exist (yet).
     */
    public static long getCalendarId(Context context) {
        final String[] selectionArgs = {context.getString(R.string.account_name),
                context.getString(R.string.account_type)};
        // With no sort order, the first matching row wins if more than one calendar matches.
        // try-with-resources closes the cursor and skips a null one.
        try (Cursor cursor = context.getContentResolver().query(
                CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.ACCOUNT_NAME + "=? AND "
                        + CalendarContract.Calendars.ACCOUNT_TYPE + "=?",
                selectionArgs, null)) {
            // A null cursor means no calendar provider answered.
            if (cursor != null && cursor.moveToFirst()) return cursor.getLong(0);
        }
        // Also -1 when the cursor is empty, so callers test for a negative id.
        return -1;
    }
}
