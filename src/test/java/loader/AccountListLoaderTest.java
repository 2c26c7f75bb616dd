/*
 * Adds two device accounts, starts AccountListLoader and waits for its single delivery, which must
 * hold one item per account, shown as name and type.
 */
package loader;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountListLoaderTest {
    @Test
    public void deliversOneItemPerDeviceAccount() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AccountManager.get(context).addAccountExplicitly(new Account("a", "t"), null, null);
        AccountManager.get(context).addAccountExplicitly(new Account("b", "u"), null, null);
        AccountListLoader loader = new AccountListLoader(context);
        List<Object> delivered = new ArrayList<>();
        loader.registerListener(0, (l, data) -> delivered.add(data));
        loader.startLoading();
        // The result may come from another thread, so the loop sleeps in 10 ms steps for up to
        // about five seconds and drains the main looper so the delivery reaches the listener.
        for (int i = 0; delivered.isEmpty() && i < 500; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one delivery, whose list holds both accounts in order.
        assertEquals("[[a (t), b (u)]]", delivered.toString());
    }
}
