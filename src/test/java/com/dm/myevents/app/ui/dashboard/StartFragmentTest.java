/*
 * Tests the dashboard fragment inside StartActivity, using the calendar fixture, broadcast helper
 * and row helpers from ListFragmentsTest. The first test starts without permissions. Both lists
 * stay without adapters until the permissions are granted and a sync-done broadcast reloads them,
 * and each section's empty view then follows the data. The second test checks the loaded rows, a
 * reload after a new event, and that a refresh broadcast puts in a new fragment that still
 * reloads.
 */
package com.dm.myevents.app.ui.dashboard;

import android.app.Application;
import android.provider.CalendarContract.Events;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dm.myevents.R;
import com.dm.myevents.TestHost;
import com.dm.myevents.app.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.dm.myevents.app.ui.home.ListFragmentsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartFragmentTest {
    private StartActivity a;

    /**
     * Looks the fragment up on every call because a refresh replaces it; it is the first child of
     * the navigation host.
     */
    private StartFragment current() {
        return (StartFragment) a.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_content_start)
                .getChildFragmentManager().getFragments().get(0);
    }

    private <T extends View> T view(int id) {
        return current().requireView().findViewById(id);
    }

    @Test
    public void withoutPermissionsRequestsThemThenEmptySectionsShowTheirText() {
        a = start(false);
        // All four permissions are requested when none is held at start.
        assertEquals(4, shadowOf(a).getLastRequestedPermission().requestedPermissions.length);
        assertNull(((RecyclerView) view(R.id.event_recycler_birth)).getAdapter());
        assertNull(((RecyclerView) view(R.id.event_recycler_view)).getAdapter());

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(TestHost.PERMISSIONS);
        // Deletes every event without a contact in sync_data1, so only birthdays remain and only
        // the events section shows its empty text.
        app.getContentResolver().delete(Events.CONTENT_URI, "sync_data1 ISNULL", null);
        send(SYNC_DONE);
        assertEquals(View.GONE, view(R.id.empty_birthday_view).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.empty_event_view).getVisibility());
        // With no events left at all, the birthday section shows its empty text too.
        app.getContentResolver().delete(Events.CONTENT_URI, null, null);
        send(SYNC_DONE);
        assertEquals(View.VISIBLE, view(R.id.empty_birthday_view).getVisibility());
        // One birthday and one plain event hide both empty views again.
        add("Ann", 2, 10, 1L);
        add("Meet", 1, 10, null);
        send(SYNC_DONE);
        assertEquals(View.GONE, view(R.id.empty_birthday_view).getVisibility());
        assertEquals(View.GONE, view(R.id.empty_event_view).getVisibility());
    }

    @Test
    public void syncDoneReloadsAndRefreshLeavesFreshWorkingFragment() {
        a = start(true);
        // Cid and Trip, on days 5 and 3, do not appear on the dashboard lists.
        assertEquals("Ann,Bob,", titles(view(R.id.event_recycler_birth)));
        assertEquals("Meet,", titles(view(R.id.event_recycler_view)));
        add("Late", 1, 11, null);
        send(SYNC_DONE);
        // Late, on day 1 at 11:00, sorts after Meet, on day 1 at 10:00.
        assertEquals("Meet,Late,", titles(view(R.id.event_recycler_view)));
        StartFragment old = current();
        send("TAG_REFRESH");
        // The refresh broadcast leaves a different fragment instance in the host.
        assertNotSame(old, current());
        send(SYNC_DONE);
        // The replacement fragment still reloads on sync-done and shows the same rows.
        assertEquals("Meet,Late,", titles(view(R.id.event_recycler_view)));
    }
}
