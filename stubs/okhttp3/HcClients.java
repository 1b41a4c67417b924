package okhttp3;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * Stand-in for three members that the app maker's OkHttp fork adds to OkHttpClient and stock
 * OkHttp lacks: whether a host is blocked, where a suspect host can be reached instead, and the
 * last release step of a client. Both host checks ask the client's own Dns.
 */
public final class HcClients {

    private HcClients() {
    }

    /**
     * A host is blocked when the client's resolver answers only with unspecified addresses
     * (0.0.0.0 or ::), the way blocking resolvers answer.
     */
    public static boolean isBlocked(OkHttpClient client, String host) {
        try {
            List<InetAddress> addresses = client.dns().lookup(host);
            for (InetAddress address : addresses) {
                if (!address.isAnyLocalAddress()) {
                    return false;
                }
            }
            return !addresses.isEmpty();
        } catch (UnknownHostException e) {
            return false;
        }
    }

    /**
     * The address the client's resolver gives for the host, or null when it gives none.
     */
    public static String blockMessage(OkHttpClient client, String host) {
        try {
            List<InetAddress> addresses = client.dns().lookup(host);
            return addresses.isEmpty() ? null : addresses.get(0).getHostAddress();
        } catch (UnknownHostException e) {
            return null;
        }
    }

    /**
     * Closes the client's response cache, when it has one.
     */
    public static void release(OkHttpClient client) {
        Cache cache = client.cache();
        if (cache != null) {
            try {
                cache.close();
            } catch (IOException ignored) {
            }
        }
    }
}
