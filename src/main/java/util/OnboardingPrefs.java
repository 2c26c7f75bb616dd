/*
 * Wraps one private preferences file with two boolean keys: markDone and isOnBoardingSkipped write
 * and read one, and markComplete and isPending the other. Writes use apply, so they return before
 * the values reach disk.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Two records kept in preferences so they outlive the process: whether the onboarding screens were
 * finished with Done, and whether the first storing of the account selection (with its sync) ran.
 */
public final class OnboardingPrefs {

    private static final String PREFS_NAME = "onboarding";
    private static final String KEY_COMPLETED = "completed";
    private static final String KEY_ACCOUNTS_STORED = "accounts_stored";

    private OnboardingPrefs() {
    }

    /** Called by OnBoardingActivity's Done. */
    public static void markDone(Context context) {
        prefs(context).edit().putBoolean(KEY_COMPLETED, true).apply();
    }

    /** Called by StartFragment once accounts are stored; its own record, apart from markDone's. */
    public static void markComplete(Context context) {
        prefs(context).edit().putBoolean(KEY_ACCOUNTS_STORED, true).apply();
    }

    public static boolean isOnBoardingSkipped(Context context) {
        // Defaults to false, so a fresh install reads false until markDone has run.
        return prefs(context).getBoolean(KEY_COMPLETED, false);
    }

    public static boolean isPending(Context context) {
        // Inverted: true until markComplete has stored its flag, so a fresh install counts as
        // pending.
        return !prefs(context).getBoolean(KEY_ACCOUNTS_STORED, false);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
