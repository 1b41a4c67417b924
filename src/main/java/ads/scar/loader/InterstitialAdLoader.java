package ads.scar.loader;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.unity3d.scar.adapter.common.AdsErrorHandler;
import com.unity3d.scar.adapter.common.ScarInterstitialAdListener;

import app.ads.AdLoadListener;
import app.ads.AdSlot;
import request.AdRequestFactory;

public class InterstitialAdLoader extends BaseAdLoader {
    public InterstitialAdLoader(Context context, AdRequestFactory requestFactory, AdSlot config, AdsErrorHandler unityListener, ScarInterstitialAdListener listener) {
        super(context, config, requestFactory, unityListener);
        // The callbacks keep a reference back to this loader so a finished load can store the ad
        // through setAd.
        listenerHolder = new InterstitialCallbacks(listener, this);
    }

    // Shows the loaded ad, or reports an error when nothing has been loaded yet.
    @Override
    public void show(Activity activity) {
        if (ad != null) {
            ((InterstitialAd) ad).show(activity);
        } else {
            unityListener.handleError(com.unity3d.scar.adapter.common.ScarAdError.notLoaded(config));
        }
    }

    @Override
    public void loadAd(AdRequest adRequest, AdLoadListener loadListener) {
        // The ad arrives only through the load callback; until it does, show() reports an error
        // instead of showing.
        InterstitialAd.load(
                context,
                config.getAdUnitId(),
                adRequest,
                ((InterstitialCallbacks) listenerHolder).getLoadCallback());
    }
}
