/*
 * Walks the user through four onboarding pages in a ViewPager, where each PageFragment picks its
 * image and text from its page index. The Next button advances a page counter that it shares with
 * the page-change listener. That listener recolors the background, moves the four dot indicators
 * and swaps Next for Done on the last page. Reaching the last page through Next asks for calendar,
 * contacts and accounts permissions if any are missing. Done records completion through
 * OnboardingPrefs, closes the activity and sends a local "TAG_REFRESH" broadcast, while Skip only
 * closes it.
 */
package com.dm.myevents.app;

import android.animation.ArgbEvaluator;
import android.content.Intent;
import android.content.pm.PackageManager;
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
     * hasPermissions checks these in array order, and requestPermissions sends the same array
     * under request code 1, which onRequestPermissionsResult matches.
     */
    private static final String[] REQUIRED_PERMISSIONS = {"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR", "android.permission.READ_CONTACTS", "android.permission.GET_ACCOUNTS"};
    /**
     * One evaluator is reused for every scroll callback to interpolate between two ARGB colors.
     */
    private final ArgbEvaluator colorEvaluator = new ArgbEvaluator();
    /**
     * Holds one color per page, indexed by pager position; pages 2 and 3 both use primary_dark, so
     * scrolling between the last two pages leaves the color unchanged.
     */
    private int[] pageColors;
    private ViewPager viewPager;
    private ImageButton nextButton;
    private Button doneButton;
    /**
     * Both button clicks and the page listener write this field; onPageSelected overwrites it
     * after a swipe, so Next advances from the page actually shown.
     */
    private int currentPage;
    /**
     * Holds four dots in page order, so a page position doubles as an index here.
     */
    private ImageView[] indicators;

    /**
     * The fixed count of 4 has to match pageColors, indicators and the position == 3 checks in the
     * activity.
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
            // Assumes the arguments exist, which holds when the fragment is built through
            // newInstance.
            this.pageIndex = getArguments().getInt("page");
        }

        @Override
        public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
            View view = layoutInflater.inflate(R.layout.fragment_on_boarding, viewGroup, false);
            view.setTag(this.pageIndex);
            this.pageImage = view.findViewById(R.id.image);
            this.titleView = view.findViewById(R.id.title);
            this.descriptionView = view.findViewById(R.id.description);
            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle bundle) {
            super.onViewCreated(view, bundle);
            // Pages 0 and 1 get their own image and text and page 2 gets claim three; any other
            // index, which is 3 with this adapter, gets claim four, and pages 2 and 3 share the
            // alarm image.
            if (this.pageIndex == 0) {
                this.pageImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_cake_variant_192dp));
                this.titleView.setText(R.string.claim_one_title);
                this.descriptionView.setText(R.string.claim_one_description);
            } else if (this.pageIndex == 1) {
                this.pageImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_puzzle_192dp));
                this.titleView.setText(R.string.claim_two_title);
                this.descriptionView.setText(R.string.claim_two_description);
            } else if (this.pageIndex != 2) {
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
        for (String permission : REQUIRED_PERMISSIONS) {
            // The first permission not granted ends the check early.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void advanceToNextPage(View view) {
        // The counter is not bounds-checked, because Next is hidden on page 3. For example, from
        // page 2 a click makes it 3, so the permission request is issued before the pager moves to
        // the last page.
        this.currentPage++;
        // Ask for permissions when reaching the last page
        if (this.currentPage == 3 && !hasPermissions()) {
            requestPermissions(REQUIRED_PERMISSIONS, 1);
        }
        // Moving the pager fires onPageSelected, which updates the indicators, background and
        // buttons.
        this.viewPager.setCurrentItem(this.currentPage);
    }

    private void onSkipClicked(View view) {
        finish();
    }

    private void onDoneClicked(View view) {
        // The flag is written first, then the activity finishes, then "TAG_REFRESH" is sent
        // through LocalBroadcastManager, which reaches only receivers registered in this process.
        OnboardingPrefs.markDone(this);
        finish();
        sendRefreshBroadcast();
    }

    private void sendRefreshBroadcast() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("TAG_REFRESH"));
    }

    private void updateIndicators(int position) {
        for (int i = 0; i < this.indicators.length; i++) {
            this.indicators[i].setBackgroundResource(i == position ? R.drawable.indicator_selected : R.drawable.indicator_unselected);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_on_boarding);
        // Saved instance state wins; without it the page is read from this activity's private
        // preferences under "page", falling back to 0.
        this.currentPage = bundle != null ? bundle.getInt("page", 0) : getPreferences(MODE_PRIVATE).getInt("page", 0);
        this.pageColors = new int[]{ContextCompat.getColor(this, R.color.accent), ContextCompat.getColor(this, R.color.primary), ContextCompat.getColor(this, R.color.primary_dark), ContextCompat.getColor(this, R.color.primary_dark)};
        this.indicators = new ImageView[]{findViewById(R.id.indicator_one), findViewById(R.id.indicator_two), findViewById(R.id.indicator_three), findViewById(R.id.indicator_four)};
        this.nextButton = findViewById(R.id.next);
        this.nextButton.setOnClickListener(view -> advanceToNextPage(view));
        findViewById(R.id.skip).setOnClickListener(view -> onSkipClicked(view));
        this.doneButton = findViewById(R.id.done);
        this.doneButton.setOnClickListener(view -> onDoneClicked(view));
        this.viewPager = findViewById(R.id.pager);
        this.viewPager.setAdapter(new OnBoardingPagerAdapter(getSupportFragmentManager()));
        // The listener is added only after this call, so onPageSelected does not run for the
        // starting page; the indicators are set by hand at the end of onCreate, and button
        // visibility stays as the layout defines it.
        this.viewPager.setCurrentItem(this.currentPage);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Blend the background color between the current and next page
                int color = (Integer) colorEvaluator.evaluate(positionOffset, pageColors[position], pageColors[position == 3 ? position : position + 1]);
                // For example, position 1 with offset 0.5 gives the color halfway between primary
                // and primary_dark; at position 3 both ends are pageColors[3], which keeps the
                // index inside the four-entry array.
                viewPager.setBackgroundColor(color);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the shared counter in step with swipes as well as with button clicks.
                currentPage = position;
                updateIndicators(position);
                viewPager.setBackgroundColor(pageColors[position]);
                // Only the last page shows Done in place of Next.
                nextButton.setVisibility(position == 3 ? View.GONE : View.VISIBLE);
                doneButton.setVisibility(position == 3 ? View.VISIBLE : View.GONE);
            }
        });
        updateIndicators(this.currentPage);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1, the one sent from advanceToNextPage, is handled here.
        if (requestCode == 1) {
            hasPermissions();
        }
    }
}
