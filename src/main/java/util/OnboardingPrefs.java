package util;

import android.content.Context;
import android.content.SharedPreferences;

/** Whether onboarding was completed, kept in preferences so it outlives the process. */
public final class OnboardingPrefs {

    private static final String PREFS_NAME = "onboarding";
    private static final String KEY_COMPLETED = "completed";

    private OnboardingPrefs() {
    }

    /** Called by OnBoardingActivity's Done. */
    public static void markDone(Context context) {
        prefs(context).edit().putBoolean(KEY_COMPLETED, true).apply();
    }

    /** Called by StartFragment once accounts are stored; same record as markDone. */
    public static void markComplete(Context context) {
        markDone(context);
    }

    public static boolean isOnBoardingSkipped(Context context) {
        return prefs(context).getBoolean(KEY_COMPLETED, false);
    }

    public static boolean isPending(Context context) {
        return !isOnBoardingSkipped(context);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
