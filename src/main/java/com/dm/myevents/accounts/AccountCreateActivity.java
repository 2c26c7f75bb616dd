/*
 * Runs AccountCreator.createAccount with a null second argument as soon as the activity starts,
 * passes any non-null result bundle to the account authenticator, then closes.
 */
package com.dm.myevents.accounts;

import android.accounts.AccountAuthenticatorActivity;
import android.os.Bundle;

import util.AccountCreator;

public final class AccountCreateActivity extends AccountAuthenticatorActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle result = AccountCreator.createAccount(this, null);
        if (result != null) {
            setAccountAuthenticatorResult(result);
        }
        finish();
    }
}
