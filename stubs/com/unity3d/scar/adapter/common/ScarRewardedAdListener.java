/*
 * Stand-in for the Unity Ads SCAR adapter's rewarded listener (obfuscated in the app as
 * com.unity3d.scar.adapter.common.h_2): the Unity Ads side that hears a rewarded ad's events.
 */
package com.unity3d.scar.adapter.common;

public interface ScarRewardedAdListener {
    void onAdLoaded();

    void onAdFailedToLoad(int errorCode, String errorMessage);

    void onAdOpened();

    void onAdClicked();

    void onAdClosed();

    void onAdFailedToShow(int errorCode, String errorMessage);

    void onAdImpression();

    void onUserEarnedReward();
}
