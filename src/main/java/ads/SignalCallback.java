/*
 * Adapts the outcome of a QueryInfo generation to a ScarBiddingListener. Success sends the stored
 * ad unit id with the query string and the QueryInfo to addSignal, and an error sends its message
 * to addError.
 */
package ads;

import app.ads.AdQueryCallback;

import com.google.android.gms.ads.query.QueryInfo;

import ads.signals.ScarBiddingListener;

public class SignalCallback extends AdQueryCallback {
    public String adUnitId;
    public ScarBiddingListener callback;

    public SignalCallback(String adUnitId, ScarBiddingListener callback) {
        this.adUnitId = adUnitId;
        this.callback = callback;
    }
    
    @Override
    public void onQueryError(String s) {
        callback.addError(s);
    }
    
    @Override
    public void onQuerySuccess(QueryInfo queryInfo) {
        callback.addSignal(this.adUnitId, queryInfo.getQuery(), queryInfo);
    }
}
