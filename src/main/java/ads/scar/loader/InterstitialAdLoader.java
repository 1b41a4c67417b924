package ads.scar.loader;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.g_2;

public class InterstitialAdLoader extends BaseAdLoader {
    public InterstitialAdLoader(Context context, xi.a_2 requestFactory, li.c_2 config, d_2 unityListener, g_2 listener) {
        super(context, config, requestFactory, unityListener);
        // The callbacks keep a reference back to this loader so a finished load can store the ad
        // through setAd.
        listenerHolder = new InterstitialCallbacks(listener, this);
    }

    // Shows the loaded ad, or reports an error when nothing has been loaded yet.
    @Override
    public void a(Activity activity) {
        if (ad != null) {
            ((InterstitialAd) ad).show(activity);
        } else {
            unityListener.handleError(com.unity3d.scar.adapter.common.b_2.a(config));
        }
    }

    @Override
    public void loadAd(AdRequest adRequest, li.b_2 loadListener) {
        // The ad arrives only through the load callback; until it does, a() reports an error
        // instead of showing.
        InterstitialAd.load(
                context,
                config.b(),
                adRequest,
                ((InterstitialCallbacks) listenerHolder).getLoadCallback());
    }
}
