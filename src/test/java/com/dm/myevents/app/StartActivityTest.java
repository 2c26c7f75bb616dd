/*
 * Exercises the main screen with permissions granted: drawer navigation and the up button, the
 * floating button that opens the calendar, the broadcast that opens one event, the exit
 * confirmation on back, and sign-in and sign-out from the drawer header. Each test builds a new
 * activity through start, which marks onboarding done first so that the main screen does not
 * redirect. Launched intents are read from the application shadow. Activity resolution checks are
 * switched on only to reach the no-calendar-app path.
 */
package com.dm.myevents.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.dm.myevents.R;
import com.dm.myevents.TestHost;
import com.dm.myevents.app.ui.about.HelpActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;

import util.OnboardingPrefs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * JUnit creates a new instance per test, so this initializer gives every test fresh providers,
     * permissions and a new broadcast manager.
     */
    private final Application app = TestHost.startGranted();

    private StartActivity start() {
        OnboardingPrefs.markDone(app);
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onboardingDrawerAndUp() {
        // Without markDone the main screen sends the user to onboarding; start below sets it, and
        // the null check then shows no redirect.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertEquals(OnBoardingActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        StartActivity activity = start();
        assertNull(shadowOf(app).getNextStartedActivity());

        NavigationView nav = activity.findViewById(R.id.nav_view);
        NavController controller = Navigation.findNavController(activity, R.id.nav_host_fragment_content_start);
        // Each drawer item must navigate to the destination with the same id.
        for (int id : new int[]{R.id.nav_birthday, R.id.nav_events, R.id.nav_source}) {
            nav.getMenu().performIdentifierAction(id, 0);
            idle();
            assertEquals(id, controller.getCurrentDestination().getId());
        }
        // The help item launches HelpActivity, checked as the next started activity.
        nav.getMenu().performIdentifierAction(R.id.nav_help_and_feedback, 0);
        assertEquals(HelpActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Up returns true here, and the check below shows that it opened the start drawer.
        assertTrue(activity.onSupportNavigateUp());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer slides in computeScroll, which nothing draws here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        assertTrue(drawer.isDrawerVisible(Gravity.START));
    }

    @Test
    public void fabOpensCalendar() {
        StartActivity activity = start();
        FloatingActionButton fab = activity.findViewById(R.id.fab);
        fab.performClick();
        // With resolution checks off, the launch is recorded even though no calendar app is
        // installed.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("content://com.android.calendar/time"), intent.getData());

        // Index 3 is GET_ACCOUNTS; without it the button shows a toast and starts nothing.
        shadowOf(app).denyPermissions(TestHost.PERMISSIONS[3]);
        fab.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNotNull(ShadowToast.getLatestToast());

        shadowOf(app).grantPermissions(TestHost.PERMISSIONS);
        // With checks on, starting an intent no activity resolves fails, and the activity answers
        // with the no_calendar_app snackbar.
        shadowOf(app).checkActivities(true);
        fab.performClick();
        idle();
        assertNoCalendarApp(activity);
        // After that failure the button is hidden or on its way to hidden.
        assertTrue(fab.isOrWillBeHidden());
    }

    /**
     * Finds the snackbar's text view by the material library's id within this activity's views.
     */
    private static void assertNoCalendarApp(StartActivity activity) {
        TextView snack = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.no_calendar_app), snack.getText().toString());
    }

    @Test
    public void openEventViewsTheEventAndIgnoresNegativeIds() {
        StartActivity activity = start();
        open(42);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("content://com.android.calendar/events/42"), view.getData());
        // A negative id starts nothing.
        open(-3);
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(app).checkActivities(true);
        open(42);
        // With checks on, the same id with no calendar app gives the snackbar instead.
        assertNoCalendarApp(activity);
    }

    /**
     * Sends the open-event broadcast locally and idles, so the receiver has run before the caller
     * checks.
     */
    private void open(long id) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(
                "com.dm.myevents.action.OPEN_EVENT").putExtra("com.dm.myevents.extra.EVENT_ID", id));
        idle();
    }

    @Test
    public void backAsksBeforeExit() {
        StartActivity activity = start();
        // Back first shows a confirmation dialog; its negative button keeps the activity open.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signInAndOut() throws Exception {
        StartActivity activity = start();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        View header = nav.getHeaderView(0);
        // The sign-in button's first child is the clickable view whose text shows the current
        // action.
        View button = ((SignInButton) header.findViewById(R.id.sign_in_button)).getChildAt(0);
        // A local drawable resource serves as the photo URI, so the avatar load needs no network.
        Uri photo = Uri.parse("android.resource://com.dm.myevents/" + R.drawable.ic_cake_variant_192dp);
        GoogleSignInAccount account = GoogleSignInAccount.zaa(null, null, null, "Ann", null, null,
                photo, 0L, "ann", new HashSet<>());
        // An account shown at start: the button signs out.
        activity.updateSignInUi(account);
        button.performClick();
        // After sign-out, the button reads the sign-in label.
        assertEquals(activity.getString(R.string.sign), ((TextView) button).getText().toString());

        // This click starts the sign-in activity for a result.
        button.performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled sign-in leaves the button signing in.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        button.performClick();
        request = shadowOf(activity).getNextStartedActivityForResult();
        // The activity must use request code 1 and the sign-in client's own intent.
        assertEquals(1, request.requestCode);
        assertTrue(GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_SIGN_IN).getSignInIntent()
                .filterEquals(request.intent));
        // The result carries the account under googleSignInAccount; the header must then show its
        // name, a sign-out label and a visible avatar.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account));
        TextView name = header.findViewById(R.id.textViewUserName);
        ImageView avatar = header.findViewById(R.id.imageView);
        assertEquals("Ann", name.getText().toString());
        assertEquals(activity.getString(R.string.signOut), ((TextView) button).getText().toString());
        assertEquals(View.VISIBLE, avatar.getVisibility());
        // The avatar loads asynchronously, so the test allows up to 50 rounds of 100 ms, about
        // five seconds, before the check.
        for (int i = 0; i < 50 && avatar.getDrawable() == null; i++) {
            Thread.sleep(100);
            idle();
        }
        assertNotNull(avatar.getDrawable());
    }
}
