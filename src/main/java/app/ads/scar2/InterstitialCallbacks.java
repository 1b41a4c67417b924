package app.ads.scar2;

import com.unity3d.scar.adapter.common.g_2;

import w7.j_2;
import w7.k_2;

/**
 * Forwards interstitial load and show events to adListener and hands the loaded ad back to the
 * adapter.
 */
public class InterstitialCallbacks extends AdListenerHolder {
    public final g_2 adListener;
    public final ScarInterstitialAd ad;

    public InterstitialCallbacks(g_2 adListener, ScarInterstitialAd ad) {
        this.adListener = adListener;
        this.ad = ad;
    }

    public final h8.b_2 loadCallback = new h8.b_2() {
        @Override
        public void a(k_2 adError) {
            super.a(adError);
            adListener.onAdFailedToLoad(adError.b(), adError.toString());
        }

        @Override
        public void b(h8.a_2 interstitialAd) {
            super.b(interstitialAd);
            adListener.onAdLoaded();
            // The show callback is attached and the ad stored before the load listener hears of
            // it, so the listener can call show right away.
            interstitialAd.c(showCallback);
            ad.setAd(interstitialAd);
            // Stays null until load has set a listener.
            if (listener != null) {
                listener.onAdLoaded();
            }
        }
    };


    public final j_2 showCallback = new j_2() {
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



    public h8.b_2 getLoadCallback() {
        return loadCallback;
    }
}
