package com.dm.myevents.app.ui.dashboard;

import android.Manifest;
import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dm.myevents.R;
import com.dm.myevents.app.ui.preferences.SourcesFragment;
import com.dm.myevents.provider.AccountStore;
import com.dm.myevents.service.CalendarSyncService;

import adapter.BirthdayAdapter;
import adapter.EventAdapter;

import databinding.FragmentStartBinding;

import util.LayoutManagers;
import util.OnboardingPrefs;

import model.AccountItem;

import loader.AccountListLoader;

import decoration.SpacingItemDecoration;

import viewmodel.StartViewModel;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Dashboard screen that shows the upcoming birthdays and events from the sync calendar. It also
 * receives the account list loader callbacks, and each finished load stores the accounts and
 * reloads the calendar content.
 */
public class StartFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<AccountItem>> {

    private static final String TAG = SourcesFragment.class.getSimpleName();

    /**
     * All four permissions must be granted before any calendar query runs. Every request for them
     * here uses request code 1, which onRequestPermissionsResult checks.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS};

    private FragmentStartBinding binding;
    StartViewModel viewModel;

    ConstraintLayout rootLayout;
    private ProgressBar eventsProgressBar, birthdayProgressBar;

    TextView emptyBirthdayView, emptyEventView;

    private RecyclerView eventRecycler, birthdayRecycler;

    private int spanCount;

    private final RefreshReceiver refreshReceiver = new RefreshReceiver();

    // Displays birthdays and events.
    private Cursor cursor;

    // The cursors the two adapters read: each is closed once its adapter is replaced or the view
    // goes.
    private Cursor birthdayCursor, eventCursor;


    /**
     * Returns whether all required runtime permissions are granted.
     */
    private boolean hasPermissions() {
        // Stops at the first permission that is not granted, so the log names only that one.
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "Missing runtime permission: " + permission);
                return false;
            }
        }
        return true;
    }

    /** Invokes content loader in order to update UI content. */
    private void restartAccountLoader() {
        Log.d(TAG, "Restarting contact account list loader...");
        // Loader id 0 is the only loader here. restartLoader drops any earlier result, so
        // onLoadFinished runs again with fresh account data.
        getLoaderManager().restartLoader(0, null, this);
        // The calendar query runs at once and does not wait for the account loader to finish.
        loadCalendarEvents();
    }

    @SuppressLint("ResourceType")
    private void loadCalendarEvents(){
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);

        Calendar time = Calendar.getInstance();

        // Instances URIs take the time window as two path segments in epoch millis, begin then
        // end. For example, begin 1700000000000 plus a 365-day year gives an end of 1731536000000.
        String beginTime = Long.toString(time.getTimeInMillis());
        time.add(Calendar.YEAR, 1);
        String endTime = Long.toString(time.getTimeInMillis());
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        builder.appendEncodedPath(beginTime);
        builder.appendEncodedPath(endTime);
        Uri uriFuture = builder.build();

        // Get the calendar ID.
        String[] selectionArgs = new String[]{String.valueOf(
                CalendarSyncService.getCalendarId(requireContext()))};

        // Load birthdays

        cursor = requireContext()
                .getContentResolver()
                .query(uriFuture, BirthdayAdapter.PROJECTION, "(" + CalendarContract.Instances.CALENDAR_ID
                        + "=?)", selectionArgs, "dtstart ASC");

        // The loop below reads sync_data1 through this index, so the projection must include that
        // column.
        int syncDataColumn = cursor.getColumnIndex("sync_data1");

        try {
            // The break means only the earliest qualifying row by dtstart is used.
            boolean found = false;
            time = Calendar.getInstance();
            // Fresh builder, so the day window for the second query is not appended after the
            // one-year window.
            builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
            while (cursor.moveToNext()) {
                // Skip this event if it's not a birthday.
                int syncData = cursor.getInt(syncDataColumn);
                // Only rows with a positive sync_data1 count as birthdays. All other rows are
                // skipped.
                if (syncData <= 0) continue;

                // Column 3 of the projection is read as the instance start in millis, so that
                // column must stay at index 3.
                time.setTimeInMillis(cursor.getLong(3));
                // Hour and minute change, so a 14:30 start gives a window from 00:00 to 23:59 of
                // that day.
                time.set(Calendar.HOUR_OF_DAY, 0);
                time.set(Calendar.MINUTE, 0);
                // Each appendId adds one path segment. Together the two calls form the begin/end
                // pair of the day window.
                ContentUris.appendId(builder, time.getTimeInMillis());
                time.set(Calendar.HOUR_OF_DAY, 23);
                time.set(Calendar.MINUTE, 59);
                ContentUris.appendId(builder, time.getTimeInMillis());

                found = true;
                break;
            }

            // If no upcoming birthday then create an empty time.
            if (!found) {
                // Begin and end are both beginTime, which gives a zero-length window at the moment
                // the load started.
                time.add(Calendar.YEAR, 1);
                builder.appendEncodedPath(beginTime);
                builder.appendEncodedPath(beginTime);
                builder.build();
            }

            // Requery cursor.
            String[] selectionArgs2 = new String[]{String.valueOf(
                    CalendarSyncService.getCalendarId(requireContext()))};
            Uri uri = builder.build();
            // Second query: it covers only the day of the first birthday found, and only rows
            // whose sync_data1 is set. The result replaces the cursor field, once the first query,
            // read above, is closed.
            cursor.close();
            cursor = requireContext()
                    .getContentResolver()
                    .query(uri, BirthdayAdapter.PROJECTION, "sync_data1 NOTNULL AND " + CalendarContract
                            .Instances.CALENDAR_ID
                            + "=?", selectionArgs2, "dtstart ASC");

            // With no rows, the empty-state text is shown and the recycler keeps its current
            // visibility; with rows, it is hidden again.
            if(cursor.getCount() <= 0){
                emptyBirthdayView.setVisibility(View.VISIBLE);
                birthdayProgressBar.setVisibility(View.INVISIBLE);
                cursor.close();
            }else{
                emptyBirthdayView.setVisibility(View.GONE);
                BirthdayAdapter adapter = new BirthdayAdapter(requireContext(), cursor);

                birthdayRecycler.setAdapter(adapter);
                birthdayRecycler.setVisibility(View.VISIBLE);
                if (birthdayCursor != null) birthdayCursor.close();
                birthdayCursor = cursor;

                birthdayProgressBar.setVisibility(View.INVISIBLE);
            }

        } catch (Exception e) {
            // Any exception in this block is logged and swallowed, so the event section below
            // still runs.
            Log.e("", "", e);
        }



        try {

            // Same one-year window and calendar as the birthday query, but with the event
            // projection.
            cursor = requireContext()
                    .getContentResolver()
                    .query(uriFuture, EventAdapter.PROJECTION, "(" + CalendarContract.Instances.CALENDAR_ID
                            + " = ?)", selectionArgs, "dtstart ASC");

            boolean found = false;
            time = Calendar.getInstance();
            builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
            while (cursor.moveToNext()) {
                // Skip this event if it's from birthday calendar.
                long id = cursor.getLong(5);
                // A row qualifies as a regular event only when column 5 is zero. The first such
                // row by dtstart picks the day.
                if (id != 0) continue;

                time.setTimeInMillis(cursor.getLong(3));
                time.set(Calendar.HOUR_OF_DAY, 0);
                time.set(Calendar.MINUTE, 0);
                ContentUris.appendId(builder, time.getTimeInMillis());
                time.set(Calendar.HOUR_OF_DAY, 23);
                time.set(Calendar.MINUTE, 59);
                ContentUris.appendId(builder, time.getTimeInMillis());

                found = true;
                break;
            }

            // If no upcoming event then create an empty time.
            if (!found) {
                time.add(Calendar.YEAR, 1);
                builder.appendEncodedPath(beginTime);
                builder.appendEncodedPath(beginTime);
                builder.build();
            }

            // Requery cursor.
            String[] selectionArgs2 = new String[]{String.valueOf(
                    CalendarSyncService.getCalendarId(requireContext()))};
            Uri uri = builder.build();
            // ISNULL is the complement of the NOTNULL filter in the birthday query, so a row
            // appears in at most one of the two lists.
            cursor.close();
            cursor = requireContext()
                    .getContentResolver()
                    .query(uri, EventAdapter.PROJECTION, "sync_data1 ISNULL AND " + CalendarContract
                            .Instances.CALENDAR_ID
                            + "=?", selectionArgs2, "dtstart ASC");

            if (cursor.getCount() <= 0){
                emptyEventView.setVisibility(View.VISIBLE);
                eventsProgressBar.setVisibility(View.INVISIBLE);
                cursor.close();

            }
            else{
                emptyEventView.setVisibility(View.GONE);
                EventAdapter adapter = new EventAdapter(requireContext(), cursor);

                eventRecycler.setAdapter(adapter);
                eventRecycler.setVisibility(View.VISIBLE);
                if (eventCursor != null) eventCursor.close();
                eventCursor = cursor;

                eventsProgressBar.setVisibility(View.INVISIBLE);
            }

        } catch (Exception e) {
            // Errors in the event section are logged and swallowed, as in the birthday section.
            Log.e("", "", e);
        }


    }

    /**
     * Replaces this fragment in the navigation host with a new instance, so the views, queries and
     * receivers are all set up again from the start.
     */
    private void replaceWithNewFragment() {
        // Replace current fragment with fresh new instance
        getParentFragmentManager().beginTransaction()
                .replace(R.id.nav_host_fragment_content_start, new StartFragment()).commit();
    }

    /** Stores selected account identifiers. */
    private void syncSelectedAccounts(List<AccountItem> data) {
        Log.i(TAG, "Store selected accounts and sync...");

        List<Account> accounts = new ArrayList<>();
        for (AccountItem item : data) accounts.add(item.getAccount());

        // Onboarding completion, storing and the sync broadcast happen only while onboarding is
        // pending or the stored accounts differ from the list built here.
        if (OnboardingPrefs.isPending(getActivity()) ||
                !accounts.equals(AccountStore.getAccounts(getActivity()))) {
            // Mark onboarding as completed.
            OnboardingPrefs.markComplete(getActivity());
            // Store selected accounts.
            AccountStore.saveAccounts(getActivity(), accounts);
            // Notify sync service about new selected accounts.
            LocalBroadcastManager.getInstance(getActivity())
                    .sendBroadcast(new Intent("com.dm.myevents.action.SYNC_REQUESTED"));
        }

        // Calendar content reloads whether or not the branch above ran.
        loadCalendarEvents();

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The ViewModel is scoped to this fragment, not shared with the activity.
        viewModel = new ViewModelProvider(this).get(StartViewModel.class);

        binding = FragmentStartBinding.inflate(inflater, container, false);
        View root = binding.getRoot();
        rootLayout = binding.rootLayout;
        emptyBirthdayView = binding.emptyBirthdayView;
        emptyEventView = binding.emptyEventView;

        eventRecycler = root.findViewById(R.id.event_recycler_view);
        birthdayRecycler = root.findViewById(R.id.event_recycler_birth);

        eventsProgressBar = binding.eventsProgressBar;
        birthdayProgressBar = binding.birthdayProgressBar;

        return root;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The last query's cursor, and the ones the adapters still read.
        if (cursor != null && !cursor.isClosed()) cursor.close();
        if (birthdayCursor != null) birthdayCursor.close();
        if (eventCursor != null) eventCursor.close();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Initialize data Loader.
        if (requestCode == 1) {
            // Rechecks all permissions instead of reading grantResults, so a partial grant loads
            // nothing.
            if (hasPermissions()) {
                restartAccountLoader();
                loadCalendarEvents();
            }
        }
    }

    @Override
    public void onResume() {
        // Reloads calendar content whenever the sync service reports a finished sync.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(syncReceiver,
                new IntentFilter("com.dm.myevents.service.action.SYNC_DONE"));

        // Any TAG_REFRESH local broadcast swaps this fragment for a fresh instance.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(refreshReceiver, new IntentFilter("TAG_REFRESH"));

        super.onResume();
    }

    @Override
    public void onPause() {
        // As the list fragments do: a replaced, detached fragment must not hear SYNC_DONE.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(syncReceiver);
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(refreshReceiver);
        super.onPause();
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Show a dialog asking the user to grant necessary permissions.
        if (!hasPermissions()) requestPermissions(PERMISSIONS, 1);

        // Initialize recycler view.
        RecyclerView.LayoutManager eventsLayout = LayoutManagers.create(requireContext());
        RecyclerView.LayoutManager birthdayLayout = LayoutManagers.create(requireContext());


        // Load calendar content if permissions are granted.
        if (hasPermissions()) {
            // Loads before the layout managers are attached below. The adapters are set first and
            // the layout managers afterwards.
            loadCalendarEvents();
        }
        else{
            requestPermissions(PERMISSIONS, 1);
        }


        // Apply item spacing to recycler view items.
        if (eventsLayout instanceof GridLayoutManager) {
            // Horizontal spacing is added only for grid layouts. Vertical spacing below applies to
            // every layout.
            eventRecycler.addItemDecoration(
                    new SpacingItemDecoration(spanCount, RecyclerView.HORIZONTAL));
        }

        if (birthdayLayout instanceof GridLayoutManager) {
            birthdayRecycler.addItemDecoration(
                    new SpacingItemDecoration(spanCount, RecyclerView.HORIZONTAL));
        }
        // Apply vertical spacing in any layout.
        eventRecycler.addItemDecoration(
                new SpacingItemDecoration(spanCount, RecyclerView.VERTICAL));

        birthdayRecycler.addItemDecoration(
                new SpacingItemDecoration(spanCount, RecyclerView.VERTICAL));

        // Tells RecyclerView that adapter changes do not change its own size, which lets it skip a
        // relayout.
        eventRecycler.setHasFixedSize(true);
        birthdayRecycler.setHasFixedSize(true);
        eventRecycler.setLayoutManager(eventsLayout);
        birthdayRecycler.setLayoutManager(birthdayLayout);

    }




    /**
     * Reacts to a completed sync operation, gets calendar events list and updates adapter.
     */
    private final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null &&
                    "com.dm.myevents.service.action.SYNC_DONE".equals(intent.getAction())) {
                loadCalendarEvents();
            }
        }
    };


    // region Loader
    // ---------------------------------------------------------------------------------------------

    // Callbacks on loader lifecycle.

    @Override
    public void onLoadFinished(@NonNull Loader<List<AccountItem>> loader, List<AccountItem> data) {
        // Update UI elements visibility.
        eventRecycler.setVisibility(View.VISIBLE);

        // Both progress bars are hidden on every loader result, even an empty list.
        eventsProgressBar.setVisibility(View.GONE);
        birthdayProgressBar.setVisibility(View.GONE);


        // Every finished account load leads to the store-and-sync check and a calendar reload.
        syncSelectedAccounts(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<AccountItem>> loader) {
        // Update UI elements visibility.
        eventsProgressBar.setVisibility(View.VISIBLE);
        birthdayProgressBar.setVisibility(View.VISIBLE);
    }

    @NonNull
    @Override
    public Loader<List<AccountItem>> onCreateLoader(int id, @Nullable Bundle args) {
        // Create content loader for account items.
        return new AccountListLoader(getActivity());
    }

    // endregion

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Start loading accounts if required permissions are granted.
        // Otherwise request permissions from the user.
        if (hasPermissions()) {
            restartAccountLoader();
        } else {
            // The fragment's own requestPermissions routes the result to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(PERMISSIONS, 1);
        }
    }

    private class RefreshReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread, like other receivers registered through
            // LocalBroadcastManager.
            replaceWithNewFragment();
        }
    }





}
