/*
 * Loads and shows rewarded ads with the same flow as the interstitial loader. The difference is
 * that show() also passes the reward callback, so an earned reward reaches the adapter listener.
 */
package ads.scar.loader;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.unity3d.scar.adapter.common.AdsErrorHandler;
import com.unity3d.scar.adapter.common.ScarRewardedAdListener;

import app.ads.AdLoadListener;
import app.ads.AdSlot;
import request.AdRequestFactory;

public class RewardedAdLoader extends BaseAdLoader {
    public RewardedAdLoader(Context context, AdRequestFactory requestFactory, AdSlot config, AdsErrorHandler unityListener, ScarRewardedAdListener adapterListener) {
        super(context, config, requestFactory, unityListener);
        listenerHolder = new RewardedCallbacks(adapterListener, this);
    }

    // Shows the loaded ad, or reports an error when nothing has been loaded yet.
    @Override
    public void show(Activity activity) {
        // ad is set only by the load callback, so every show() before the first successful load
        // takes the error branch.
        if (ad != null) {
            ((RewardedAd) ad).show(activity, ((RewardedCallbacks) listenerHolder).getRewardCallback());
        } else {
            unityListener.handleError(com.unity3d.scar.adapter.common.ScarAdError.notLoaded(config));
        }
    }

    @Override
    public void loadAd(AdRequest adRequest, AdLoadListener loadListener) {
        // The result comes back asynchronously through the holder's load callback, which stores
        // the ad. The loadListener argument is already held by listenerHolder from the base
        // loadAd.
        RewardedAd.load(
                context,
                config.getAdUnitId(),
                adRequest,
                ((RewardedCallbacks) listenerHolder).getLoadCallback());
    }
}
