// Stand-in for the Google Mobile Ads SDK, which no registry here serves.
package com.google.android.gms.ads;

/**
 * An error reported by the ad service.
 */
public class AdError {

    private final int code;
    private final String message;

    /**
     * Takes no domain, unlike the SDK's AdError, whose constructor also asks for one.
     */
    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
