/*
 * Wraps one Account for list display; toString joins its name and type.
 */
package model;

import android.accounts.Account;

/** One device account, as AccountListLoader delivers it. */
public final class AccountItem {
    private final Account account;

    public AccountItem(Account account) {
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }

    /** The line a list shows for this account. */
    @Override
    public String toString() {
        // For example, name "home" and type "local" produce "home (local)".
        return account.name + " (" + account.type + ")";
    }
}
