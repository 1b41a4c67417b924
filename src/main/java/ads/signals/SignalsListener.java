package ads.signals;

/**
 * Receives the outcome of one signal collection: the signals as a JSON string, or the error.
 */
public interface SignalsListener
{
	/**
	 * Called with the collected signals as JSON text.
	 */
	void onSignalsCollected(String signals);

	/**
	 * error is a text description of why collection failed.
	 */
	void onSignalsCollectionFailed(String error);
}
