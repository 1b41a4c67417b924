/*
 * Contract for collecting signals: the two SignalsListener methods start a batch, while
 * collectSignalsFor and collectSignalForKey run single requests that must each leave the given
 * DispatchGroup once.
 */
package ads.signals;

import android.content.Context;

import com.unity3d.scar.adapter.common.DispatchGroup;

public interface ScarBidder
{
	void collectSignals(Context context, String[] keys, String[] values, SignalsListener signalCallbacks);

	void collectDefaultSignals(Context context, SignalsListener signalCallbacks);

	void collectSignalsFor(Context context, boolean key, DispatchGroup adapterListener, ScarBidCompletion signalData);

	void collectSignalForKey(Context context, String key, boolean value, DispatchGroup adapterListener, ScarBidCompletion signalData);
}
