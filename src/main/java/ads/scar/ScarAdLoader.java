package ads.scar;

import android.content.Context;

import com.google.android.gms.ads.query.QueryInfo;
import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.f_2;
import com.unity3d.scar.adapter.common.g_2;
import com.unity3d.scar.adapter.common.h_2;
import com.unity3d.scar.adapter.common.j_2;
import com.unity3d.scar.adapter.common.k_2;

import scarads.FullScreenAdLoader;
import app.ads2.InterstitialAdLoader;

import scarcommon.AdLoadListener;
import scarcommon.AdSlot;

import ads.signals.QueryInfoFactory;

import signals.SignalAdapter;

public class ScarAdLoader extends j_2 implements f_2 {

    public QueryInfoFactory queryInfoGenerator;

    /**
     * queryInfoGenerator must exist before the SignalAdapter is built, because the adapter is
     * given it.
     */
    public ScarAdLoader(d_2 errorHandler) {
        super(errorHandler);
        queryInfoGenerator = new QueryInfoFactory();
        a = new SignalAdapter(queryInfoGenerator);
    }

    /**
     * The loader is built on the calling thread with the QueryInfo stored for this placement id.
     * Loading then runs inside the Runnable given to k_2.a. The loader is stored under the
     * placement id only once onAdLoaded fires, so a load that never succeeds stores nothing.
     */
    @Override
    public void e(Context context, final AdSlot adSlot, g_2 callback) {
        final InterstitialAdLoader loader =
                new InterstitialAdLoader(
                        context, (QueryInfo) queryInfoGenerator.get(adSlot.getPlacementId()), adSlot, d, callback);
        k_2.a(new Runnable() {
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
     * Same flow as the interstitial path, but with a FullScreenAdLoader.
     */
    @Override
    public void d(Context context, final AdSlot adSlot, h_2 callback) {
        final FullScreenAdLoader loader =
                new FullScreenAdLoader(
                        context, (QueryInfo) queryInfoGenerator.get(adSlot.getPlacementId()), adSlot, d, callback);
        k_2.a(new Runnable() {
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
