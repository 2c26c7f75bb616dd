/*
 * Runs the first-start flow end to end: an account and a birthday contact are created, onboarding
 * is skipped once, the main screen then relaunches onboarding, and onboarding is walked page by
 * page to Done. After the main screen returns and gets its permission result, the test runs the
 * sync service it started and checks the birthday list and the stored account. A further start
 * must then launch neither onboarding nor another sync. The helpers poll the main looper because
 * loaders finish on other threads.
 */
package com.dm.myevents.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dm.myevents.R;
import com.dm.myevents.TestHost;
import com.dm.myevents.provider.AccountStore;
import com.dm.myevents.service.BirthdaysIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.LocalDate;

import util.AccountCreator;

import static com.dm.myevents.app.ui.home.ListFragmentsTest.titles;
import static com.dm.myevents.service.BirthdaysIntentServiceTest.contact;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnBoardingActivityTest {
    private static final int[] INDICATORS = {R.id.indicator_one, R.id.indicator_two,
            R.id.indicator_three, R.id.indicator_four};

    /**
     * The short sleep gives background threads time to post their results before the looper runs
     * everything queued.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the main screen; waits for the dashboard's account loader. */
    private static ActivityController<StartActivity> start() throws InterruptedException {
        // Goes through the nav host to its first child fragment, whose loader manager owns the
        // dashboard's loaders.
        ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class).setup();
        Fragment f = c.get().getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_content_start).getChildFragmentManager()
                .getFragments().get(0);
        // Polls up to 500 rounds of at least 10 ms, about five seconds, and returns even if
        // loaders still run; later assertions then report the problem.
        for (int i = 0; i < 500 && LoaderManager.getInstance(f).hasRunningLoaders(); i++) idle();
        return c;
    }

    @Test
    public void firstStartSkipThenDoneSyncsBirthdaysOnce() throws Exception {
        Application app = TestHost.start();
        AccountCreator.createAccount(app, null);
        // substring(4) drops the year from the ISO date and 1990 takes its place, so the birthday
        // falls four days ahead whatever today is.
        contact(1, "Mila", "1990" + LocalDate.now().plusDays(4).toString().substring(4),
                Event.TYPE_BIRTHDAY);

        OnBoardingActivity skipped = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        skipped.findViewById(R.id.skip).performClick();
        assertTrue(skipped.isFinishing());
        // Skip leaves onboarding pending for the next start.
        ActivityController<StartActivity> main = start();
        assertEquals(OnBoardingActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The permission request the main screen made at start is kept so that its result can be
        // delivered by hand after onboarding.
        ShadowActivity.PermissionsRequest request = shadowOf(main.get()).getLastRequestedPermission();
        // Stopped with saved state, as when another activity covers it, so it can be restarted
        // later in the test.
        main.pause().saveInstanceState(new Bundle()).stop();

        // A one-element array lets the anonymous receiver increment a counter that the test reads.
        int[] received = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0]++;
            }
        }, new IntentFilter("TAG_REFRESH"));
        OnBoardingActivity activity = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        // Page 0 shows at launch and each later page is reached with Next; only the current page's
        // indicator has the selected drawable.
        for (int page = 0; page < 4; page++) {
            if (page > 0) {
                activity.findViewById(R.id.next).performClick();
            }
            assertEquals(page, pager.getCurrentItem());
            for (int i = 0; i < 4; i++) {
                ImageView indicator = activity.findViewById(INDICATORS[i]);
                assertEquals(i == page ? R.drawable.indicator_selected : R.drawable.indicator_unselected,
                        shadowOf(indicator.getBackground()).getCreatedFromResId());
            }
            // Only the last page, index 3, has asked for permissions.
            assertEquals(page == 3, shadowOf(activity).getLastRequestedPermission() != null);
        }
        // Granted only after the last page requested them, as a user accepting the dialog would.
        shadowOf(app).grantPermissions(TestHost.PERMISSIONS);
        // On the last page Next is hidden, and Done is used instead.
        assertEquals(View.GONE, activity.findViewById(R.id.next).getVisibility());
        activity.findViewById(R.id.done).performClick();
        idle();
        assertTrue(activity.isFinishing());
        // Done sends exactly one TAG_REFRESH broadcast; a second send would fail this count.
        assertEquals(1, received[0]);

        // Brings the stopped main screen back to the foreground before its pending request gets an
        // answer.
        main.restart().start().resume();
        // new int[4] is four zeros, which is PERMISSION_GRANTED, one for each requested
        // permission.
        main.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[4]);
        Intent sync = null;
        // Waits up to 500 rounds for the main screen to start the sync service; Robolectric only
        // records the intent, so the service is then built and run by hand.
        for (int i = 0; i < 500 && (sync = shadowOf(app).getNextStartedService()) == null; i++) idle();
        assertNotNull(sync);
        Robolectric.buildService(BirthdaysIntentService.class, sync).create().startCommand(0, 1);
        // Polls until the birthday list has an adapter before its titles are read.
        RecyclerView birthdays = main.get().findViewById(R.id.event_recycler_birth);
        for (int i = 0; i < 500 && birthdays.getAdapter() == null; i++) idle();
        assertEquals("Mila,", titles(birthdays));
        assertEquals(1, AccountStore.getAccounts(app).size());

        // Cleared so that the null checks below see only what the next start launches.
        shadowOf(app).clearNextStartedActivities();
        start();
        // With onboarding done and accounts stored, a new start opens neither onboarding nor
        // another sync.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
