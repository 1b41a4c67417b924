package ads.scar.loader;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.h_2;

public class RewardedAdLoader extends BaseAdLoader {
    public RewardedAdLoader(Context context, xi.a_2 requestFactory, li.c_2 config, d_2 unityListener, h_2 adapterListener) {
        super(context, config, requestFactory, unityListener);
        // The callbacks keep a reference back to this loader so a completed load can store the ad.
        listenerHolder = new RewardedCallbacks(adapterListener, this);
    }

    // Shows the loaded ad, or reports an error when nothing has been loaded yet.
    @Override
    public void a(Activity activity) {
        if (ad != null) {
            ((RewardedAd) ad).show(activity, ((RewardedCallbacks) listenerHolder).getRewardCallback());
        } else {
            unityListener.handleError(com.unity3d.scar.adapter.common.b_2.a(config));
        }
    }

    @Override
    public void loadAd(AdRequest adRequest, li.b_2 loadListener) {
        RewardedAd.load(
                context,
                config.b(),
                adRequest,
                ((RewardedCallbacks) listenerHolder).getLoadCallback());
    }
}
