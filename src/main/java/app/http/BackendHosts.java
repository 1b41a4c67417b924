package app.http;

import android.text.TextUtils;

/**
 * Where the app's hosts are reached. Each host address written in the code is its default; the
 * one setting, the system property {@value #PROPERTY} (a base URL such as
 * http://127.0.0.1:8080), points all of them at a stand-in backend instead, for the tests and the
 * start command. It is read here and nowhere else.
 */
public final class BackendHosts {

    public static final String PROPERTY = "readit.backend";

    private BackendHosts() {
    }

    /**
     * The URL as given while the setting is unset; otherwise the same path and query on the
     * backend the setting names. For example "https://api.example/v3/x" with the setting
     * "http://127.0.0.1:8080" gives "http://127.0.0.1:8080/v3/x".
     */
    public static String resolve(String url) {
        String backend = System.getProperty(PROPERTY);
        if (TextUtils.isEmpty(backend) || url == null) {
            return url;
        }
        // A URL without a scheme has no host to swap and comes back unchanged.
        int scheme = url.indexOf("://");
        if (scheme < 0) {
            return url;
        }
        int path = url.indexOf('/', scheme + 3);
        String rest = path < 0 ? "" : url.substring(path);
        return backend.endsWith("/") ? backend.substring(0, backend.length() - 1) + rest : backend + rest;
    }
}
