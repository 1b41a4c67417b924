/*
 * Bridges the ads SDK's interstitial callbacks to the adapter listener and to the owning loader.
 * The loader passes the load callback to the SDK, and that callback reports success or failure to
 * the adapter listener. On success it also attaches the show callback to the ad and stores the ad
 * on the loader, so show() can use it. The show callback forwards click, dismiss, show-failure,
 * impression and opened events one-to-one.
 */
package ads.scar.loader;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.unity3d.scar.adapter.common.ScarInterstitialAdListener;

public class InterstitialCallbacks extends AdListenerHolder {

    public final ScarInterstitialAdListener adapterListener;

    public final InterstitialAdLoadCallback loadCallback = new InterstitialAdLoadCallback() {
        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            super.onAdFailedToLoad(adError);
            // A failed load leaves any ad the loader stored earlier untouched; the error code and
            // the error's text are passed on.
            adapterListener.onAdFailedToLoad(adError.getCode(), adError.toString());
        }

        @Override
        public void onAdLoaded(InterstitialAd ad) {
            super.onAdLoaded(ad);
            // The adapter listener hears of the load before the show callback is attached and
            // setAd runs. The app listener, when loadAd set one, hears only after the ad is
            // stored.
            adapterListener.onAdLoaded();
            ad.setFullScreenContentCallback(showCallback);
            loader.setAd(ad);
            if (listener != null)
                listener.onAdLoaded();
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
    public final InterstitialAdLoader loader;

    public InterstitialCallbacks(ScarInterstitialAdListener adapterListener, InterstitialAdLoader loader) {
        this.adapterListener = adapterListener;
        this.loader = loader;
    }

    public InterstitialAdLoadCallback getLoadCallback() {
        return loadCallback;
    }


}
