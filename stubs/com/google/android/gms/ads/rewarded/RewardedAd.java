/*
 * Stand-in for Google Mobile Ads' RewardedAd. load answers at once: an ad for the known sample
 * rewarded unit (StandInAdUnits), a load error for any other ad unit id. show reports shown,
 * impression, the earned reward (type "reward", amount 1) and dismissed; showing the same ad again
 * reports a failure to show.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.StandInAdUnits;

public final class RewardedAd {
    private static final RewardItem REWARD = new RewardItem() {
        @Override
        public String getType() {
            return "reward";
        }

        @Override
        public int getAmount() {
            return 1;
        }
    };

    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;
    private boolean immersiveMode;

    private RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        LoadAdError error = StandInAdUnits.check(adUnitId, StandInAdUnits.REWARDED);
        if (error == null) {
            loadCallback.onAdLoaded(new RewardedAd(adUnitId));
        } else {
            loadCallback.onAdFailedToLoad(error);
        }
    }

    /**
     * Stored but never read; the SDK applies it when the ad is shown.
     */
    public void setImmersiveMode(boolean immersiveModeEnabled) {
        this.immersiveMode = immersiveModeEnabled;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (shown) {
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown."));
            }
            return;
        }
        shown = true;
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
        }
        rewardListener.onUserEarnedReward(REWARD);
        if (callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
    }
}
