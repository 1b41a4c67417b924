/*
 * Shared load path for the ad loaders: loadAd builds a request from the slot's ad string, hands
 * the caller's listener to the holder, then delegates to the subclass's two-argument loadAd.
 * Subclasses must assign listenerHolder in their constructor before any load. The loaded ad
 * arrives later through setAd, which the load callback calls.
 */
package ads.scar.loader;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.unity3d.scar.adapter.common.AdsErrorHandler;

import app.ads.AdHandler;
import app.ads.AdLoadListener;
import app.ads.AdSlot;
import request.AdRequestFactory;

public abstract class BaseAdLoader implements AdHandler {
    public Context context;
    public AdSlot config;
    public Object ad;
    public AdListenerHolder listenerHolder;
    public AdRequestFactory requestFactory;
    public AdsErrorHandler unityListener;

    public BaseAdLoader(Context context, AdSlot config, AdRequestFactory requestFactory, AdsErrorHandler unityListener) {
        this.context = context;
        this.config = config;
        this.requestFactory = requestFactory;
        this.unityListener = unityListener;
    }

    public void loadAd(AdLoadListener request) {
        AdRequest adRequest = requestFactory.buildAdRequestWithAdString(config.getAdString());
        listenerHolder.setListener(request);
        loadAd(adRequest, request);
    }

    public void setAd(Object ad) {
        this.ad = ad;
    }

    public abstract void loadAd(AdRequest adRequest, AdLoadListener loadListener);
}
