/*
 * Shared base for the scar2 ad adapters. It keeps the slot config, the query info, the loaded ad
 * and a callbacks holder that a subclass installs in its constructor. loadAd wraps the query info
 * and the slot's ad string into an AdRequest, registers the caller's listener on the holder, and
 * hands off to the subclass's format-specific loadAd. Without query info it reports a
 * query-not-found error instead.
 */
package app.ads.scar2;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.AdInfo;
import com.google.android.gms.ads.query.QueryInfo;

import com.unity3d.scar.adapter.common.AdsErrorHandler;

import app.ads.AdHandler;
import app.ads.AdLoadListener;
import app.ads.AdSlot;

public abstract class ScarAdAdapter implements AdHandler {
    public AdSlot adConfig;
    public QueryInfo queryInfo;
    public Object ad;
    public AdsErrorHandler errorHandler;

    public Context context;
    public AdListenerHolder listenerHolder;

    public ScarAdAdapter(Context context, AdSlot adConfig, QueryInfo queryInfo,  AdsErrorHandler errorHandler) {
        this.context = context;
        this.adConfig = adConfig;
        this.queryInfo = queryInfo;
        this.errorHandler = errorHandler;
    }


    @Override
    public void loadAd(AdLoadListener loadListener) {
        if (queryInfo != null) {
            AdInfo adInfo = new AdInfo(queryInfo, adConfig.getAdString());
            AdRequest adRequest = new AdRequest.Builder().setAdInfo(adInfo).build();
            listenerHolder.setListener(loadListener);
            loadAd(adRequest, loadListener);
        } else {
            errorHandler.handleError(com.unity3d.scar.adapter.common.ScarAdError.queryNotFound(adConfig));
        }
    }

    /**
     * The load callbacks call this with the SDK ad object, and show() in each subclass checks it
     * for null.
     */
    public void setAd(Object ad) {
        this.ad = ad;
    }

    public abstract void loadAd(AdRequest adRequest, AdLoadListener loadListener);
}
