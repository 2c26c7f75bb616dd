/*
 * Checks that the launcher entry is the splash activity, that its ad slot shows placeholder text,
 * and that its five-second countdown updates the timer and progress bar once per second before it
 * opens StartActivity.
 */
package com.dm.myevents.app.ui.adMob;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dm.myevents.R;
import com.dm.myevents.app.StartActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void launcherCountsDownThenOpensStartWithoutAd() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        assertEquals("Ad", ((TextView) a.findViewById(R.id.adView)).getText().toString());

        TextView timer = a.findViewById(R.id.timer);
        ProgressBar bar = a.findViewById(R.id.progressBar);
        // Expected progress before each tick, equal to 100 divided by the seconds left, with the
        // fraction dropped: 5 gives 20 and 3 gives 33.
        int[] progress = {20, 25, 33, 50, 100};
        for (int s = 5; s >= 1; s--) {
            assertEquals("App is done loading in: " + s, timer.getText().toString());
            assertEquals(progress[5 - s], bar.getProgress());
            // Nothing is started while the countdown runs.
            assertNull(shadowOf(app).getNextStartedActivity());
            // One second of looper time moves the countdown one step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("Done.", timer.getText().toString());
        assertEquals(StartActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
