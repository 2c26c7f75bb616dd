// Stand-in for the Google Mobile Ads SDK, which no registry here serves.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * App open ad. Loading always delivers a blank ad; showing reports shown, then dismissed.
 */
public final class AppOpenAd {

    private FullScreenContentCallback callback;

    private AppOpenAd() {
    }

    /**
     * Delivers the ad on the main thread later, as the real SDK does, so callers never see the
     * callback run inside load.
     */
    public static void load(Context context, String adUnitId, AdRequest request, int orientation,
                            AppOpenAdLoadCallback loadCallback) {
        // Ignores the unit id, request and orientation, and never calls onAdFailedToLoad, which
        // the SDK does when no ad is served.
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new AppOpenAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * Reports shown at once and dismissed on a later main-thread turn, so the ad counts as
     * showing in between, as a real one does while on screen.
     */
    public void show(Activity activity) {
        final FullScreenContentCallback cb = callback;
        if (cb == null) {
            return;
        }
        cb.onAdShowedFullScreenContent();
        // Dismissed on its own, whereas a real ad stays until the user closes it.
        new Handler(Looper.getMainLooper()).post(cb::onAdDismissedFullScreenContent);
    }

    public abstract static class AppOpenAdLoadCallback {

        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }
    }
}
