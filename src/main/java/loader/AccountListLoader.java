/*
 * Reads the device's accounts on a background thread through AsyncTaskLoader and wraps each one in
 * an AccountItem. deliverResult caches the last list, and onStartLoading reuses that cache, so a
 * restarted screen shows it at once instead of querying again.
 */
package loader;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.List;

import model.AccountItem;

/** Loads the device's accounts off the main thread, one AccountItem per account. */
public class AccountListLoader extends AsyncTaskLoader<List<AccountItem>> {
    private List<AccountItem> accounts;

    public AccountListLoader(Context context) {
        super(context);
    }

    @Override
    public List<AccountItem> loadInBackground() {
        List<AccountItem> items = new ArrayList<>();
        // An empty account array gives an empty list, never null, so receivers need no null check.
        for (Account account : AccountManager.get(getContext()).getAccounts()) {
            items.add(new AccountItem(account));
        }
        return items;
    }

    @Override
    public void deliverResult(List<AccountItem> data) {
        accounts = data;
        super.deliverResult(data);
    }

    /** A cached list is delivered again without a new load; callers restart to refresh. */
    @Override
    protected void onStartLoading() {
        if (accounts != null) {
            deliverResult(accounts);
        } else {
            forceLoad();
        }
    }
}
