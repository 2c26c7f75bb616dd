/*
 * Checks that saving accounts replaces the stored list instead of adding to it. After two accounts
 * are saved and then one, only the one comes back, compared by the name and type that Account
 * equality uses.
 */
package com.dm.myevents.provider;

import android.accounts.Account;
import android.app.Application;

import com.dm.myevents.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {
    @Test
    public void saveReplacesTheStoredSelection() {
        Application app = TestHost.start();
        List<Account> two = List.of(new Account("a", "t"), new Account("b", "u"));
        AccountStore.saveAccounts(app, two);
        assertEquals(two, AccountStore.getAccounts(app));
        List<Account> one = List.of(new Account("c", "t"));
        AccountStore.saveAccounts(app, one);
        assertEquals(one, AccountStore.getAccounts(app));
    }
}
