package com.dm.myevents.app;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dm.myevents.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import util.OnboardingPrefs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityOpenEventTest {

    @Test
    public void openEventViewsTheEventAndIgnoresNegativeIds() {
        Application app = TestHost.startGranted();
        OnboardingPrefs.markDone(app);
        ActivityController<StartActivity> start =
                Robolectric.buildActivity(StartActivity.class).setup();
        open(app, 42);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("content://com.android.calendar/events/42"), view.getData());
        open(app, -3);
        assertNull(shadowOf(app).getNextStartedActivity());
        start.pause();
    }

    private static void open(Application app, long id) {
        Intent open = new Intent("com.dm.myevents.action.OPEN_EVENT");
        open.putExtra("com.dm.myevents.extra.EVENT_ID", id);
        LocalBroadcastManager.getInstance(app).sendBroadcast(open);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
