/*
 * Holds the results of one signal batch: signal strings keyed by query id, plus one error text.
 * setError overwrites it, so only the last error is kept.
 */
package ads.signals;

import java.util.HashMap;
import java.util.Map;

public class ScarBidCompletion
{
	public Map<String, String> values = new HashMap<>();
	public String error = null;

	public void putValue(String key, String value)
	{
		values.put(key, value);
	}

	public String getError()
	{
		return error;
	}

	public Map<String, String> getValues()
	{
		return values;
	}

	public void setError(String error)
	{
		this.error = error;
	}
}
