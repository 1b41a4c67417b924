package app.scar;

import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;

import signals.ScarBiddingListener;

/**
 * Bridges the query-info callback to a ScarBiddingListener, tagging successful signals with the
 * name given at construction.
 */
public class ScarSignalCallback extends QueryInfoGenerationCallback {

    public String signalName;
    public ScarBiddingListener listener;

    public ScarSignalCallback(String signalName, ScarBiddingListener listener) {
        this.signalName = signalName;
        this.listener = listener;
    }

    @Override
    public void onFailure(String error) {
        // The failure path passes only the error text; signalName is not reported.
        listener.onSignalError(error);
    }

    @Override
    public void onSuccess(QueryInfo queryInfo) {
        listener.onSignalReady(this.signalName, queryInfo.getQuery(), queryInfo);
    }
}
