/*
 * Lets the system account framework add the app's account. addAccount answers with an intent
 * rather than a result: AccountManager launches that intent to show AccountCreateActivity, and the
 * activity reports back through the response object passed with it. Every other operation throws,
 * so password, token and feature requests never succeed for this account type.
 */
package auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dm.myevents.accounts.AccountCreateActivity;

/**
 * Authenticator of the app's account. The account has no password and no tokens, so only
 * adding it is supported; every other operation answers "unsupported".
 */
public final class AccountAuthenticator extends AbstractAccountAuthenticator {
    /**
     * Used only to build the intent for AccountCreateActivity in addAccount.
     */
    private final Context context;

    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The account type, token type, features and options are ignored, so any request to add the
     * account leads to the same screen.
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
            String authTokenType, String[] requiredFeatures, Bundle options) {
        // AccountCreateActivity (an AccountAuthenticatorActivity) answers through this response.
        Intent intent = new Intent(context, AccountCreateActivity.class);
        // Without the response in the intent, the activity would have no way to return the new
        // account to the caller.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle bundle = new Bundle();
        // KEY_INTENT tells AccountManager to start this intent rather than treat the bundle as a
        // finished result.
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    // The binder turns these exceptions into AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION.

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
            Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
            String authTokenType, Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
            String authTokenType, Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
            String[] features) {
        throw new UnsupportedOperationException();
    }
}
