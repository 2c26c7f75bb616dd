/*
 * Lists the instances of the app's sync calendar whose sync_data1 is unset, from now until one
 * year ahead. The view is built first; then loadEvents runs, but only if all four runtime
 * permissions are held; otherwise they are requested and onRequestPermissionsResult retries.
 * loadEvents queries the calendar provider's instances table and gives the cursor to an
 * EventAdapter. While resumed, a local broadcast receiver reloads on every sync-done broadcast.
 * The cursor field is shared by these steps: each load replaces it after closing the earlier one,
 * and onDestroyView closes whatever is left.
 */
package com.dm.myevents.app.ui.home;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dm.myevents.R;
import com.dm.myevents.service.CalendarSyncService;

import adapter.EventAdapter;

import util.LayoutManagers;

import decoration.SpacingItemDecoration;

import java.util.Calendar;

/**
 * Displays all events of user's calendars.
 */
public final class EventsFragment extends Fragment {

    private static final String TAG = EventsFragment.class.getSimpleName();

    /**
     * Checked in order by hasPermissions and passed whole to every request, always under request
     * code 1.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS};

    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    // Spacing to apply between recycler view items.
    private int spacing;

    // Cursor to work with entire events from calendar.
    private Cursor cursor;

    //region Lifecycle

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize recycler item spacing.
        spacing = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root;
        // attachToRoot is false since the fragment manager places the returned view in the
        // container.
        root = inflater.inflate(R.layout.fragment_events, container, false);
        progressBar = root.findViewById(R.id.progress_bar);
        recyclerView = root.findViewById(R.id.recycler_view);

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialize recycler view.
        RecyclerView.LayoutManager layoutManager = LayoutManagers.create(requireContext());

        // With any permission missing, nothing is queried and the progress bar keeps showing until
        // the permission result arrives.
        if (hasPermissions()) loadEvents();
        else
            requestPermissions(PERMISSIONS, 1);

        // Apply item spacing to recycler view items.
        if (layoutManager instanceof GridLayoutManager) {
            // Horizontal gaps only matter between grid columns, so they are added only when
            // LayoutManagers hands back a grid; spacing is 4 dp truncated to pixels, 8 px at
            // density 2.0.
            recyclerView.addItemDecoration(
                    new SpacingItemDecoration(spacing, RecyclerView.HORIZONTAL));
        }

        // Apply vertical spacing in any layout.
        recyclerView.addItemDecoration(
                new SpacingItemDecoration(spacing, RecyclerView.VERTICAL));
        // Lets the recycler skip re-measuring itself when the adapter's items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Called after onViewCreated, so with permissions granted loadEvents runs again here; the
     * second adapter replaces the first and the first cursor is closed.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Start content initialization if permissions are granted
        if (hasPermissions()) loadEvents();
        else requestPermissions(PERMISSIONS, 1);
    }

    /**
     * Paired with onPause: broadcasts arrive only while resumed, and any sent in between are not
     * heard.
     */
    @Override
    public void onResume() {
        // Subscribe to sync status notifications.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(refreshReceiver,
                new IntentFilter("com.dm.myevents.service.action.SYNC_DONE"));

        super.onResume();
    }

    @Override
    public void onPause() {
        // Unsubscribe from sync status notifications.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(refreshReceiver);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The result arrays are ignored; all four permissions are checked afresh, and a partial
        // grant loads nothing.
        if (requestCode == 1) {
            if (hasPermissions()) loadEvents();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Null if loadEvents never ran, as when permissions were refused.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    //endregion

    //region Helper Methods

    /**
     * Returns whether all required runtime permissions are granted.
     */
    private boolean hasPermissions() {
        // Returns at the first missing permission, logging just that one.
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(requireContext(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "Missing runtime permission: " + permission);
                return false;
            }
        }
        return true;
    }

    /**
     * Load and display event items from calendar.
     */
    private void loadEvents() {
        // Get the ID of user's calendar.
        String[] selectionArgs = new String[]{String.valueOf(CalendarSyncService.getCalendarId(requireContext()))};

        Calendar time = Calendar.getInstance();

        // End is begin plus one calendar year; across a 29 February the gap is 366 days rather
        // than 365.
        String beginTime = Long.toString(time.getTimeInMillis());
        time.add(Calendar.YEAR, 1);
        String endTime = Long.toString(time.getTimeInMillis());
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        // Begin and end millis become the two path segments the instances URI requires; rows
        // overlapping that range come back.
        builder.appendEncodedPath(beginTime);
        builder.appendEncodedPath(endTime);
        Uri uri = builder.build();

        // The adapter replaced below reads the earlier cursor, which is closed after it.
        Cursor previous = cursor;
        // ISNULL keeps rows whose sync_data1 is unset, so rows BirthdaysFragment shows with
        // NOTNULL never appear here.
        cursor = requireContext()
                .getContentResolver()
                .query(uri, EventAdapter.PROJECTION, "sync_data1 ISNULL AND " + CalendarContract
                        .Instances.CALENDAR_ID
                        + "=?", selectionArgs, "dtstart ASC");

        EventAdapter adapter = new EventAdapter(requireContext(), cursor);

        progressBar.setVisibility(View.GONE);

        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
        if (previous != null) previous.close();

    }

    /**
     * Watches sync service for successful actions which cause calendar events list to be updated.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                // One case only; other actions do nothing, and the filter registered in onResume
                // lets no others through.
                switch (intent.getAction()) {
                    case "com.dm.myevents.service.action.SYNC_DONE":
                        // Update events list
                        loadEvents();
                        break;
                }
            }
        }
    };

    //endregion

}
