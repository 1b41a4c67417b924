package app.ads.scar;

import android.content.Context;

import com.google.android.gms.ads.query.QueryInfo;
import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.f_2;
import com.unity3d.scar.adapter.common.g_2;
import com.unity3d.scar.adapter.common.h_2;
import com.unity3d.scar.adapter.common.j_2;
import com.unity3d.scar.adapter.common.k_2;

import app.ads.scarformat.InterstitialAd;
import app.ads.scarformat.RewardedAd;
import app.ads.scarmodel.AdLoadListener;
import app.ads.scarmodel.AdSlot;
import app.ads.scarquery.QueryInfoFactory;
import app.ads.scarsignal.SignalCollector;

/**
 *
 * scar 的广告适配器 unityAd
 *
 *
 */
public class UnityScarBannerAdapter extends j_2 implements f_2 {
    public QueryInfoFactory signalProvider;

    /**
     * Signals are collected through the same factory later used for query info, so both share its
     * state.
     */
    public UnityScarBannerAdapter(d_2 unityAdsAdapterStorage) {
        super(unityAdsAdapterStorage);
        signalProvider = new QueryInfoFactory();
        a = new SignalCollector(signalProvider);
    }

    /**
     * Builds an interstitial with the query info for the placement, loads it through k_2.a, and
     * stores it by placement id only once loaded; a failed load stores nothing.
     */
    @Override
    public void d(final Context context, final AdSlot slot, final h_2 l) {
        final InterstitialAd interstitialAd = new InterstitialAd(
                context, (QueryInfo) signalProvider.getQueryInfo(slot.getPlacementId()),
                slot, d, l);
        k_2.a(new Runnable() {
            @Override
            public void run() {
                interstitialAd.loadAd(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        UnityScarBannerAdapter.this.b.put(slot.getPlacementId(), interstitialAd);
                    }
                });
            }
        });
    }

    /**
     * Same flow for rewarded ads; a later load for the same placement replaces the stored ad.
     */
    @Override
    public void e(final Context context, final AdSlot slot, final g_2 l) {
        final RewardedAd rewardedAd = new RewardedAd(context, (QueryInfo) signalProvider.getQueryInfo(slot.getPlacementId()),
                slot, d, l);

        k_2.a(new Runnable() {
            @Override
            public void run() {
                rewardedAd.loadAd(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        UnityScarBannerAdapter.this.b.put(slot.getPlacementId(), rewardedAd);
                    }
                });
            }
        });
    }
}
