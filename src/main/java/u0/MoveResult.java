package u0;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * An SSL setup: the trust manager and the socket factory built on it. The factory is null when
 * no TLS context could be made.
 */
public final class MoveResult {
    public final TrustManager trustManager;

    public final SSLSocketFactory sslSocketFactory;

    /**
     * Either field may be null. A null factory means no TLS context could be made.
     */
    public MoveResult(TrustManager trustManager, SSLSocketFactory sslSocketFactory) {
        this.trustManager = trustManager;
        this.sslSocketFactory = sslSocketFactory;
    }
}
