/*
 * Sink a single request reports to: a signal with its query object, or an error.
 */
package ads.signals;

public interface ScarBiddingListener
{
	void addSignal(String queryId, String signal, Object queryInfo);

	void addError(String error);
}
