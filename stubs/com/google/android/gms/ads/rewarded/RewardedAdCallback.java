/*
 * Stand-in for the show callback of Google Mobile Ads' older rewarded API. The app only makes
 * empty subclasses of it, so it has no members here.
 */
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {
}
