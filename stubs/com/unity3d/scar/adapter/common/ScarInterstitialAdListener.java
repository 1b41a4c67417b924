/*
 * Stand-in for the Unity Ads SCAR adapter's interstitial listener (obfuscated in the app as
 * com.unity3d.scar.adapter.common.g_2): the Unity Ads side that hears an interstitial's events.
 */
package com.unity3d.scar.adapter.common;

public interface ScarInterstitialAdListener {
    void onAdLoaded();

    void onAdFailedToLoad(int errorCode, String errorMessage);

    void onAdOpened();

    void onAdClicked();

    void onAdClosed();

    void onAdFailedToShow(int errorCode, String errorMessage);

    void onAdImpression();
}
