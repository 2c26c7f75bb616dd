package com.dm.myevents.app;

import android.animation.ArgbEvaluator;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dm.myevents.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import util.OnboardingPrefs;

public final class OnBoardingActivity extends AppCompatActivity {
    /**
     * hasPermissions is true only when every permission in this list is granted.
     */
    private static final String[] REQUIRED_PERMISSIONS = {"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR", "android.permission.READ_CONTACTS", "android.permission.GET_ACCOUNTS"};
    private final ArgbEvaluator colorEvaluator = new ArgbEvaluator();
    private int[] pageColors;
    private ViewPager viewPager;
    private ImageButton nextButton;
    private Button doneButton;
    private int currentPage;
    private ImageView[] indicators;

    /**
     * There are four pages, indices 0 to 3. pageColors and indicators each hold four entries to
     * match, and index 3 is treated as the last page throughout.
     */
    static final class OnBoardingPagerAdapter extends FragmentPagerAdapter {
        OnBoardingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Fragment getItem(int i) {
            return PageFragment.newInstance(i);
        }
    }

    public static final class PageFragment extends Fragment {
        private int pageIndex;
        private TextView descriptionView;
        private ImageView pageImage;
        private TextView titleView;

        public static PageFragment newInstance(int i) {
            PageFragment pageFragment = new PageFragment();
            Bundle bundle = new Bundle();
            // The index travels in the fragment arguments under "page", so it survives recreation.
            // onCreate reads it back.
            bundle.putInt("page", i);
            pageFragment.setArguments(bundle);
            return pageFragment;
        }

        @Override
        public void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            this.pageIndex = getArguments().getInt("page");
        }

        @Override
        public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
            View inflate = layoutInflater.inflate(R.layout.fragment_on_boarding, viewGroup, false);
            inflate.setTag(Integer.valueOf(this.pageIndex));
            this.pageImage = (ImageView) inflate.findViewById(R.id.image);
            this.titleView = (TextView) inflate.findViewById(R.id.title);
            this.descriptionView = (TextView) inflate.findViewById(R.id.description);
            return inflate;
        }

        @Override
        public void onViewCreated(View view, Bundle bundle) {
            super.onViewCreated(view, bundle);
            int i = this.pageIndex;
            if (i == 0) {
                this.pageImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_cake_variant_192dp));
                this.titleView.setText(R.string.claim_one_title);
                this.descriptionView.setText(R.string.claim_one_description);
            } else if (i == 1) {
                this.pageImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_puzzle_192dp));
                this.titleView.setText(R.string.claim_two_title);
                this.descriptionView.setText(R.string.claim_two_description);
            } else if (i != 2) {
                this.pageImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_alarm_on_192dp));
                this.titleView.setText(R.string.claim_four_title);
                this.descriptionView.setText(R.string.claim_four_description);
            } else {
                this.pageImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_alarm_on_192dp));
                this.titleView.setText(R.string.claim_three_title);
                this.descriptionView.setText(R.string.claim_three_description);
            }
        }
    }

    private boolean hasPermissions() {
        for (String str : REQUIRED_PERMISSIONS) {
            // 0 is PERMISSION_GRANTED. The first permission not granted ends the check early.
            if (ContextCompat.checkSelfPermission(this, str) != 0) {
                return false;
            }
        }
        return true;
    }

    private void advanceToNextPage(View view) {
        // currentPage is advanced before the pager moves, so the request fires when Next leads
        // onto page 3. The page-selected callback then sets currentPage again.
        int i = this.currentPage + 1;
        this.currentPage = i;
        // Ask for permissions when reaching the last page
        if (i == 3 && !hasPermissions()) {
            // Request code 1 is the value onRequestPermissionsResult matches on.
            requestPermissions(REQUIRED_PERMISSIONS, 1);
        }
        this.viewPager.setCurrentItem(this.currentPage);
    }

    /**
     * Skip closes without recording completion, unlike Done.
     */
    private void onSkipClicked(View view) {
        finish();
    }

    /**
     * Completion is recorded before closing, and TAG_REFRESH is broadcast locally so listeners can
     * reload.
     */
    private void onDoneClicked(View view) {
        OnboardingPrefs.markDone(this);
        finish();
        sendRefreshBroadcast();
    }

    private void sendRefreshBroadcast() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("TAG_REFRESH"));
    }

    /**
     * Exactly one indicator gets the selected background. An index outside 0 to 3 leaves all of
     * them unselected.
     */
    private void updateIndicators(int i) {
        int i2 = 0;
        while (true) {
            ImageView[] imageViewArr = this.indicators;
            if (i2 < imageViewArr.length) {
                imageViewArr[i2].setBackgroundResource(i2 == i ? R.drawable.indicator_selected : R.drawable.indicator_unselected);
                i2++;
            } else {
                return;
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_on_boarding);
        // The saved instance state takes precedence over the activity preferences. Both default to
        // page 0.
        this.currentPage = bundle != null ? bundle.getInt("page", 0) : getPreferences(0).getInt("page", 0);
        this.pageColors = new int[]{ContextCompat.getColor(this, R.color.accent), ContextCompat.getColor(this, R.color.primary), ContextCompat.getColor(this, R.color.primary_dark), ContextCompat.getColor(this, R.color.primary_dark)};
        this.indicators = new ImageView[]{(ImageView) findViewById(R.id.indicator_one), (ImageView) findViewById(R.id.indicator_two), (ImageView) findViewById(R.id.indicator_three), (ImageView) findViewById(R.id.indicator_four)};
        this.nextButton = (ImageButton) findViewById(R.id.next);
        this.nextButton.setOnClickListener(view -> advanceToNextPage(view));
        ((Button) findViewById(R.id.skip)).setOnClickListener(view -> onSkipClicked(view));
        Button button = (Button) findViewById(R.id.done);
        this.doneButton = button;
        button.setOnClickListener(view -> onDoneClicked(view));
        this.viewPager = (ViewPager) findViewById(R.id.pager);
        this.viewPager.setAdapter(new OnBoardingPagerAdapter(getSupportFragmentManager()));
        this.viewPager.setCurrentItem(this.currentPage);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float f, int i2) {
                // Blend the background color between the current and next page
                int intValue = ((Integer) OnBoardingActivity.this.colorEvaluator.evaluate(f, Integer.valueOf(OnBoardingActivity.this.pageColors[i]), Integer.valueOf(OnBoardingActivity.this.pageColors[i == 3 ? i : i + 1]))).intValue();
                OnBoardingActivity.this.viewPager.setBackgroundColor(intValue);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int i) {
                OnBoardingActivity.this.currentPage = i;
                OnBoardingActivity.this.updateIndicators(i);
                OnBoardingActivity.this.viewPager.setBackgroundColor(OnBoardingActivity.this.pageColors[i]);
                // 8 is View.GONE and 0 is View.VISIBLE, so only the last page shows Done in place
                // of Next.
                OnBoardingActivity.this.nextButton.setVisibility(i == 3 ? 8 : 0);
                OnBoardingActivity.this.doneButton.setVisibility(i == 3 ? 0 : 8);
            }
        });
        // The listener was attached after setCurrentItem, so the starting page's indicators are
        // set directly here. Its background and button visibility are not set.
        updateIndicators(this.currentPage);
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        if (i == 1) {
            hasPermissions();
        }
    }
}
