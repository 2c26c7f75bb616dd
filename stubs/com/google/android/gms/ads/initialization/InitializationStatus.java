// Stand-in for the Google Mobile Ads SDK, which no registry here serves.
package com.google.android.gms.ads.initialization;

/**
 * Result of MobileAds.initialize. Empty: the stand-in has no adapters to report on.
 */
public final class InitializationStatus {
}
