/*
 * Stand-in for the show callback of Google Mobile Ads' older rewarded API: only its one abstract
 * method, the reward, which the app's subclass implements.
 */
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {
    public abstract void onUserEarnedReward(RewardItem rewardItem);
}
