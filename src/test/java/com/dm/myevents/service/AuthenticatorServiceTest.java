/*
 * Binds the authenticator service and calls addAccount through its binder interface, then follows
 * the returned intent into AccountCreateActivity. That activity creates the single app account and
 * finishes at once. The response then holds the account's name, and AccountCreator refuses to
 * create a second account.
 */
package com.dm.myevents.service;

import android.accounts.Account;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.dm.myevents.accounts.AccountCreateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.AccountCreator;

import static android.accounts.AccountManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthenticatorServiceTest {
    /**
     * Bundle most recently passed to onResult: first read for the intent, later for the account
     * name.
     */
    private Bundle result;

    @Test
    public void addAccountOpensTheCreateActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER"); // held by the system
        Account account = new Account("MyEvents", "com.dm.myevents.account");
        // asInterface wraps the binder from onBind, so result must be set by the time addAccount
        // returns.
        IAccountAuthenticator.Stub.asInterface(Robolectric.buildService(AuthenticatorService.class)
                .create().get().onBind(null)).addAccount(new IAccountAuthenticatorResponse.Stub() {
            public void onResult(Bundle b) { result = b; }
            public void onRequestContinued() { }
            public void onError(int c, String m) { }
        }, account.type, null, null, null);
        Intent intent = result.getParcelable(KEY_INTENT);
        assertEquals(AccountCreateActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(AccountCreateActivity.class, intent).setup().get().isFinishing());
        assertArrayEquals(new Account[]{account}, get(app).getAccounts());
        assertEquals(account.name, result.getString(KEY_ACCOUNT_NAME));
        // Once the account exists, a second creation returns null.
        assertNull(AccountCreator.createAccount(app, null));
    }
}
