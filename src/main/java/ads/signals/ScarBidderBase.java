/*
 * Splits a batch into single requests that share one DispatchGroup and one ScarBidCompletion, then
 * hands a SignalsTask to notify so the listener is answered once. Subclasses supply
 * collectSignalsFor and collectSignalForKey, and each must end with one leave, either through a
 * ScarBidResponseCallback or through reportNotSupported.
 */
package ads.signals;

import android.content.Context;

import com.unity3d.scar.adapter.common.DispatchGroup;

import java.util.Map;

import org.json.JSONObject;

public abstract class ScarBidderBase implements ScarBidder
{

	@Override
	public void collectSignals(Context context, String[] keys, String[] values, SignalsListener signalCallbacks)
	{
		DispatchGroup adapterListener = new DispatchGroup();
		ScarBidCompletion signalData = new ScarBidCompletion();

		for (String key : keys)
		{
			// enter runs before the request starts, so a request that finishes at once already has
			// an enter to match its leave.
			adapterListener.enter();
			collectSignalForKey(context, key, true, adapterListener, signalData);
		}

		for (String key : values)
		{
			// Entries of the first array are requested with true and entries of this one with
			// false, so two keys in total give two enters.
			adapterListener.enter();
			collectSignalForKey(context, key, false, adapterListener, signalData);
		}

		// notify is called only after every enter for this batch has been made.
		adapterListener.notify(new SignalsTask(signalCallbacks, signalData));
	}

	@Override
	public void collectDefaultSignals(Context context, SignalsListener signalCallbacks)
	{
		DispatchGroup adapterListener = new DispatchGroup();
		ScarBidCompletion signalData = new ScarBidCompletion();

		// Two requests, one with true and one with false, write into the same result holder.
		adapterListener.enter();
		collectSignalsFor(context, true, adapterListener, signalData);

		adapterListener.enter();
		collectSignalsFor(context, false, adapterListener, signalData);

		adapterListener.notify(new SignalsTask(signalCallbacks, signalData));
	}

	public void reportNotSupported(String key, DispatchGroup adapterListener, ScarBidCompletion signalData)
	{
		// Example: key "banner" gives "Operation Not supported: banner." and replaces any earlier
		// error.
		String error = String.format("Operation Not supported: %s.", key);
		signalData.setError(error);
		adapterListener.leave();
	}

	// Reports the collected signals, or the error, once every request has finished.
	public class SignalsTask implements Runnable
	{

		public ScarBidCompletion data;
		public SignalsListener listener;

		public SignalsTask(SignalsListener signalCallbacks, ScarBidCompletion signalData)
		{
			this.listener = signalCallbacks;
			this.data = signalData;
		}

		@Override
		public void run()
		{
			Map<String, String> signalMap = data.getValues();
			// Collected signals take priority over errors: with one signal and one error, only the
			// signal JSON is reported.
			if (signalMap.size() > 0)
			{
				// Example: values {q1=s1} become {"q1":"s1"}.
				JSONObject gson = new JSONObject(signalMap);

				listener.onSignalsCollected(gson.toString());
			}
			else if (data.getError() == null)
			{
				// With no signals and no error, the listener gets an empty string, not a failure.
				listener.onSignalsCollected("");
			}
			else
			{
				listener.onSignalsCollectionFailed(data.getError());
			}
		}
	}
}
