/*
 * Stand-in for Google Mobile Ads' InitializationStatus: the status MobileAds.initialize reports
 * (the adapters' states are not kept, as no caller reads them).
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
