package app.ads.scar2;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;
import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.h_2;

import li.AdLoadListener;
import li.AdSlot;

/**
 * Rewarded counterpart of the interstitial loader, with a reward callback added at show time.
 */
public class ScarRewardedAd extends ScarAdAdapter  {


    public ScarRewardedAd(Context context, QueryInfo queryInfo, AdSlot config, d_2 errorHandler, h_2 rewardedAdListener) {
        super(context, config, queryInfo, errorHandler);
        listenerHolder = new RewardedCallbacks(rewardedAdListener, this);
    }

    @Override
    public void show(Activity activity) {
       // ad is set only after a successful load. Showing earlier reports an error through
       // errorHandler.
       if (ad != null) {
           ((o8.c_2) ad).g(activity, ((RewardedCallbacks)listenerHolder).getRewardCallback());
       } else {
           errorHandler.handleError(com.unity3d.scar.adapter.common.b_2.a(adConfig));
       }
    }

    @Override
    public void loadAd(AdRequest adRequest, AdLoadListener loadListener) {
        // loadListener is not passed on here. It reaches the callbacks through listenerHolder,
        // which load sets.
        o8.c_2.c(context, adConfig.getAdUnitIdString(), adRequest, ((RewardedCallbacks)listenerHolder).getLoadCallback());
    }
}
