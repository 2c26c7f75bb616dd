// Stand-in for the Google Mobile Ads SDK, which no registry here serves.
package com.google.android.gms.ads;

/**
 * An error while loading an ad.
 */
public class LoadAdError extends AdError {

    /**
     * Takes no domain, cause or response info, which the SDK's constructor also takes.
     */
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
