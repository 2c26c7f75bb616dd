/*
 * Splash screen that initializes Mobile Ads, loads the banner in its layout, and runs a
 * five-second countdown with a text label and a progress bar. When the countdown ends, it asks
 * MyApplication to show an app-open ad and opens StartActivity once the ad is over. If the
 * application is not MyApplication, it opens StartActivity directly. Closing the splash first
 * cancels the countdown.
 */
package com.dm.myevents.app.ui.adMob;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dm.myevents.R;
import com.dm.myevents.app.StartActivity;
import com.google.android.gms.ads.AdView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;

public class SplashActivity extends androidx.appcompat.app.AppCompatActivity {

    private long secondsRemaining;
    private AdView adView;
    /**
     * Kept so onDestroy can cancel the running countdown.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Initialization and the banner request start independently; the banner load does not wait
        // for the callback.
        MobileAds.initialize(
                this,
                SplashActivity::onInitializationComplete);
        adView = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        startCountdown(5L); // 5 seconds

    }

    /**
     * The status passed in is ignored.
     */
    private static void onInitializationComplete(@Nullable InitializationStatus status) {
    }

    private void startCountdown(final long seconds){
        final TextView timerText = findViewById(R.id.timer);
        final ProgressBar progressBar = findViewById(R.id.progressBar);
        // Ticks every 1000 ms over seconds × 1000 ms in total.
        @SuppressLint("SetTextI18n") CountDownTimer countDownTimer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Integer division rounds down, and adding 1 counts the current second: 4300 ms
                // left gives 5. The progress is then 100 / seconds left: 5→20, 4→25, 3→33, 2→50,
                // 1→100. The value is always at least 1, so the division is safe.
                secondsRemaining = (millisUntilFinished / 1000) + 1;
                timerText.setText("App is done loading in: " + secondsRemaining);
                int progressPercentage = 100 / (int) secondsRemaining;
                progressBar.setProgress(progressPercentage);
            }

            @Override
            public void onFinish() {
                secondsRemaining = 0;
                timerText.setText("Done.");

                Application application = getApplication();

                // If the application is of type MyApplication, it will managed the app open ad.
                if (!(application instanceof MyApplication)) {
                    Log.e("SplashActivity", "Failed to cast application to MyApplication.");
                    openMainActivity();
                    return;
                }

                ((MyApplication) application).showAdIfAvailable(SplashActivity.this, this::goToMain);

            }
            // Passed as the ad callback. Inside the timer's anonymous class, this::goToMain refers
            // to the timer's own method, which forwards to the activity.
            private void goToMain() { openMainActivity();
                }
        };
        countDownTimer.start();
        this.countDownTimer = countDownTimer;
    }

    @Override
    protected void onDestroy() {
        // A closed splash neither shows the ad nor opens StartActivity.
        countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Starts StartActivity; this method does not finish the splash.
     */
    public void openMainActivity()
    {
        Intent homeIntent = new Intent(SplashActivity.this, StartActivity.class);
        startActivity(homeIntent);
    }




}
