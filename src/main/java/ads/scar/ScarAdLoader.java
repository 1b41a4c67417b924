package ads.scar;

import android.content.Context;

import com.google.android.gms.ads.query.QueryInfo;
import com.unity3d.scar.adapter.common.AdsErrorHandler;
import com.unity3d.scar.adapter.common.ScarAdapter;
import com.unity3d.scar.adapter.common.ScarInterstitialAdListener;
import com.unity3d.scar.adapter.common.ScarRewardedAdListener;
import com.unity3d.scar.adapter.common.ScarAdapterBase;
import com.unity3d.scar.adapter.common.Utils;

import app.ads.scar2.ScarRewardedAd;
import app.ads2.InterstitialAdLoader;

import app.ads.AdLoadListener;
import app.ads.AdSlot;

import ads.signals.QueryInfoFactory;

import ads.GmaSignalProvider;

public class ScarAdLoader extends ScarAdapterBase implements ScarAdapter {

    public QueryInfoFactory queryInfoGenerator;

    /**
     * queryInfoGenerator must exist before the GmaSignalProvider is built, because the adapter is
     * given it.
     */
    public ScarAdLoader(AdsErrorHandler errorHandler) {
        super(errorHandler);
        queryInfoGenerator = new QueryInfoFactory();
        a = new GmaSignalProvider(queryInfoGenerator);
    }

    /**
     * The loader is built on the calling thread with the QueryInfo stored for this placement id.
     * Loading then runs inside the Runnable given to Utils.runOnUiThread. The loader is stored under the
     * placement id only once onAdLoaded fires, so a load that never succeeds stores nothing.
     */
    @Override
    public void loadInterstitialAd(Context context, final AdSlot adSlot, ScarInterstitialAdListener callback) {
        final InterstitialAdLoader loader =
                new InterstitialAdLoader(
                        context, (QueryInfo) queryInfoGenerator.get(adSlot.getPlacementId()), adSlot, d, callback);
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loader.loadAd(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        ScarAdLoader.this.b.put(adSlot.getPlacementId(), loader);
                    }
                });
            }
        });
    }

    /**
     * Same flow as the interstitial path, but with a ScarRewardedAd.
     */
    @Override
    public void loadRewardedAd(Context context, final AdSlot adSlot, ScarRewardedAdListener callback) {
        final ScarRewardedAd loader =
                new ScarRewardedAd(
                        context, (QueryInfo) queryInfoGenerator.get(adSlot.getPlacementId()), adSlot, d, callback);
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loader.loadAd(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        ScarAdLoader.this.b.put(adSlot.getPlacementId(), loader);
                    }
                });
            }
        });
    }
}
