/*
 * Rewarded adapter. The constructor installs RewardedCallbacks tied to this adapter, loadAd starts
 * an SDK rewarded load for the slot's ad unit, and show displays the stored ad with the holder's
 * reward listener attached.
 */
package app.ads.scar2;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.unity3d.scar.adapter.common.AdsErrorHandler;
import com.unity3d.scar.adapter.common.ScarRewardedAdListener;

import app.ads.AdLoadListener;
import app.ads.AdSlot;

public class ScarRewardedAd extends ScarAdAdapter  {


    public ScarRewardedAd(Context context, QueryInfo queryInfo, AdSlot config, AdsErrorHandler errorHandler, ScarRewardedAdListener rewardedAdListener) {
        super(context, config, queryInfo, errorHandler);
        // This is required before any load, since the base loadAd writes the caller's listener
        // into this holder.
        listenerHolder = new RewardedCallbacks(rewardedAdListener, this);
    }

    @Override
    public void show(Activity activity) {
       // ad is null until the load callback stores one; after that it is cast to RewardedAd and
       // shown.
       if (ad != null) {
           ((RewardedAd) ad).show(activity, ((RewardedCallbacks)listenerHolder).getRewardCallback());
       } else {
           errorHandler.handleError(com.unity3d.scar.adapter.common.ScarAdError.notLoaded(adConfig));
       }
    }

    @Override
    public void loadAd(AdRequest adRequest, AdLoadListener loadListener) {
        RewardedAd.load(context, adConfig.getAdUnitId(), adRequest, ((RewardedCallbacks)listenerHolder).getLoadCallback());
    }
}
