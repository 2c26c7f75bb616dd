/*
 * Prepares the shared Robolectric environment for app tests. start clears the local broadcast
 * manager singleton, turns off activity resolution checks, and registers the app's account list
 * provider plus calendar and contacts stubs under their authorities. startGranted also grants the
 * four permissions. Tests call one of them before building any activity.
 */
package com.dm.myevents;

import android.Manifest;
import android.app.Application;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dm.myevents.provider.AccountListContract;
import com.dm.myevents.provider.AccountListProvider;
import com.dm.myevents.stubs.CalendarProviderStub;
import com.dm.myevents.stubs.ContactsProviderStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/** The host set-up every test shares: the providers Robolectric does not start, and the permissions. */
public final class TestHost {
    /**
     * Order matters to callers: StartActivityTest denies index 3, GET_ACCOUNTS, by position.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CONTACTS,
            Manifest.permission.GET_ACCOUNTS};

    /** Registers the app's account list provider and the calendar and contacts stand-ins. */
    public static Application start() {
        // A new process would carry neither the last test's receivers nor its activity checks.
        try {
            // Nulling the private static field makes the next getInstance build a new manager, so
            // receivers registered by an earlier test in the same JVM no longer receive
            // broadcasts.
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            // Fails the test if the field cannot be found or set.
            throw new AssertionError(e);
        }
        // With checks off, startActivity succeeds even when no activity resolves the intent, so
        // launched intents can be recorded; StartActivityTest turns the checks back on to reach
        // the no-app path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        Robolectric.setupContentProvider(AccountListProvider.class, AccountListContract.AUTHORITY);
        Robolectric.setupContentProvider(CalendarProviderStub.class, "com.android.calendar");
        Robolectric.setupContentProvider(ContactsProviderStub.class, "com.android.contacts");
        return RuntimeEnvironment.getApplication();
    }

    /** As start, with the calendar, contacts and accounts permissions granted. */
    public static Application startGranted() {
        Application app = start();
        shadowOf(app).grantPermissions(PERMISSIONS);
        return app;
    }
}
