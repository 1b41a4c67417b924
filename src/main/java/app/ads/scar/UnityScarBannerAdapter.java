/*
 * Builds interstitial and rewarded ads from GMA query info on top of the Unity SCAR adapter base.
 * The constructor creates one QueryInfoFactory and hands it to a GmaSignalProvider stored in a;
 * both load methods later read query info from that same factory by placement id. Each load method
 * builds its ad on the caller's thread and posts only the loadAd call through Utils.runOnUiThread.
 */
package app.ads.scar;

import android.content.Context;

import com.google.android.gms.ads.query.QueryInfo;
import com.unity3d.scar.adapter.common.AdsErrorHandler;
import com.unity3d.scar.adapter.common.ScarAdapter;
import com.unity3d.scar.adapter.common.ScarInterstitialAdListener;
import com.unity3d.scar.adapter.common.ScarRewardedAdListener;
import com.unity3d.scar.adapter.common.ScarAdapterBase;
import com.unity3d.scar.adapter.common.Utils;

import app.ads.scar2.ScarInterstitialAd;
import app.ads.scar2.ScarRewardedAd;
import app.ads.AdLoadListener;
import app.ads.AdSlot;
import ads.signals.QueryInfoFactory;
import ads.GmaSignalProvider;

/**
 *
 * scar 的广告适配器 unityAd
 *
 *
 */
public class UnityScarBannerAdapter extends ScarAdapterBase implements ScarAdapter {
    /**
     * The same instance is wrapped by the provider in the constructor and read by both load
     * methods, so both paths see the same query info for a placement id.
     */
    public QueryInfoFactory signalProvider;

    public UnityScarBannerAdapter(AdsErrorHandler unityAdsAdapterStorage) {
        super(unityAdsAdapterStorage);
        signalProvider = new QueryInfoFactory();
        a = new GmaSignalProvider(signalProvider);
    }

    /**
     * Builds an interstitial with the query info for the placement, loads it through Utils.runOnUiThread, and
     * stores it by placement id only once loaded; a failed load stores nothing.
     */
    @Override
    public void loadInterstitialAd(final Context context, final AdSlot slot, final ScarInterstitialAdListener l) {
        // The query info is read when this method is called, not later when the posted load runs.
        final ScarInterstitialAd interstitialAd = new ScarInterstitialAd(
                context, (QueryInfo) signalProvider.get(slot.getPlacementId()),
                slot, d, l);
        Utils.runOnUiThread(new Runnable() {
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
     * This is the same flow as the interstitial load, for a rewarded ad. The ad is put into b only
     * from onAdLoaded, so a load that never succeeds makes no put. A later successful load for the
     * same placement id calls put again.
     */
    @Override
    public void loadRewardedAd(final Context context, final AdSlot slot, final ScarRewardedAdListener l) {
        final ScarRewardedAd rewardedAd = new ScarRewardedAd(context, (QueryInfo) signalProvider.get(slot.getPlacementId()),
                slot, d, l);

        Utils.runOnUiThread(new Runnable() {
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
