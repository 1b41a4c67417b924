/*
 * Bridges the Google Mobile Ads interstitial callbacks to a ScarInterstitialAdListener, and also
 * tells the optional load callback when loading succeeds.
 */
package app.ads2;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.unity3d.scar.adapter.common.ScarInterstitialAdListener;

import app.ads.AdLoadListener;

public class InterstitialAdListener {

    public ScarInterstitialAdListener eventHandler;
    public AdLoadListener callback;
    public InterstitialAd interstitialAd;


    /**
     * Created with the object, so getAdListener returns the same instance every time; eventHandler
     * must be non-null before any callback fires.
     */
    public AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            eventHandler.onAdLoaded();
            // callback is set through setCallback before loading and may be null; load failures go
            // only to eventHandler, not to callback.
            if (callback != null) callback.onAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            // Passes on the numeric error code and the error's string form.
            eventHandler.onAdFailedToLoad(adError.getCode(), adError.toString());
        }

        @Override
        public void onAdOpened() {
            eventHandler.onAdOpened();
        }

        @Override
        public void onAdClicked() {
            eventHandler.onAdClicked();
        }

        @Override
        public void onAdClosed() {
            eventHandler.onAdClosed();
        }
    };

    public InterstitialAdListener(InterstitialAd interstitialAd, ScarInterstitialAdListener eventHandler) {
        this.interstitialAd = interstitialAd;
        this.eventHandler = eventHandler;
    }

    public AdListener getAdListener() {
        return this.adListener;
    }

    public void setCallback(AdLoadListener callback) {
        this.callback = callback;
    }

}
