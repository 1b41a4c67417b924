package app.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The TLS setup of the SDK's requests: socket factory, trust manager and hostname verifier. A
 * null part leaves the HTTP client's default in place.
 */
public final class SslConfig {
    /**
     * Each part is independent; any left null keeps the HTTP client's default for that part only.
     */
    public HostnameVerifier hostnameVerifier;
    public SSLSocketFactory sslSocketFactory;
    public X509TrustManager trustManager;

    /**
     * Setters return this, so the three parts can be chained in one expression.
     */
    public SslConfig setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        this.hostnameVerifier = hostnameVerifier;
        return this;
    }

    public SslConfig setSslSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
        return this;
    }

    public SslConfig setTrustManager(X509TrustManager trustManager) {
        this.trustManager = trustManager;
        return this;
    }
}
