/*
 * Drives the help screen end to end on one activity: it checks the two tabs and the content of
 * both pages, then clicks the e-mail and store entries and two menu items. Each click is followed
 * at once by getNextStartedActivity, so every check reads the intent that the click just before it
 * started.
 */
package com.dm.myevents.app.ui.about;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dm.myevents.R;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
    @Test
    public void tabsPagesMenuAndLinks() {
        HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ShadowActivity sa = shadowOf(a);
        TabLayout tabs = a.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(a.getString(R.string.social), tabs.getTabAt(0).getText());
        assertEquals(a.getString(R.string.open_source_licenses), tabs.getTabAt(1).getText());

        // The pages are taken by position, so the first fragment must be the about page and the
        // second the licences page.
        List<Fragment> pages = a.getSupportFragmentManager().getFragments();
        ViewGroup about = (ViewGroup) pages.get(0).getView();
        assertEquals("MyEvents", ((TextView) about.findViewById(R.id.about_app_name)).getText());
        // The licences text is the first child of the second page's root view.
        TextView licences = (TextView) ((ViewGroup) pages.get(1).getView()).getChildAt(0);
        assertTrue(licences.getText().toString().contains("Glide"));

        about.findViewById(R.id.about_email).performClick();
        Intent mail = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:info@developer.example", mail.getDataString());
        about.findViewById(R.id.about_store).performClick();
        assertEquals("market://details?id=com.dm.myevents", sa.getNextStartedActivity().getDataString());

        sa.clickMenuItem(R.id.version_info);
        // Draining the main looper runs any work the menu click posted, before the latest dialog
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message.contains("2") && message.contains("Example Dev"));

        sa.clickMenuItem(R.id.privacy_policy);
        Intent pp = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pp.getAction());
        assertEquals("https://www.developer.example/novosti/97-privacy-policy.html", pp.getDataString());

        // The home item must close the screen, which shows as isFinishing rather than as a started
        // intent.
        sa.clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());
    }
}
