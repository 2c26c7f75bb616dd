/*
 * Stand-in for the device's calendar provider (authority com.android.calendar), which the host,
 * Robolectric, lacks. Calendars and Events live in an in-memory SQLite database; Instances are
 * read from Events (one instance per event, no recurrences). Registered by the start and the
 * tests with Robolectric.setupContentProvider, never by the app's manifest.
 */
package com.dm.myevents.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public final class CalendarProviderStub extends ContentProvider {

    private static final int CALENDARS = 1;
    private static final int EVENTS = 2;
    private static final int EVENT_ID = 3;
    private static final int INSTANCES = 4;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("com.android.calendar", "calendars", CALENDARS);
        MATCHER.addURI("com.android.calendar", "events", EVENTS);
        MATCHER.addURI("com.android.calendar", "events/#", EVENT_ID);
        MATCHER.addURI("com.android.calendar", "instances/when/#/#", INSTANCES);
    }

    /** Instances in the window [begin, end] of the two parameters, as the real view names them. */
    private static final String INSTANCES_TABLE = "(SELECT _id, _id AS event_id,"
            + " dtstart AS begin, dtend AS end, calendar_id, title, description, eventLocation,"
            + " dtstart, dtend, allDay, eventTimezone, sync_data1, deleted"
            + " FROM events WHERE deleted = 0 AND dtstart BETWEEN ? AND ?)";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // A null name keeps the database in memory: each provider instance starts empty.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " account_name TEXT, account_type TEXT, name TEXT,"
                        + " calendar_displayName TEXT, calendar_color INTEGER,"
                        + " calendar_access_level INTEGER, visible INTEGER DEFAULT 1,"
                        + " sync_events INTEGER DEFAULT 0, ownerAccount TEXT)");
                db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " calendar_id INTEGER NOT NULL, title TEXT, description TEXT,"
                        + " eventLocation TEXT, dtstart INTEGER, dtend INTEGER,"
                        + " allDay INTEGER DEFAULT 0, eventTimezone TEXT, sync_data1 TEXT,"
                        + " deleted INTEGER DEFAULT 0)");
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
        final SQLiteDatabase db = helper.getReadableDatabase();
        if (MATCHER.match(uri) == INSTANCES) {
            final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables(INSTANCES_TABLE);
            final String sql = builder.buildQuery(projection, selection, null, null, sortOrder,
                    null);
            // The window's two values go first: they bind the ?s of INSTANCES_TABLE.
            final int extra = selectionArgs == null ? 0 : selectionArgs.length;
            final String[] args = new String[2 + extra];
            args[0] = uri.getPathSegments().get(2);
            args[1] = uri.getPathSegments().get(3);
            if (extra > 0) System.arraycopy(selectionArgs, 0, args, 2, extra);
            return db.rawQuery(sql, args);
        }
        final Where where = where(uri, selection, selectionArgs);
        return db.query(where.table, projection, where.selection, where.args, null, null,
                sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final String table = where(uri, null, null).table;
        // Values are stored as given; Android's provider rejects an event without a start time or
        // time zone.
        final long id = helper.getWritableDatabase().insert(table, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(),
                id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final Where where = where(uri, selection, selectionArgs);
        return helper.getWritableDatabase().update(where.table, values, where.selection,
                where.args);
    }

    /** Deletes at once, as the real provider does for a sync adapter. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final Where where = where(uri, selection, selectionArgs);
        // Every caller gets this immediate delete, while Android's provider only sets deleted to 1
        // when the caller is not a sync adapter.
        return helper.getWritableDatabase().delete(where.table, where.selection, where.args);
    }

    @Override
    public String getType(Uri uri) {
        // Always null in this stub, while Android's calendar provider returns MIME types for its
        // event and calendar URIs.
        return null;
    }

    /** Table and selection for a calendars or events URI; an /events/# id narrows the selection. */
    private static Where where(Uri uri, String selection, String[] selectionArgs) {
        switch (MATCHER.match(uri)) {
            case CALENDARS:
                return new Where("calendars", selection, selectionArgs);
            case EVENTS:
                return new Where("events", selection, selectionArgs);
            case EVENT_ID:
                final int extra = selectionArgs == null ? 0 : selectionArgs.length;
                final String[] args = new String[extra + 1];
                args[0] = uri.getLastPathSegment();
                if (extra > 0) System.arraycopy(selectionArgs, 0, args, 1, extra);
                return new Where("events", selection == null ? "_id=?"
                        : "_id=? AND (" + selection + ")", args);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static final class Where {
        final String table;
        final String selection;
        final String[] args;

        Where(String table, String selection, String[] args) {
            this.table = table;
            this.selection = selection;
            this.args = args;
        }
    }
}
