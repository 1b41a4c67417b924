/*
 * Records one request's outcome in the shared ScarBidCompletion, optionally keeps the query
 * object, then leaves the DispatchGroup. Each callback leaves the group once, so a request must
 * report exactly one of addSignal or addError to match its single enter.
 */
package ads.signals;

import com.unity3d.scar.adapter.common.DispatchGroup;

public class ScarBidResponseCallback implements ScarBiddingListener
{

	public DispatchGroup adapterListener;
	public QueryInfoFactory signalStore;
	public ScarBidCompletion signalData;

	public ScarBidResponseCallback(DispatchGroup adapterListener, ScarBidCompletion signalData)
	{
		this.adapterListener = adapterListener;
		// With this constructor, the queryInfo passed to addSignal is discarded.
		this.signalStore = null;
		this.signalData = signalData;
	}

	public ScarBidResponseCallback(DispatchGroup adapterListener, QueryInfoFactory signalStore, ScarBidCompletion signalData)
	{
		this.adapterListener = adapterListener;
		this.signalStore = signalStore;
		this.signalData = signalData;
	}

	@Override
	public void addSignal(String queryId, String signal, Object queryInfo)
	{
		signalData.putValue(queryId, signal);
		if (signalStore != null)
		{
			signalStore.put(queryId, queryInfo);
		}
		adapterListener.leave();
	}

	@Override
	public void addError(String error)
	{
		signalData.setError(error);
		adapterListener.leave();
	}
}
