/*
 * Interstitial adapter. The constructor installs InterstitialCallbacks that point back at this
 * adapter, loadAd starts an SDK interstitial load for the slot's ad unit with those callbacks, and
 * show displays whatever ad the load callback stored.
 */
package app.ads.scar2;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.unity3d.scar.adapter.common.ScarInterstitialAdListener;
import com.unity3d.scar.adapter.common.AdsErrorHandler;

import app.ads.AdLoadListener;
import app.ads.AdSlot;

public class ScarInterstitialAd extends ScarAdAdapter {
    public ScarInterstitialAd(Context context, QueryInfo queryInfo, AdSlot config, AdsErrorHandler errorHandler,ScarInterstitialAdListener interstitialAdListener) {
        super (context, config, queryInfo, errorHandler);
        // This has to be set here because the base loadAd calls listenerHolder.setListener before
        // it delegates.
        listenerHolder = new InterstitialCallbacks(interstitialAdListener, this);
    }

    @Override
    public void show(Activity activity) {
        // ad stays null until a load succeeds, so showing earlier reports a not-loaded error.
        if (ad != null) {
            ((InterstitialAd) ad).show(activity);
        } else {
            errorHandler.handleError(com.unity3d.scar.adapter.common.ScarAdError.notLoaded(adConfig));
        }
    }

    @Override
    public void loadAd(AdRequest adRequest, AdLoadListener loadListener) {
        InterstitialAd.load(context, adConfig.getAdUnitId(), adRequest, ((InterstitialCallbacks)listenerHolder).getLoadCallback());
    }
}
