/*
 * Connects the ads SDK's rewarded-ad callbacks to the adapter listener and to the owning loader.
 * The loader passes loadCallback to the SDK's load; on success that callback registers
 * showCallback on the ad and stores the ad on the loader. When the loader shows the ad it passes
 * rewardCallback. The SDK then drives showCallback and rewardCallback, which forward each event to
 * the adapter listener.
 */
package ads.scar.loader;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.unity3d.scar.adapter.common.ScarRewardedAdListener;

public class RewardedCallbacks extends AdListenerHolder {

    public final ScarRewardedAdListener adapterListener;
    public final RewardedAdLoader loader;
    public final RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            super.onAdFailedToLoad(adError);
            // Failure only reports the code and the text; any ad stored by an earlier load stays
            // on the loader.
            adapterListener.onAdFailedToLoad(adError.getCode(), adError.toString());
        }

        @Override
        public void onAdLoaded(RewardedAd rewardedAd) {
            super.onAdLoaded(rewardedAd);
            // Order matters here. The adapter listener is told first, then the show callback is
            // attached and the ad stored. Only then is the app listener, if any, told, so a show()
            // it makes finds the ad.
            adapterListener.onAdLoaded();
            rewardedAd.setFullScreenContentCallback(showCallback);
            loader.setAd(rewardedAd);
            if (listener != null)
                listener.onAdLoaded();

        }
    };
    public final OnUserEarnedRewardListener rewardCallback = new OnUserEarnedRewardListener() {
        @Override
        public void onUserEarnedReward(RewardItem rewardItem) {
            // The reward item's type and amount are dropped; the adapter listener is only told
            // that a reward was earned.
            adapterListener.onUserEarnedReward();
        }
    };
    public final FullScreenContentCallback showCallback = new FullScreenContentCallback() {
        @Override
        public void onAdClicked() {
            super.onAdClicked();
            adapterListener.onAdClicked();
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            adapterListener.onAdClosed();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adErrorCause) {
            super.onAdFailedToShowFullScreenContent(adErrorCause);
            adapterListener.onAdFailedToShow(adErrorCause.getCode(), adErrorCause.toString());
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            adapterListener.onAdImpression();
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            adapterListener.onAdOpened();
        }
    };


    public RewardedCallbacks(ScarRewardedAdListener adapterListener, RewardedAdLoader loader) {
        this.adapterListener = adapterListener;
        this.loader = loader;
    }

    public RewardedAdLoadCallback getLoadCallback() {
        return loadCallback;
    }


    public OnUserEarnedRewardListener getRewardCallback() {
        return rewardCallback;
    }
}
