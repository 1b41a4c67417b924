/*
 * Adds the shared default headers and a User-Agent to each OkHttp request before sending it on.
 * Defaults fill only names the request lacks, while a non-empty userAgent always replaces the
 * request's own.
 */
package interceptor;

import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the shared default headers to every request that does not already carry them, and sets
 * User-Agent when one is given. Names or values OkHttp rejects are skipped.
 */
public class HeadersInterceptor implements Interceptor {

    private final HashMap headers;

    private final String userAgent;

    public HeadersInterceptor(HashMap headers, String userAgent) {
        this.headers = headers;
        this.userAgent = userAgent;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        if (headers != null) {
            for (Object o : headers.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                // Entries with a null key or value are skipped.
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                String name = entry.getKey().toString();
                // Only the outgoing request is checked, so a header the caller set wins over the
                // default.
                if (request.header(name) == null) {
                    try {
                        // OkHttp rejects illegal names or values with IllegalArgumentException;
                        // such a header is dropped and the request still goes out.
                        builder.addHeader(name, entry.getValue().toString());
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(userAgent)) {
            try {
                // header replaces any existing User-Agent; a null or empty userAgent leaves the
                // request's own.
                builder.header("User-Agent", userAgent);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return chain.proceed(builder.build());
    }
}
