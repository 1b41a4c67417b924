/*
 * Adapts query-info results to a bidding listener. An error string is passed on as an error, and a
 * success is recorded as a signal under the stored name with the query string and the QueryInfo
 * object itself.
 */
package app.scar;

import com.google.android.gms.ads.query.QueryInfo;
import app.ads.AdQueryCallback;

import ads.signals.ScarBiddingListener;

public class ScarSignalCallback extends AdQueryCallback {

    public String signalName;
    public ScarBiddingListener listener;

    public ScarSignalCallback(String signalName, ScarBiddingListener listener) {
        this.signalName = signalName;
        this.listener = listener;
    }

    @Override
    public void onQueryError(String error) {
        listener.addError(error);
    }

    @Override
    public void onQuerySuccess(QueryInfo queryInfo) {
        listener.addSignal(this.signalName, queryInfo.getQuery(), queryInfo);
    }
}
