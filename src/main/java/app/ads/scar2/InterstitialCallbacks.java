/*
 * Bridges interstitial load and full-screen events from the ads SDK to a
 * ScarInterstitialAdListener. The SDK calls loadCallback when a load ends. On success it attaches
 * showCallback to the loaded ad, hands the ad to the owning ScarInterstitialAd, and then tells the
 * optional AdLoadListener from the base class. showCallback maps the dismiss, show-failure,
 * impression and open events to the listener's closed, failed-to-show, impression and opened
 * calls.
 */
package app.ads.scar2;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.unity3d.scar.adapter.common.ScarInterstitialAdListener;

public class InterstitialCallbacks extends AdListenerHolder {
    public final ScarInterstitialAdListener adListener;
    public final ScarInterstitialAd ad;

    public InterstitialCallbacks(ScarInterstitialAdListener adListener, ScarInterstitialAd ad) {
        this.adListener = adListener;
        this.ad = ad;
    }

    public final InterstitialAdLoadCallback loadCallback = new InterstitialAdLoadCallback() {
        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            super.onAdFailedToLoad(adError);
            // The listener receives the SDK error's numeric code and its toString() text.
            adListener.onAdFailedToLoad(adError.getCode(), adError.toString());
        }

        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
            super.onAdLoaded(interstitialAd);
            adListener.onAdLoaded();
            // showCallback is declared below, but it is read only when this callback runs, after
            // all field initializers have finished, so it is set by then.
            interstitialAd.setFullScreenContentCallback(showCallback);
            // The ad is stored before the optional listener is told, so a show() that the listener
            // triggers on the adapter finds the ad.
            ad.setAd(interstitialAd);
            if (listener != null) {
                listener.onAdLoaded();
            }
        }
    };


    public final FullScreenContentCallback showCallback = new FullScreenContentCallback() {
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



    public InterstitialAdLoadCallback getLoadCallback() {
        return loadCallback;
    }
}
