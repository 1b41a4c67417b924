/*
 * Bridges rewarded-ad load, full-screen and reward events from the ads SDK to a
 * ScarRewardedAdListener, in the same shape as the interstitial bridge plus a reward hook. On a
 * successful load, loadCallback attaches showCallback, hands the ad to the owning ScarRewardedAd,
 * and then notifies the optional AdLoadListener. ScarRewardedAd.show passes rewardCallback to the
 * SDK, which calls it when the user earns the reward.
 */
package app.ads.scar2;

import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.unity3d.scar.adapter.common.ScarRewardedAdListener;

public class RewardedCallbacks extends AdListenerHolder {
    public final ScarRewardedAdListener adListener;
    public final ScarRewardedAd ad;
    public RewardedCallbacks(ScarRewardedAdListener rewardedAdListener, ScarRewardedAd rewardedItem) {
        adListener = rewardedAdListener;
        ad = rewardedItem;
    }


    public RewardedAdLoadCallback getLoadCallback() {
        return loadCallback;
    }

    public OnUserEarnedRewardListener getRewardCallback() {
        return rewardCallback;
    }

    final public RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            super.onAdFailedToLoad(adError);
            // The listener receives the SDK error's numeric code and its toString() text.
            adListener.onAdFailedToLoad(adError.getCode(), adError.toString());
        }

        @Override
        public void onAdLoaded(RewardedAd rewardedAd) {
            super.onAdLoaded(rewardedAd);
            adListener.onAdLoaded();
            // showCallback is declared further down, but it is read only when the load finishes,
            // after all field initializers have run.
            rewardedAd.setFullScreenContentCallback(showCallback);
            // The ad is set before the AdLoadListener is notified, so the adapter's show() can
            // already find it.
            ad.setAd(rewardedAd);
            if (listener != null) {
                listener.onAdLoaded();
            }
        }
    };


    final public FullScreenContentCallback showCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            adListener.onAdClosed();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adErrorCause) {
            super.onAdFailedToShowFullScreenContent(adErrorCause);
            adListener.onAdFailedToShow(adErrorCause.getCode(), adErrorCause.toString());
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            adListener.onAdImpression();
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            adListener.onAdOpened();
        }
    };


    final public OnUserEarnedRewardListener rewardCallback = new OnUserEarnedRewardListener() {
        @Override
        public void onUserEarnedReward(RewardItem rewardItem) {
            // The RewardItem's amount and type are not passed on, so the listener only learns that
            // a reward was earned.
            adListener.onUserEarnedReward();
        }
    };

}
