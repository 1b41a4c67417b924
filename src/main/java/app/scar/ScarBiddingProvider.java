/*
 * Collects Google Mobile Ads bidding signals for interstitial or rewarded formats.
 * collectSignalsFor picks a signal name from the format flag and hands off to collectSignalForKey.
 * That method builds an ad request through the injected factory and asks QueryInfo.generate to
 * produce query info asynchronously. The result reaches the listener and completion through a
 * ScarSignalCallback wrapping a ScarBidResponseCallback, so the signal is reported under the
 * chosen name.
 */
package app.scar;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;

import request.AdRequestFactory;

import ads.signals.ScarBidCompletion;
import ads.signals.ScarBidder;
import ads.signals.ScarBidderBase;
import ads.signals.ScarBidResponseCallback;

public class ScarBiddingProvider extends ScarBidderBase implements ScarBidder {

    public AdRequestFactory requestFactory;

    public ScarBiddingProvider(AdRequestFactory requestFactory){
        this.requestFactory = requestFactory;
    }

    @Override
    public void collectSignalsFor(final Context context,
                  final boolean isInterstitial,
                  final com.unity3d.scar.adapter.common.DispatchGroup listener,
                  final ScarBidCompletion completion) {

        String signalName = isInterstitial ? "gmaScarBiddingInterstitialSignal" : "gmaScarBiddingRewardedSignal";
        collectSignalForKey(context, signalName, isInterstitial, listener, completion);
    }

    @Override
    public void collectSignalForKey(final Context context,
                  final String signalName,
                  final boolean isInterstitial,
                  final com.unity3d.scar.adapter.common.DispatchGroup listener,
                  final ScarBidCompletion completion) {


        // When called from collectSignalsFor, the same flag that chose the signal name also picks
        // the ad format, so the name and format match.
        AdFormat adFormat = isInterstitial ? AdFormat.INTERSTITIAL : AdFormat.REWARDED;
        AdRequest adRequest = requestFactory.buildAdRequest();
        QueryInfo.generate(context, adFormat, adRequest, new ScarSignalCallback(signalName, new ScarBidResponseCallback(listener, completion)));
    }
}
