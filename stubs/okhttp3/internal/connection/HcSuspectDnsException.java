package okhttp3.internal.connection;

import java.io.IOException;

/**
 * Stand-in for the exception of the app maker's OkHttp fork that fails a call whose host lookup
 * looked tampered with. It names the host; it is valid when it has one. Stock OkHttp never
 * throws it.
 */
public class HcSuspectDnsException extends IOException {

    private final String host;

    public HcSuspectDnsException(String host, String message) {
        super(message);
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public boolean isValid() {
        return host != null && host.length() > 0;
    }
}
