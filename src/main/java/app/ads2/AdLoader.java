/*
 * Base for ad loaders. loadAd wraps the stored QueryInfo and the slot's ad string in an AdInfo,
 * builds an AdRequest from it and hands it to the subclass's doLoad. Without QueryInfo it reports
 * a query-not-found error through the error handler instead of loading.
 */
package app.ads2;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.AdInfo;
import com.google.android.gms.ads.query.QueryInfo;

import app.ads.AdHandler;
import app.ads.AdLoadListener;
import app.ads.AdSlot;

public abstract class AdLoader implements AdHandler {

    public Context context;
    public AdSlot listener;
    public QueryInfo queryInfo;
    public com.unity3d.scar.adapter.common.AdsErrorHandler errorHandler;

    public AdLoader(Context context, AdSlot slot, QueryInfo queryInfo, com.unity3d.scar.adapter.common.AdsErrorHandler errorHandler) {
        this.context = context;
        this.listener = slot;
        this.queryInfo = queryInfo;
        this.errorHandler = errorHandler;
    }

    @Override
    public void loadAd(AdLoadListener callback) {
        if (queryInfo != null) {
            // listener holds the AdSlot, so it must be non-null whenever queryInfo is set.
            AdInfo info = new AdInfo(queryInfo, listener.getAdString());
            AdRequest request = new AdRequest.Builder().setAdInfo(info).build();
            doLoad(callback, request);
        } else {
            errorHandler.handleError(com.unity3d.scar.adapter.common.ScarAdError.queryNotFound(listener));
        }
    }

    abstract public void doLoad(AdLoadListener callback, AdRequest request);

}
