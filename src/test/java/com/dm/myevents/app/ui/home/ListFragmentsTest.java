/*
 * Provides the calendar fixture and helpers shared with the dashboard tests, and tests the
 * birthday and event list screens. start creates the app account and a calendar for it. It fills
 * the calendar with events whose sync_data1 holds a contact id for birthdays, or null for plain
 * events, then launches StartActivity. add, send and titles then change the data, broadcast
 * reloads and read the rows back. add uses the calendar id that start sets, so start must run
 * first in every test.
 */
package com.dm.myevents.app.ui.home;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.dm.myevents.R;
import com.dm.myevents.TestHost;
import com.dm.myevents.app.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.ZoneId;

import util.AccountCreator;
import util.OnboardingPrefs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListFragmentsTest {
    /**
     * Action of the local broadcast that makes the lists reload.
     */
    public static final String SYNC_DONE = "com.dm.myevents.service.action.SYNC_DONE";
    /**
     * Ids of the fixture calendar and of Cid's event; each call to start sets them again.
     */
    private static long cal, cid;

    /** App calendar: birthdays Cid (day 5), Ann and Bob (day 2), events Meet (day 1), Trip (day 3). */
    public static StartActivity start(boolean granted) {
        Application app = granted ? TestHost.startGranted() : TestHost.start();
        AccountCreator.createAccount(app, null);
        ContentValues v = new ContentValues();
        // The calendar gets the same account name and type as the account created just above.
        v.put(Calendars.ACCOUNT_NAME, app.getString(R.string.account_name));
        v.put(Calendars.ACCOUNT_TYPE, app.getString(R.string.account_type));
        // The insert returns a URI that ends in the new row's id, which parseId reads.
        cal = ContentUris.parseId(app.getContentResolver().insert(Calendars.CONTENT_URI, v));
        // Cid's event id is kept so a test can check that its row opens that event.
        cid = add("Cid", 5, 10, 3L);
        add("Meet", 1, 10, null);
        add("Ann", 2, 10, 1L);
        add("Bob", 2, 12, 2L);
        add("Trip", 3, 10, null);
        OnboardingPrefs.markDone(app);
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /**
     * Inserts an event into the fixture calendar at hour:00 local time, day days from today, and
     * returns its row id. For example, day 2 and hour 10 give the epoch milliseconds of 10:00 two
     * days ahead in the system zone. contact goes into sync_data1, and null marks a plain event.
     */
    public static long add(String title, int day, int hour, Long contact) {
        ContentValues v = new ContentValues();
        v.put(Events.CALENDAR_ID, cal);
        v.put(Events.TITLE, title);
        v.put(Events.DTSTART, LocalDate.now().plusDays(day).atTime(hour, 0)
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        // A null Long is stored as SQL NULL, which the dashboard test matches with sync_data1
        // ISNULL.
        v.put(Events.SYNC_DATA1, contact);
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Events.CONTENT_URI, v));
    }

    public static void send(String action) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent(action));
        // Draining the main looper lets the receivers finish reloading before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The adapter's rows bound as the recycler would (its layout may be 0-sized here). */
    public static String titles(RecyclerView r) {
        StringBuilder s = new StringBuilder();
        // Each row is created and bound through the adapter, so the result does not depend on what
        // the recycler laid out.
        for (int i = 0; i < r.getAdapter().getItemCount(); i++) {
            s.append(((TextView) row(r, i).findViewById(R.id.title)).getText()).append(',');
        }
        return s.toString();
    }

    private static android.view.View row(RecyclerView r, int i) {
        // A fresh holder of view type 0 is bound to position i, so a click on its itemView runs
        // the adapter's handling for that row.
        RecyclerView.ViewHolder h = r.getAdapter().createViewHolder(r, 0);
        r.getAdapter().bindViewHolder(h, i);
        return h.itemView;
    }

    /** The list, loaded by the result of its own permission request. */
    private static RecyclerView list(int destination) {
        StartActivity a = start(true);
        // Denying first makes the list ask for permissions when it opens instead of loading at
        // once.
        shadowOf(a.getApplication()).denyPermissions(TestHost.PERMISSIONS);
        Navigation.findNavController(a, R.id.nav_host_fragment_content_start).navigate(destination);
        shadowOf(Looper.getMainLooper()).idle();
        // Granted before the result arrives, so the load it triggers can read the calendar.
        shadowOf(a.getApplication()).grantPermissions(TestHost.PERMISSIONS);
        var p = shadowOf(a).getLastRequestedPermission();
        // new int[4] holds four zeros, and 0 is PERMISSION_GRANTED, so all four requested
        // permissions count as granted.
        a.onRequestPermissionsResult(p.requestCode, p.requestedPermissions, new int[4]);
        return a.findViewById(R.id.recycler_view);
    }

    @Test
    public void birthdaysInDateOrderReloadOnSyncDoneAndRowOpensItsEvent() {
        RecyclerView r = list(R.id.nav_birthday);
        // Birthdays sorted by start: Ann (day 2, 10:00) and Bob (day 2, 12:00) come before Cid
        // (day 5); events without a contact are left out.
        assertEquals("Ann,Bob,Cid,", titles(r));
        Object old = r.getAdapter();
        add("Dan", 6, 10, 4L);
        send(SYNC_DONE);
        assertEquals("Ann,Bob,Cid,Dan,", titles(r));
        // The reload must close the cursor held by the previous adapter.
        assertTrue(ReflectionHelpers.<Cursor>getField(old, "cursor").isClosed());
        long[] opened = {-1};
        LocalBroadcastManager.getInstance(r.getContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                // The default -2 tells a missing extra apart from the starting value -1.
                opened[0] = i.getLongExtra("com.dm.myevents.extra.EVENT_ID", -2);
            }
        }, new IntentFilter("com.dm.myevents.action.OPEN_EVENT"));
        // Row 2 is Cid, whose event id start recorded.
        row(r, 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(cid, opened[0]);
    }

    @Test
    public void eventsInDateOrderReloadOnSyncDone() {
        RecyclerView r = list(R.id.nav_events);
        // Only events without a contact, in date order: Meet on day 1, then Trip on day 3.
        assertEquals("Meet,Trip,", titles(r));
        add("Zed", 4, 10, null);
        send(SYNC_DONE);
        assertEquals("Meet,Trip,Zed,", titles(r));
    }
}
