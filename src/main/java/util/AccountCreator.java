/*
 * Registers one account with the account manager, named and typed from string resources, and
 * reports it under the AccountManager keys used for authenticator results.
 */
package util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import com.dm.myevents.R;

/** Adds the app's own account, whose name and type live in the string resources. */
public final class AccountCreator {
    private AccountCreator() {
    }

    /**
     * Returns the authenticator result (account name and type), or null when the account
     * manager refused the account, for example because it exists already.
     */
    public static Bundle createAccount(Context context, Bundle userData) {
        Account account = new Account(context.getString(R.string.account_name),
                context.getString(R.string.account_type));
        // Added with no password; the userData bundle becomes the account's user data and may be
        // null.
        if (!AccountManager.get(context).addAccountExplicitly(account, null, userData)) {
            return null;
        }
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        return result;
    }
}
