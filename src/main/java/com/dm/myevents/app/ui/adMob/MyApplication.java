/*
 * Manages app-open ads for the whole process. It records the most recently started activity and
 * shows an ad there each time the app comes to the foreground. Splash screens can also show an ad
 * and then run a callback. AppOpenAdManager keeps at most one loaded ad, counts it as fresh for
 * four hours, blocks overlapping loads and shows, and loads a new ad after each use.
 */
package com.dm.myevents.app.ui.adMob;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.Date;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    /**
     * Not updated while an ad is showing, so the ad's own screen never becomes the target.
     */
    private Activity currentActivity;

    private AppOpenAdManager adManager;

    /**
     * The callback runs at once when no fresh ad exists; otherwise it runs after the ad is
     * dismissed or fails to show. If an ad is already on screen, the callback is not run.
     */
    public void showAdIfAvailable(@NonNull final Activity activity,
                                  @NonNull AdCallback callback) {
        adManager.showAdThenRun(activity, callback);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // The process lifecycle sends ON_START when the app as a whole moves to the foreground,
        // and that triggers onMoveToForeground.
        ProcessLifecycleOwner.get()
                .getLifecycle()
                .addObserver(this);

        adManager = new MyApplication.AppOpenAdManager();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        adManager.showAdOnStart(currentActivity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        if (!adManager.isShowingAd) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}

    public interface AdCallback {

        void onComplete();
    }

    private class AppOpenAdManager{

        private boolean isLoadingAd = false;
        private boolean isShowingAd = false;
        private AppOpenAd appOpenAd = null;
        private long loadTime = 0;


        public AppOpenAdManager(){}

        private void loadAd(Context context) {
            // A load already in progress or a fresh ad makes the call a no-op. Both load callbacks
            // clear isLoadingAd, so a failure does not block later loads.
            if (isLoadingAd || isAdAvailable()) {
                return;
            }
            isLoadingAd = true;
            AdRequest request = new AdRequest.Builder().build();
            // orientation 1: portrait
            AppOpenAd.load(
                    context, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", request,
                    1, new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            appOpenAd = ad;
                            isLoadingAd = false;
                            // The load time feeds the freshness check in isAdAvailable.
                            loadTime = (new Date()).getTime();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            isLoadingAd = false;
                        }
                    });
        }

        private boolean isAdAvailable() {
            // An ad counts as fresh for four hours: 4 × 3,600,000 = 14,400,000 ms. An ad loaded
            // 3h59m ago can be shown; one loaded 4h ago cannot.
            return appOpenAd != null && wasLoadedWithin(4);
        }

        private boolean wasLoadedWithin(long numHours) {
            long dateDifference = (new Date()).getTime() - loadTime;
            long numMilliSecondsPerHour = 3600000;
            return (dateDifference < (numMilliSecondsPerHour * numHours));
        }

        /**
         * No-op callback for foreground shows, where nothing has to follow the ad.
         */
        private static void doNothing() {
        }

        private void showAdOnStart(Activity activity) {
            showAdThenRun(activity, AppOpenAdManager::doNothing);
        }

        private void showAdThenRun(Activity activity, AdCallback callback) {
            if (isShowingAd) {
                return;
            }

            // With no fresh ad, the caller continues at once and a load starts for next time.
            if (!isAdAvailable()) {
                callback.onComplete();
                loadAd(activity);
                return;
            }

            appOpenAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Dismissal and a failure to show are handled the same way: drop the
                            // used ad, clear the flag, run the callback, then load again.
                            appOpenAd = null;
                            isShowingAd = false;
                            callback.onComplete();
                            loadAd(activity);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            appOpenAd = null;
                            isShowingAd = false;
                            callback.onComplete();
                            loadAd(activity);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {}
                    });
            // Set before show(), so foreground events during the ad are ignored and
            // currentActivity stays put.
            isShowingAd = true;
            appOpenAd.show(activity);

        }

    }
}
