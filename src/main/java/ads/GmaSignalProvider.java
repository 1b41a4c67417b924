/*
 * Gathers bidding signals from the Google Mobile Ads query API for one placement at a time.
 * collectSignalForKey builds an empty AdRequest and asks QueryInfo.generate for an interstitial or
 * rewarded query. It hands the result to a SignalCallback, which forwards it to a
 * ScarBidResponseCallback built from the caller's dispatch group, the shared QueryInfoFactory and
 * the completion. collectSignalsFor has no placement id to work with, so it only reports the call
 * as not supported.
 */
package ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;
import com.unity3d.scar.adapter.common.DispatchGroup;

import com.google.android.gms.ads.AdFormat;

import ads.signals.QueryInfoFactory;
import ads.signals.ScarBidCompletion;
import ads.signals.ScarBidResponseCallback;
import ads.signals.ScarBidder;
import ads.signals.ScarBidderBase;

public class GmaSignalProvider extends ScarBidderBase implements ScarBidder {
    /**
     * Passed into every ScarBidResponseCallback this provider creates, so all placements share one
     * factory.
     */
    public QueryInfoFactory signalParams;
    
    public GmaSignalProvider(QueryInfoFactory signalParams) {
        this.signalParams = signalParams;
    }

    @Override
    public void collectSignalsFor(Context ctx, boolean interstitial, DispatchGroup signalCollectionListener, ScarBidCompletion completion) {
        reportNotSupported("GMA v1950 - SCAR signal retrieval required a placementId", signalCollectionListener, completion);
    }

    @Override
    public void collectSignalForKey(Context ctx, String placementId, boolean interstitial, DispatchGroup signalCollectionListener, ScarBidCompletion completion) {
        // false always selects REWARDED; no other format is ever requested.
        AdFormat adFormat = interstitial ? AdFormat.INTERSTITIAL : AdFormat.REWARDED;
        AdRequest queryInfoRequest = new AdRequest.Builder().build();
        SignalCallback signalCallback = new SignalCallback(placementId, new ScarBidResponseCallback(signalCollectionListener, signalParams, completion));
        QueryInfo.generate(ctx, adFormat, queryInfoRequest, signalCallback);
    }
}
