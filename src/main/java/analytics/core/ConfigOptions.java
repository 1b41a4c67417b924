/*
 * Public option fields for the endpoint, feature flags, flush and batch limits, retry and session
 * settings, SSL objects and debug switches, with retryLimit defaulting to 10 and
 * sessionTimeoutMinutes to 1440, one day.
 */
package analytics.core;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

@SuppressWarnings({"unused", "javadoc"})
public abstract class ConfigOptions {
    public String endpoint;
    public int featureFlags;
    public int flushInterval;
    public int bulkSize;
    public long maxPayloadSize;
    public boolean cleanOldEventCache = false;
    public int retryLimit = 10;
    public int sessionTimeoutMinutes = 1440;

    public boolean autoTrackOnStart = false;
    public SSLSocketFactory socketFactory;
    public X509TrustManager trustManager;
    public boolean encryptionEnabled = false;
    public boolean forceRefresh = false;
    // Debug Mode
    public boolean debugEnabled = false;
    public HostnameVerifier hostnameVerifier;
    public boolean sslEnabled = false;
}
