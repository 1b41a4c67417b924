/*
 * Stand-in for Google Mobile Ads' AdFormat: the two formats the app asks query info for.
 */
package com.google.android.gms.ads;

/**
 * The real enum also has BANNER, NATIVE and other formats.
 */
public enum AdFormat {
    INTERSTITIAL,
    REWARDED
}
