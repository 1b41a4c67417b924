/*
 * Stand-in for the Unity Ads SCAR adapter interface (obfuscated in the app as
 * com.unity3d.scar.adapter.common.f_2): what Unity Ads calls to load a SCAR ad for a placement.
 */
package com.unity3d.scar.adapter.common;

import android.content.Context;

import app.ads.AdSlot;

public interface ScarAdapter {
    /** f_2.e */
    void loadInterstitialAd(Context context, AdSlot slot, ScarInterstitialAdListener listener);

    /** f_2.d */
    void loadRewardedAd(Context context, AdSlot slot, ScarRewardedAdListener listener);
}
