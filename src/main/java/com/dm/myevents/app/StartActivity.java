/*
 * Runs the main screen: a navigation drawer with Google sign-in in its header, a floating button
 * that opens the system calendar, and a receiver for sync and open-event requests. onCreate
 * inflates the layout, may launch onboarding on top, wires navigation and the sign-in client, and
 * shows any account from an earlier session. onClick chooses between startSignIn and signOut from
 * the signedIn flag; the sign-in screen is launched with request code 1, and onActivityResult
 * sends that result through handleSignInResult to updateSignInUi. syncReceiver is registered only
 * between onResume and onPause, and it hands ActivityHandler to BirthdaysIntentService so the
 * service can report back to this activity.
 */
package com.dm.myevents.app;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dm.myevents.R;
import com.dm.myevents.service.BirthdaysIntentService;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import databinding.ActivityStartBinding;

import java.lang.ref.WeakReference;

import util.OnboardingPrefs;

import com.google.android.gms.tasks.Task;

public class StartActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * hasCalendarPermissions needs all four of these granted, including the contacts and accounts
     * permissions, not only the calendar ones.
     */
    private final static String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.GET_ACCOUNTS
    };
    /**
     * Created in onCreate and passed to BirthdaysIntentService.startSync as the channel the
     * service reports back on.
     */
    private ActivityHandler handler;
    private ActivityStartBinding binding;
    /**
     * Built once in onCreate and used again by onSupportNavigateUp(), so both work with the same configuration.
     */
    private AppBarConfiguration appBarConfiguration;
    /**
     * Anchor for snackbars from the handler and the receiver; it is set in onCreate before either
     * can run.
     */
    private CoordinatorLayout coordinatorLayout;
    TextView userNameView;
    /**
     * Set only when the sign-in button's first child is a TextView, because the button exposes no
     * label setter of its own.
     */
    TextView signInLabel;
    ImageView avatarView;
    /**
     * Decides between sign-out and sign-in in onClick. It is set true when the sign-in screen is
     * launched or an account is shown, and false on sign-out or a failed sign-in.
     */
    boolean signedIn;
    GoogleSignInClient signInClient;
    SignInButton signInButton;
    View signInButtonChild;


    /**
     * Holds the activity through a WeakReference, so messages still queued do not keep a finished
     * activity reachable. The no-argument Handler constructor binds it to the looper of the thread
     * that creates it, which is onCreate's thread.
     */
    private static final class ActivityHandler extends Handler {

        private final WeakReference<StartActivity> activityRef;

        ActivityHandler(@NonNull final StartActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull final Message message) {
            final StartActivity activity = activityRef.get();
            // The activity is gone, so every pending message and callback is dropped; a null token
            // matches all of them.
            if (activity == null) {
                removeCallbacksAndMessages(null);
                return;
            }

            // 1: the birthdays calendar was created
            if (message.what == 1) {
                Snackbar.make(activity.coordinatorLayout,
                        R.string.birthday_calendar_create,
                        Snackbar.LENGTH_SHORT)
                                        .show();
            }
        }
    }

    /**
     * Handles two local broadcasts. A sync request starts the birthdays sync. An open-event
     * request opens one calendar event by id.
     */
    public final BroadcastReceiver syncReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Switching on a null String would throw a NullPointerException, so actions that are
            // missing are ignored first.
            if (intent.getAction() == null) return;

            switch (intent.getAction()) {
                case "com.dm.myevents.action.SYNC_REQUESTED":
                    BirthdaysIntentService.startSync(StartActivity.this, handler);
                    break;

                case "com.dm.myevents.action.OPEN_EVENT":
                    final long eventId = intent.getLongExtra(
                            "com.dm.myevents.extra.EVENT_ID",
                            -1L);
                    if (eventId >= 0) {
                        final Intent eventIntent = new Intent(Intent.ACTION_VIEW)
                                .setData(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI,
                                        eventId));
                        try {
                            startActivity(eventIntent);
                        } catch (ActivityNotFoundException e) {
                            // As in openCalendar: no installed app handles the event URI.
                            Snackbar.make(coordinatorLayout, R.string.no_calendar_app,
                                    Snackbar.LENGTH_LONG).show();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private boolean hasCalendarPermissions() {
        boolean hasCalendarPermissions = true;
        // The loop does not stop at the first denial, so the result is true only if every listed
        // permission is granted.
        for (final String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                hasCalendarPermissions = false;
            }
        }

        return hasCalendarPermissions;
    }

    /**
     * Builds the calendar provider's "time" view URI for the floating button. When permissions are
     * missing it only shows a toast. When no app can handle the URI it shows a snackbar and hides
     * the button.
     */
    private void openCalendar(final View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                        .setData(CalendarContract.CONTENT_URI.buildUpon()
                        .appendPath("time").build())
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            if (hasCalendarPermissions()) {
                startActivity(intent);
            } else {
                Toast.makeText(this,
                        "Необходимы разрешения на доступ к календарю",
                        Toast.LENGTH_LONG).show();
            }
        } catch (ActivityNotFoundException e) {
            Snackbar.make(view,
                    R.string.no_calendar_app,
                    Snackbar.LENGTH_LONG)
                    .show();
            binding.appBar.fab.hide();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        final NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment_content_start);
        // At the six top-level destinations from onCreate, NavigationUI opens the drawer;
        // elsewhere it navigates up. super is used only if NavigationUI did nothing.
        return NavigationUI.navigateUp(navController, appBarConfiguration)
                || super.onSupportNavigateUp();
    }

    private void showExitDialog(){
        AlertDialog.Builder exitDialog = new AlertDialog.Builder(this);
        exitDialog.setMessage("Выход: Вы уверены?");
        exitDialog.setPositiveButton("Да!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Finishes this activity and every activity below it with the same affinity, not
                // just this screen.
                finishAffinity();
            }
        });
        exitDialog.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        exitDialog.show();
    }
    /**
     * signedIn is set before any result arrives. A cancelled or failed sign-in comes back as an
     * ApiException, and handleSignInResult resets the flag. Request code 1 must match the check in
     * onActivityResult.
     */
    public void startSignIn(){
        Intent signInIntent = signInClient.getSignInIntent();
        signedIn = true;
        startActivityForResult(signInIntent, 1);
    }

    public void signOut(){
        signInClient.signOut();
        signedIn = false;
        signInLabel.setText(R.string.sign);
        userNameView.setText("");
        userNameView.setVisibility(View.INVISIBLE);
    }

    /**
     * A null account changes nothing, so the views keep their current state. With an account it
     * shows the name, switches the label to sign-out, and loads the photo as a circle crop only
     * when one exists.
     */
    void updateSignInUi(@Nullable GoogleSignInAccount account) {
        if (account != null) {
            signedIn = true;
            userNameView.setText(account.getDisplayName());
            userNameView.setVisibility(View.VISIBLE);
            signInLabel.setText(R.string.signOut);
            Uri photoURL = account.getPhotoUrl();
            if (photoURL != null) {
                Glide.with(avatarView.getContext())
                        .load(photoURL)
                        .apply(RequestOptions.circleCropTransform())
                        .into(avatarView);
                avatarView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, and the status
            // code is logged.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            updateSignInUi(account);
        } catch (ApiException e) {
            Log.w("ContentValues", "signInResult:failed code=" + e.getStatusCode());
            signedIn = false;
            updateSignInUi(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 1 is the sign-in result; the onboarding result (code 2) falls through
        // unhandled.
        if (requestCode == 1) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public void onClick(View v) {
        // The sign-in button is the only view wired to this listener.
        switch (v.getId()) {
            case R.id.sign_in_button:
                if (signedIn) signOut();
                else startSignIn();
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityStartBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        //OnBoarding Screen
        boolean isUserSkippedOnBoarding = OnboardingPrefs.isOnBoardingSkipped(this);
        // Onboarding is started on top, but onCreate still goes on to build this screen underneath
        // it.
        if(!isUserSkippedOnBoarding){
            Intent onboardingActivity = new Intent(this, OnBoardingActivity.class);
            // Not 1: that code's result is read as a sign-in result.
            startActivityForResult(onboardingActivity, 2);
        }

         coordinatorLayout = binding.appBar.coordinatorLayout;
        handler = new ActivityHandler(this);

        setSupportActionBar(binding.appBar.toolbar);
        binding.appBar.fab.setOnClickListener(this::openCalendar);

        final DrawerLayout drawer = binding.drawerLayout;
        final NavigationView navigationView = binding.navView;

        // These destinations count as top level, so the toolbar shows the drawer icon instead of
        // an up arrow on them.
        appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_home,
                R.id.nav_birthday,
                R.id.nav_events,
                R.id.nav_settings,
                R.id.nav_source,
                R.id.nav_help_and_feedback)
                .setOpenableLayout(drawer)
                .build();
        // The NavController can only be found after setContentView has attached the nav host.
        final NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment_content_start);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navigationView, navController);
        // The drawer has a single header, at index 0, which holds the user name, avatar and
        // sign-in button.
        View headerView =  navigationView.getHeaderView(0);
        userNameView = headerView.findViewById(R.id.textViewUserName);
        avatarView = headerView.findViewById(R.id.imageView);

        //Google Sign in STUFF
        this.signInButton  = headerView.findViewById(R.id.sign_in_button);
        signInButton.setSize(SignInButton.SIZE_STANDARD);
        signInButton.setOnClickListener(this);
        this.signInButtonChild = signInButton.getChildAt(0);
        if (signInButtonChild instanceof TextView) {
            signInLabel = (TextView)signInButtonChild;
        }
        // Default sign-in also requests the email address. The client is kept for launching the
        // sign-in intent and for sign-out.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                    .requestEmail()
                                    .build();
        signInClient = GoogleSignIn.getClient(this, gso);
        // Restores an earlier session without prompting. When no account comes back, the flag
        // stays at its default of false.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        updateSignInUi(account);
    }

    @Override
    protected void onPause() {
        // Mirrors the registration in onResume, so broadcasts sent while the activity is paused
        // are not received.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.dm.myevents.action.SYNC_REQUESTED");
        filter.addAction("com.dm.myevents.action.OPEN_EVENT");
        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, filter);
        super.onResume();
    }
}
