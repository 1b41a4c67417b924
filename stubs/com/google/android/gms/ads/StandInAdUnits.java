/*
 * Part of the Google Mobile Ads stand-in (no such class in the real SDK): the ad units the stand-in
 * knows. They are Google's published sample ad units for Android; a load for any other ad unit id
 * answers at once with a LoadAdError (ERROR_CODE_INVALID_REQUEST).
 */
package com.google.android.gms.ads;

public final class StandInAdUnits {
    public static final String INTERSTITIAL = "ca-app-pub-3940256099942544/1033173712";
    public static final String REWARDED = "ca-app-pub-3940256099942544/5224354917";

    private StandInAdUnits() {
    }

    /** Returns null when adUnitId is the known one, else the load error to report. */
    public static LoadAdError check(String adUnitId, String knownAdUnitId) {
        if (knownAdUnitId.equals(adUnitId)) {
            return null;
        }
        return new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Ad unit id not known: " + adUnitId);
    }
}
