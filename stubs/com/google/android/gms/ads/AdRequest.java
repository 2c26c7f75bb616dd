// Stand-in for the Google Mobile Ads SDK, which no registry here serves.
package com.google.android.gms.ads;

/**
 * An ad request. Carries nothing, since the stand-in makes no network call.
 */
public final class AdRequest {

    private AdRequest() {
    }

    /**
     * Has only build, unlike the SDK's builder, which also takes keywords, a content URL and
     * extras.
     */
    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
