package app.ads.scar2;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;
import com.unity3d.scar.adapter.common.g_2;
import com.unity3d.scar.adapter.common.d_2;

import li.AdLoadListener;
import li.AdSlot;

public class ScarInterstitialAd extends ScarAdAdapter {
    public ScarInterstitialAd(Context context, QueryInfo queryInfo, AdSlot config, d_2 errorHandler,g_2 interstitialAdListener) {
        super (context, config, queryInfo, errorHandler);
        // The callbacks hold this adapter so a loaded ad can be handed back through setAd.
        listenerHolder = new InterstitialCallbacks(interstitialAdListener, this);
    }

    @Override
    public void show(Activity activity) {
        // ad is set only after a successful load. Showing before that reports an error through
        // errorHandler.
        if (ad != null) {
            ((h8.a_2) ad).e(activity);
        } else {
            errorHandler.handleError(com.unity3d.scar.adapter.common.b_2.a(adConfig));
        }
    }

    @Override
    public void loadAd(AdRequest adRequest, AdLoadListener loadListener) {
        // loadListener is not passed on here. It reaches the callbacks through listenerHolder,
        // which load sets.
        h8.a_2.b(context, adConfig.getAdUnitIdString(), adRequest, ((InterstitialCallbacks)listenerHolder).getLoadCallback());
    }
}
