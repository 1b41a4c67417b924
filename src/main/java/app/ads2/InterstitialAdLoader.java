package app.ads2;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.query.QueryInfo;
import com.unity3d.scar.adapter.common.ScarInterstitialAdListener;

import app.ads.AdLoadListener;
import app.ads.AdSlot;

/**
 * Each loader owns one InterstitialAd, and its ad unit id is fixed at construction.
 */
public class InterstitialAdLoader extends AdLoader {

    public InterstitialAd interstitialAd;
    public InterstitialAdListener adListener;

    public InterstitialAdLoader(
              Context context
            , QueryInfo queryInfo
            , AdSlot slot
            , com.unity3d.scar.adapter.common.AdsErrorHandler errorHandler
            , ScarInterstitialAdListener eventHandler) {
        super(context, slot, queryInfo, errorHandler);

        this.interstitialAd = new InterstitialAd(context);
        this.interstitialAd.setAdUnitId(slot.getAdUnitId());
        // The listener wraps the same InterstitialAd instance that this loader later shows.
        this.adListener = new InterstitialAdListener(interstitialAd, eventHandler);
    }

    /**
     * Shows the interstitial ad if it has loaded, otherwise reports an error.
     *
     * @param context Activity passed by the caller (not used).
     */
    @Override
    public void show(Activity context) {
        // Calling show before loading finishes reports an error rather than waiting for the load.
        if (this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        } else {
            errorHandler.handleError(com.unity3d.scar.adapter.common.ScarAdError.notLoaded(listener));
        }
    }

    /**
     * Attempts to load the interstitial ad represented by this handler.
     *
     * @param callback Notified when the ad has loaded.
     * @param request Ad request containing ad information.
     */
    @Override
    public void doLoad(AdLoadListener callback, AdRequest request) {
        // The listener and the callback are attached before loadAd, so the load event finds them
        // set. Each load replaces the previous callback.
        this.interstitialAd.setAdListener(adListener.getAdListener());
        this.adListener.setCallback(callback);
        this.interstitialAd.loadAd(request);
    }

}
