/*
 * Tests the birthday sync. setUp seeds contact events and launches StartActivity with permissions
 * granted. sync sends the request broadcast, runs the service the app started, and waits for
 * sync-done. The first sync writes birthdays into the app calendar and shows a snackbar. A later
 * sync rewrites birthdays from the current contacts, keeps the other events and shows no snackbar.
 * instances reads the calendar back as one string for exact comparison.
 */
package com.dm.myevents.service;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.Data;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dm.myevents.R;
import com.dm.myevents.TestHost;
import com.dm.myevents.app.StartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import util.OnboardingPrefs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BirthdaysIntentServiceTest {
    /**
     * Both the seeded dates and the expected instants are derived from this one value.
     */
    private final LocalDate today = LocalDate.now();
    private Application app;
    private ContentResolver cr;
    private ActivityController<StartActivity> controller;
    private StartActivity activity;

    @Before
    public void setUp() {
        app = TestHost.startGranted();
        cr = app.getContentResolver();
        OnboardingPrefs.markDone(app);
        // substring(4) drops the year from yyyy-MM-dd, so Ann gets 1990 with yesterday's month and
        // day.
        contact(1, "Ann", "1990" + today.minusDays(1).toString().substring(4), Event.TYPE_BIRTHDAY);
        // "-" followed by -MM-dd gives --MM-dd, the year-less birthday form; Bob's birthday is
        // today.
        contact(2, "Bob", "-" + today.toString().substring(4), Event.TYPE_BIRTHDAY);
        // An anniversary, not a birthday, so it must not reach the calendar.
        contact(3, "Cid", "2000-01-01", Event.TYPE_ANNIVERSARY);
        controller = Robolectric.buildActivity(StartActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause();
    }

    @Test
    public void syncRequestWritesBirthdaysAndShowsSnackbar() throws Exception {
        sync();
        // Bob starts today, and Ann's date has already passed this year, so she moves to next year
        // and her 1990 birth year is not used. Both begin at UTC midnight, in begin order, and Cid
        // is absent.
        assertEquals("Bob@" + utc(today) + " Ann@" + utc(today.minusDays(1).plusYears(1)) + " ",
                instances());
        TextView bar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(app.getString(R.string.birthday_calendar_create), bar.getText().toString());
    }

    @Test
    public void resyncReplacesBirthdaysOnlyAndKeepsOtherEvents() throws Exception {
        sync();
        ContentValues v = new ContentValues();
        // An event in the app calendar that the service did not write, one millisecond after
        // Bob's.
        v.put(Events.CALENDAR_ID, CalendarSyncService.getCalendarId(app));
        v.put(Events.TITLE, "Own");
        v.put(Events.DTSTART, utc(today) + 1);
        cr.insert(Events.CONTENT_URI, v);
        // Removing Ann's contact data must drop her birthday on the next sync.
        cr.delete(Data.CONTENT_URI, Data.CONTACT_ID + "=1", null);
        // Ten seconds of looper time let the first sync's snackbar go away before the resync is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(activity.findViewById(com.google.android.material.R.id.snackbar_text));
        sync();
        // Ann is gone, Bob is written again and Own is kept, so the resync replaces birthday rows
        // only.
        assertEquals("Bob@" + utc(today) + " Own@" + (utc(today) + 1) + " ", instances());
        assertNull(activity.findViewById(com.google.android.material.R.id.snackbar_text));
    }

    /**
     * Inserts one contact event row into the data table, with the date stored as given and type
     * choosing birthday or anniversary.
     */
    public static void contact(long id, String name, String date, int type) {
        ContentValues v = new ContentValues();
        v.put(Data.CONTACT_ID, id);
        v.put(Data.DISPLAY_NAME, name);
        v.put(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
        v.put(Event.START_DATE, date);
        v.put(Event.TYPE, type);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Data.CONTENT_URI, v);
    }

    private void sync() throws InterruptedException {
        // Counted down by the sync-done receiver below.
        CountDownLatch done = new CountDownLatch(1);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(app);
        lbm.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                done.countDown();
            }
        }, new IntentFilter("com.dm.myevents.service.action.SYNC_DONE"));
        // The app answers the request by starting the service. Robolectric only records started
        // services, so the test builds the service from that recorded intent and runs it itself.
        lbm.sendBroadcast(new Intent("com.dm.myevents.action.SYNC_REQUESTED"));
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(BirthdaysIntentService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        // Waits up to about ten seconds, 1000 tries of 10 ms, and drains the main looper each time
        // so the sync-done broadcast can be delivered.
        for (int i = 0; i < 1000 && !done.await(10, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if sync-done never arrived.
        assertEquals(0, done.getCount());
        // Runs whatever the sync-done handlers queued on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** "title@begin " of the app calendar's instances in order. */
    private String instances() {
        StringBuilder s = new StringBuilder();
        // The instances window runs from 0 to Long.MAX_VALUE and so covers every event; the rows
        // are limited to the app calendar and sorted by begin.
        try (Cursor c = cr.query(Instances.CONTENT_URI.buildUpon().appendPath("0")
                        .appendPath(String.valueOf(Long.MAX_VALUE)).build(),
                new String[]{Instances.TITLE, Instances.BEGIN},
                Instances.CALENDAR_ID + "=?",
                new String[]{"" + CalendarSyncService.getCalendarId(app)}, Instances.BEGIN)) {
            while (c.moveToNext()) s.append(c.getString(0) + "@" + c.getLong(1) + " ");
        }
        return s.toString();
    }

    private static long utc(LocalDate d) {
        // Midnight UTC of the day in epoch milliseconds, where the expected birthday instances
        // begin.
        return d.atStartOfDay(ZoneOffset.UTC).toEpochSecond() * 1000;
    }
}
