// Stand-in for the Google Mobile Ads SDK, which no registry here serves.
package com.google.android.gms.ads;

/**
 * Told when a full-screen ad is shown, dismissed or fails to show. No-op defaults, so callers
 * override only what they need.
 */
public abstract class FullScreenContentCallback {

    /**
     * Lacks the SDK's onAdClicked and onAdImpression.
     */
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
