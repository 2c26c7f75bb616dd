/*
 * Turns the contacts' birthday entries into all-day events in the app's own calendar. A call to
 * startSync queues a request. The worker makes sure the app account exists, then finds or creates
 * the calendar and tells the caller's handler when it had to create it. It then deletes the events
 * it wrote before, inserts one event for each contact birthday whose date it can parse, and ends
 * with a local SYNC_DONE broadcast. All calendar writes go through sync-adapter URIs for the app
 * account.
 */
package com.dm.myevents.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dm.myevents.R;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import util.AccountCreator;

/**
 * Writes the contacts' birthdays into the app's calendar, one all-day event per birthday at its
 * next occurrence. Runs on IntentService's worker thread, so provider work stays off the main
 * thread.
 */
public final class BirthdaysIntentService extends IntentService {

    private static final String TAG = BirthdaysIntentService.class.getSimpleName();

    /**
     * Key of the Messenger that carries the caller's Handler into the service, so the worker
     * thread can post to it.
     */
    private static final String EXTRA_MESSENGER = "com.dm.myevents.extra.MESSENGER";

    /** Birthday with a year ("yyyy-MM-dd") or without one ("--MM-dd"). */
    private static final Pattern DATE = Pattern.compile("(?:\\d{4}|-)-(\\d{2})-(\\d{2})");

    public BirthdaysIntentService() {
        super("BirthdaysIntentService");
    }

    /**
     * Starts a sync; the handler gets what == 1 when the calendar had to be created.
     */
    public static void startSync(Context context, Handler handler) {
        // The Messenger delivers to the Handler's own thread, so the caller receives the message
        // there and not on the worker thread.
        context.startService(new Intent(context, BirthdaysIntentService.class)
                .putExtra(EXTRA_MESSENGER, new Messenger(handler)));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Null after a restart of the process; there is no handler to answer then.
        if (intent == null) return;

        // Returns null when the account exists already, which is fine here.
        AccountCreator.createAccount(this, null);

        // A negative id means the calendar is missing; only here is it created, and only here does
        // the handler hear about it.
        long calendarId = CalendarSyncService.getCalendarId(this);
        if (calendarId < 0) {
            calendarId = createCalendar();
            final Messenger messenger = intent.getParcelableExtra(EXTRA_MESSENGER);
            if (messenger != null) {
                try {
                    messenger.send(Message.obtain(null, 1));
                } catch (RemoteException e) {
                    // The activity is gone; the snackbar has nowhere to go.
                    Log.w(TAG, "Handler unreachable", e);
                }
            }
        }

        final ContentResolver resolver = getContentResolver();
        final Uri eventsUri = asSyncAdapter(CalendarContract.Events.CONTENT_URI);
        // Deleting before inserting makes a second sync rewrite the same birthdays instead of
        // adding copies.
        final String calendarArg = String.valueOf(calendarId);
        // Only the rows this service wrote carry sync_data1; the user's own events stay.
        resolver.delete(eventsUri, CalendarContract.Events.CALENDAR_ID + "=? AND "
                + CalendarContract.Events.SYNC_DATA1 + " NOT NULL", new String[]{calendarArg});

        // MIMETYPE selects contact event rows and TYPE keeps only birthdays; column 2 holds the
        // date string as the contact stores it.
        try (Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.CONTACT_ID,
                        ContactsContract.Data.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Event.START_DATE},
                ContactsContract.Data.MIMETYPE + "=? AND "
                        + ContactsContract.CommonDataKinds.Event.TYPE + "=?",
                new String[]{ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
                        String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)},
                null)) {
            while (cursor != null && cursor.moveToNext()) {
                final String date = cursor.getString(2);
                final Matcher matcher = date == null ? null : DATE.matcher(date);
                // Missing or unparseable dates are skipped. For example, "1990-05-14" and
                // "--05-14" both give month 5 and day 14, while "14.05.1990" does not match.
                if (matcher == null || !matcher.matches()) continue;

                final long start = nextOccurrence(Integer.parseInt(matcher.group(1)),
                        Integer.parseInt(matcher.group(2)));
                final ContentValues values = new ContentValues();
                values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
                values.put(CalendarContract.Events.TITLE, cursor.getString(1));
                values.put(CalendarContract.Events.DTSTART, start);
                // Each all-day event spans one day: 24 × 60 × 60 × 1000 = 86 400 000 ms after the
                // start.
                values.put(CalendarContract.Events.DTEND, start + 24L * 60 * 60 * 1000);
                values.put(CalendarContract.Events.ALL_DAY, 1);
                // The calendar provider wants all-day events at UTC midnight.
                values.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
                // Column 0 is the contact id. It marks the row as written by this service, which
                // the delete above relies on and BirthdayAdapter's PROJECTION reads back.
                values.put(CalendarContract.Events.SYNC_DATA1, cursor.getLong(0));
                resolver.insert(eventsUri, values);
            }
        }

        // Sent after every handled request, including when no birthday was written.
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(new Intent("com.dm.myevents.service.action.SYNC_DONE"));
    }

    /** Creates the app account's calendar and returns its id. */
    private long createCalendar() {
        final ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, getString(R.string.account_name));
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, getString(R.string.account_type));
        values.put(CalendarContract.Calendars.NAME, getString(R.string.app_name));
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, getString(R.string.app_name));
        values.put(CalendarContract.Calendars.CALENDAR_COLOR,
                ContextCompat.getColor(this, R.color.primary));
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
                CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        final Uri uri = getContentResolver().insert(
                asSyncAdapter(CalendarContract.Calendars.CONTENT_URI), values);
        // parseId reads the new row's id from the end of the returned URI; when the insert failed,
        // the URI is null and the result is -1.
        return uri == null ? -1 : ContentUris.parseId(uri);
    }

    /** Only a sync adapter of the account may create calendars and write sync columns. */
    private Uri asSyncAdapter(Uri uri) {
        // The account name and type must match the calendar's own, so that the provider treats
        // these writes as coming from that account's sync adapter.
        return uri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME,
                        getString(R.string.account_name))
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE,
                        getString(R.string.account_type))
                .build();
    }

    /**
     * UTC midnight of the next month/day on or after today's local date; today counts as next.
     */
    private static long nextOccurrence(int month, int day) {
        final Calendar today = Calendar.getInstance();
        final Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() drops the time of day, so the comparison below is between two UTC midnights.
        utc.clear();
        utc.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH));
        final long todayUtc = utc.getTimeInMillis();
        // Calendar is lenient by default, so a 02-29 birthday in a year without that day rolls
        // over to March 1.
        utc.set(today.get(Calendar.YEAR), month - 1, day);
        // For example, a 05-14 birthday checked on 06-10 has already passed and moves to 05-14 of
        // next year; checked on 05-14, it stays in this year.
        if (utc.getTimeInMillis() < todayUtc) {
            utc.clear();
            utc.set(today.get(Calendar.YEAR) + 1, month - 1, day);
        }
        return utc.getTimeInMillis();
    }
}
