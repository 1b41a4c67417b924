package request;

import android.text.TextUtils;

import com.pelnoren.audiobook.app.http.RequestBuilder;

/**
 * Small checks and values HttpRequestTask needs from a request config.
 */
public final class RequestHelper {
    private RequestHelper() {
    }

    /**
     * A config can be sent when it has a context and a url.
     */
    public static boolean isAvailable(RequestBuilder config) {
        // A null config counts as not available.
        return config != null && config.context != null && !TextUtils.isEmpty(config.url);
    }

    /**
     * The id the engine tracks the call under: the full address of the request.
     */
    public static String getUrl(RequestBuilder config) {
        // config must not be null. baseUrl wins over host when set; e.g. base "api" and url
        // "/list" give "api/list". With neither set, the id is the bare url.
        String base = !TextUtils.isEmpty(config.baseUrl) ? config.baseUrl : config.host;
        return (base == null ? "" : base) + config.url;
    }

    /**
     * Ends the current attempt: its start time no longer counts for the statistics.
     */
    public static void reset(RequestBuilder config) {
        if (config != null) {
            // 0 means no attempt is running; a null config is ignored.
            config.startTime = 0;
        }
    }
}
