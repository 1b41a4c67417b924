package request;

import java.util.HashMap;

import method.HttpMethod;

/**
 * One request for the HTTP engine: method, base URL and path, headers and parameters. GET
 * parameters go into the query string (URL-encoded when encoded is set); skipHeaders keeps the
 * engine's default headers off the request. A request is sent once: after markSent it is no
 * longer valid, and release drops its headers and parameters.
 */
public class HttpRequest {
    private final HttpMethod method;
    private final String baseUrl;
    private final String path;
    /**
     * Not final because release sets headers and params to null; the getters then return null.
     */
    private HashMap headers;
    private HashMap params;
    private final boolean encoded;
    private final boolean skipHeaders;
    /**
     * Volatile, so markSent on one thread is seen by isValid on another.
     */
    private volatile boolean sent;

    public HttpRequest(HttpMethod method, String baseUrl, String path, HashMap headers, HashMap params,
                       boolean encoded, boolean skipHeaders) {
        this.method = method;
        this.baseUrl = baseUrl;
        this.path = path;
        this.headers = headers;
        this.params = params;
        this.encoded = encoded;
        this.skipHeaders = skipHeaders;
    }

    public HttpMethod method() {
        return method;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getPath() {
        return path;
    }

    public HashMap getHeaders() {
        return headers;
    }

    public HashMap getParams() {
        return params;
    }

    public boolean isEncoded() {
        return encoded;
    }

    public boolean isSkipHeaders() {
        return skipHeaders;
    }

    /**
     * Valid while it has a method and has not been sent (the engine supplies the host when the
     * base URL is empty).
     */
    public boolean isValid() {
        // A null method makes the request invalid even before sending; baseUrl and path are not
        // checked.
        return !sent && method != null;
    }

    public void markSent() {
        sent = true;
    }

    /**
     * Method, URLs and flags stay; only the two maps are dropped.
     */
    public void release() {
        headers = null;
        params = null;
    }
}
