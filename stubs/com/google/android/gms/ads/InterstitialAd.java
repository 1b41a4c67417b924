/*
 * Stand-in for Google Mobile Ads' older InterstitialAd API (one object per ad unit, loadAd/show).
 * loadAd answers at once: loaded for the known sample interstitial unit (StandInAdUnits), a load
 * error for any other ad unit id. show() on a loaded ad reports opened then closed, and uses the ad up.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // An unset ad unit id gives a load error here, where the real API throws.
        LoadAdError error = StandInAdUnits.check(adUnitId, StandInAdUnits.INTERSTITIAL);
        loaded = error == null;
        if (adListener == null) {
            return;
        }
        if (error == null) {
            adListener.onAdLoaded();
        } else {
            adListener.onAdFailedToLoad(error);
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (adListener != null) {
            adListener.onAdOpened();
            adListener.onAdClosed();
        }
    }
}
