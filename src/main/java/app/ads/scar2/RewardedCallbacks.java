package app.ads.scar2;

import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.unity3d.scar.adapter.common.h_2;

import w7.j_2;
import w7.k_2;
import w7.o_2;

/**
 * Forwards rewarded-ad load, show and reward events to adListener and hands the loaded ad back to
 * the adapter.
 */
public class RewardedCallbacks extends AdListenerHolder {
    public final h_2 adListener;
    public final ScarRewardedAd ad;
    public RewardedCallbacks(h_2 rewardedAdListener, ScarRewardedAd rewardedItem) {
        adListener = rewardedAdListener;
        ad = rewardedItem;
    }


    public RewardedAdLoadCallback getLoadCallback() {
        return loadCallback;
    }

    public o_2 getRewardCallback() {
        return rewardCallback;
    }

    final public RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
        @Override
        public void a(k_2 adError) {
            super.a(adError);
            adListener.onAdFailedToLoad(adError.b(), adError.toString());
        }

        @Override
        public void b(o8.c_2 rewardedAd) {
            super.b(rewardedAd);
            adListener.onAdLoaded();
            // The show callback is attached and the ad stored before the load listener hears of
            // it, so the listener can call show right away.
            rewardedAd.e(showCallback);
            ad.setAd(rewardedAd);
            // Stays null until load has set a listener.
            if (listener != null) {
                listener.onAdLoaded();
            }
        }
    };


    final public j_2 showCallback = new j_2() {
        @Override
        public void c() {
            super.c();
            adListener.onAdClosed();
        }

        @Override
        public void d(w7.b_2 adErrorCause) {
            super.d(adErrorCause);
            adListener.onAdFailedToShow(adErrorCause.b(), adErrorCause.toString());
        }

        @Override
        public void e() {
            super.e();
            adListener.onAdImpression();
        }

        @Override
        public void f() {
            super.f();
            adListener.onAdOpened();
        }
    };


    /**
     * Passed to the ad only when it is shown.
     */
    final public o_2 rewardCallback = new o_2() {
        @Override
        public void a(o8.b_2 rewardItem) {
            adListener.onUserEarnedReward();
        }
    };

}
