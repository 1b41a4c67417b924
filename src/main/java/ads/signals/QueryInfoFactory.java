/*
 * Concurrent map of query objects keyed by query id, filled by ScarBidResponseCallback; a null key
 * or value throws NullPointerException.
 */
package ads.signals;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class QueryInfoFactory
{
	public final Map<String, Object> map = new ConcurrentHashMap<>();

	public Object get(String key)
	{
		return map.get(key);
	}

	public void put(String key, Object value)
	{
		map.put(key, value);
	}
}
