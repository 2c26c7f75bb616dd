package com.dm.myevents.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.dm.myevents.R;
import com.dm.myevents.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import util.OnboardingPrefs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnBoardingActivityTest {
    private static final int[] INDICATORS = {R.id.indicator_one, R.id.indicator_two,
            R.id.indicator_three, R.id.indicator_four};

    @Test
    public void pagesSkipAndDone() {
        Application app = TestHost.start();
        OnBoardingActivity skipped = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        skipped.findViewById(R.id.skip).performClick();
        assertTrue(skipped.isFinishing());
        assertFalse(OnboardingPrefs.isOnBoardingSkipped(app));

        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("TAG_REFRESH"));
        OnBoardingActivity activity = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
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
            assertEquals(page == 3, shadowOf(activity).getLastRequestedPermission() != null);
        }
        assertEquals(View.GONE, activity.findViewById(R.id.next).getVisibility());
        activity.findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(OnboardingPrefs.isOnBoardingSkipped(app));
        assertEquals(1, received.size());
    }
}
