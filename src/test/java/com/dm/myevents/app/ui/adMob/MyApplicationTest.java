/*
 * Checks the app-open ad path that is tied to the process lifecycle. The splash countdown runs to
 * its end, and then showAdIfAvailable is called twice on the same application. On the first call
 * StartActivity is started exactly once and the callback does not run. The second call comes after
 * the loaded ad's load time has been moved back by reflection, and there only the callback runs.
 */
package com.dm.myevents.app.ui.adMob;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.dm.myevents.R;
import com.dm.myevents.app.StartActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    @Test
    public void foregroundLoadsAdShownOnceAtSplashEndWhileFresh() throws Exception {
        // Registers the lifecycle-process initializer so that ProcessLifecycleOwner follows the
        // activity started below.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.dm.myevents.lifecycle-process");
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity a = c.get();
        // Four seconds of looper time plus one more queued task bring the countdown to its end.
        looper.idleFor(Duration.ofSeconds(4));
        looper.runOneTask();
        assertEquals("Done.", ((TextView) a.findViewById(R.id.timer)).getText().toString());
        // The end of the countdown starts nothing by itself here.
        assertNull(shadowOf(app).getNextStartedActivity());
        // A one-element array lets the lambda count how often the callback runs.
        int[] runs = {0};
        app.showAdIfAvailable(a, () -> runs[0]++);
        looper.idle();
        assertEquals(StartActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The callback did not run on the first call.
        assertEquals(0, runs[0]);

        // Date is not moved by Robolectric's clock: age the ad loaded after dismissal by hand.
        Field f = MyApplication.class.getDeclaredField("adManager");
        f.setAccessible(true);
        Object manager = f.get(app);
        Field t = manager.getClass().getDeclaredField("loadTime");
        t.setAccessible(true);
        // 4 * 3600000 ms is four hours, so the load time moves four hours into the past, and the
        // next call must answer by running the callback.
        t.setLong(manager, t.getLong(manager) - 4 * 3600000L);
        app.showAdIfAvailable(a, () -> runs[0]++);
        assertEquals(1, runs[0]);
        // Back to the background, as ProcessLifecycleOwner's state outlives this test.
        c.pause().stop().destroy();
        // The extra second gives ProcessLifecycleOwner's delayed stop time to run.
        looper.idleFor(Duration.ofSeconds(1));
    }
}
