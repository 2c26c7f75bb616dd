/*
 * Shows the app's About screen: a toolbar with an up button, and a ViewPager with fixed tabs for a
 * social page and an open-source licenses page. The options menu opens a version-info dialog or
 * the privacy-policy page in an external viewer. HelpPagerAdapter supplies both the tab titles and
 * the fragments, and the tab layout reads its titles from the adapter.
 */
package com.dm.myevents.app.ui.about;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import aboutpage.AboutFragment;
import app.ui.OpenSourceLicensesFragment;

import com.dm.myevents.R;
import com.google.android.material.tabs.TabLayout;

import dialogs.VersionInfoDialog;

/**
 * Shows the "About" page[s].
 */
public final class HelpActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);
        final Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            // The toolbar title is cleared, so the tab row is the screen's only heading.
            actionBar.setTitle(null);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        final NestedScrollView scrollView = (NestedScrollView)findViewById(R.id.nested_scroll);
        // fillViewport stretches the pager to the scroll view's height, even when a page's content
        // is shorter than that.
        scrollView.setFillViewport(true);
        final ViewPager viewPager = (ViewPager)findViewById(R.id.view_pager);
        final HelpPagerAdapter adapter = new HelpPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        final TabLayout tabs = (TabLayout)findViewById(R.id.tab_layout);
        tabs.setTabMode(TabLayout.MODE_FIXED);
        // setupWithViewPager builds one tab per adapter page and takes the labels from
        // getPageTitle.
        tabs.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        getMenuInflater().inflate(R.menu.help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                // Up closes this activity instead of navigating to a declared parent.
                finish();
                return true;
            }
            case R.id.version_info: {
                // The dialog gets the app name, a fixed version string, a developer label and the
                // launcher icon. It is shown through the platform fragment manager, not the
                // support one.
                VersionInfoDialog dialog = VersionInfoDialog.newInstance(getString(R.string.app_name),
                        "2",
                        "Example Dev",
                        R.mipmap.ic_launcher);
                dialog.show(getFragmentManager(), "version_info");
                return true;
            }
            case R.id.privacy_policy: {
                final Intent ppIntent = new Intent(Intent.ACTION_VIEW)
                        .setData((Uri.parse("https://www.developer.example/novosti/97-privacy-policy.html")));
                startActivity(ppIntent);
                // Returns the superclass result, not true, after starting the viewer.
                return super.onOptionsItemSelected(item);
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The page count is pageTitles.length, so each new page needs both a title here and a case in
     * getItem(). Titles and cases must stay in the same order.
     */
    private static final class HelpPagerAdapter extends FragmentPagerAdapter
    {
        /**
         * Both are resolved from resources once, at construction, so they follow the locale that
         * was current then.
         */
        private final String appName;
        private final String[] pageTitles;

        HelpPagerAdapter(final Context context, final FragmentManager fragmentManager)
        {
            super(fragmentManager);

            appName = context.getString(R.string.app_name);
            pageTitles = new String[] {
                    context.getString(R.string.social),
                    context.getString(R.string.open_source_licenses) };
        }

        @Override
        public int getCount()
        {
            return pageTitles.length;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(final int position)
        {
            // Valid positions run from 0 to getCount() - 1; anything else would be out of the
            // array's bounds.
            return pageTitles[position];
        }

        @Override
        public Fragment getItem(final int position)
        {
            switch (position)
            {
                case 0:
                {
                    return new AboutFragment.Builder()
                            .setPackageName("com.dm.myevents")
                            .setAppName(appName)
                            .setEmail("info@developer.example")
                            .setAccentColor(R.color.accent)
                            .setTextColor(android.R.color.white)
                            .build();
                }
                case 1:
                {
                    return new OpenSourceLicensesFragment();
                }
                // Builds the same About page as case 0. With two titles, the pager asks only for
                // positions 0 and 1.
                default:
                {
                    return new AboutFragment.Builder()
                            .setPackageName("com.dm.myevents")
                            .setAppName(appName)
                            .setEmail("info@developer.example")
                            .setAccentColor(R.color.accent)
                            .setTextColor(android.R.color.white)
                            .build();
                }
            }
        }
    }
}
