/*
 * Callback contract that supplies a raw map of page parameters.
 */
package analytics.core;

import java.util.Map;

public interface ParamsProvider {
        Map getPageParams();
    }
