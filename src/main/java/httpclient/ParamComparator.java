package httpclient;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders request parameters by key, so the signed string does not depend on map order. A null
 * key sorts first.
 */
public class ParamComparator implements Comparator<Map.Entry> {
    @Override
    public int compare(Map.Entry a, Map.Entry b) {
        // A null entry sorts like a null key.
        String ka = a == null ? null : (String) a.getKey();
        String kb = b == null ? null : (String) b.getKey();
        if (ka == null) {
            return kb == null ? 0 : -1;
        }
        if (kb == null) {
            return 1;
        }
        // Keys must be Strings or the cast above throws; compareTo is case-sensitive, so "B" sorts
        // before "a".
        return ka.compareTo(kb);
    }
}
