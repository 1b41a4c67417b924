package app.ads2;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.unity3d.scar.adapter.common.ScarRewardedAdListener;

import app.ads.AdLoadListener;
import com.google.android.gms.ads.rewarded.RewardedAd;

/**
 * Holds the load and show callbacks for a rewarded ad. The load callback overrides nothing; the
 * show callback implements only the required reward method, with an empty body.
 */
public class RewardedAdLoader  {

    public AdLoadListener callback;
    public RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {};
    public RewardedAdCallback rewardedCallback = new RewardedAdCallback() {
        @Override
        public void onUserEarnedReward(RewardItem rewardItem) {
        }
    };

    public RewardedAd adConfig;
    public ScarRewardedAdListener eventHandler;

    public RewardedAdLoader(RewardedAd adLoadedInfo, ScarRewardedAdListener eventHandler) {
        this.adConfig = adLoadedInfo;
        this.eventHandler = eventHandler;
    }

    /**
     * Returns the same instance on every call.
     */
    public RewardedAdCallback getRewardedCallback() {
        return this.rewardedCallback;
    }

    public RewardedAdLoadCallback getLoadCallback() {
        return this.loadCallback;
    }

    public void setCallback(AdLoadListener callback) {
        this.callback = callback;
    }

}
