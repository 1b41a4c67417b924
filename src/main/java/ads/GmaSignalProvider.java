package ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;
import com.unity3d.scar.adapter.common.a_2;

import adformat.AdFormat;

import scar.QueryInfoFactory;
import scar.ScarBidCompletion;
import scar.ScarBidResponseCallback;
import scar.ScarBidder;
import scar.ScarBidderBase;

/**
 * Builds bidding signals from query info; a placement id is always required.
 */
public class GmaSignalProvider extends ScarBidderBase implements ScarBidder {
    public QueryInfoFactory signalParams;
    
    public GmaSignalProvider(QueryInfoFactory signalParams) {
        this.signalParams = signalParams;
    }

    @Override
    public void generateSignalWithoutPlacementId(Context ctx, boolean interstitial, a_2 signalCollectionListener, ScarBidCompletion completion) {
        // Without a placement id no query can be built, so this always reports an error.
        reportSignalError("GMA v1950 - SCAR signal retrieval required a placementId", signalCollectionListener, completion);
    }

    @Override
    public void generateSignal(Context ctx, String placementId, boolean interstitial, a_2 signalCollectionListener, ScarBidCompletion completion) {
        // Any non-interstitial request is treated as rewarded.
        AdFormat adFormat = interstitial ? AdFormat.INTERSTITIAL : AdFormat.REWARDED;
        // A default request with no extras is enough for a signal query.
        AdRequest queryInfoRequest = new AdRequest.Builder().build();
        SignalCallback signalCallback = new SignalCallback(placementId, new ScarBidResponseCallback(signalCollectionListener, signalParams, completion));
        // The result arrives asynchronously through signalCallback, never as a return value.
        QueryInfo.a(ctx, adFormat, queryInfoRequest, signalCallback);
    }
}
