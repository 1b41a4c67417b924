package okhttp3.internal.tls;

import android.content.Context;

import java.util.Map;

/**
 * Stands for the request signer of the OkHttp fork the app was built with (served by no
 * registry), used when the server asks for signing mode 100014: an HMAC-SHA256 of the method,
 * path, sorted parameters, time and SDK version (see RequestSigner), or null when it cannot sign.
 */
public final class MP4Parser {
    public String v(Context context, Map params, long timestamp, String method, String url, String version) {
        return RequestSigner.hmac("HmacSHA256", context, RequestSigner.canonical(params, timestamp, method, url, version));
    }
}
