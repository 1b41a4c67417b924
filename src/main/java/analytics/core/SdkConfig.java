/*
 * Carries the collector settings: server URL, TLS socket factory, trust manager and hostname
 * verifier, gzip and tracking flags, retention windows and size limits, most held in inherited
 * fields. Builder gathers values, and build() copies them into a new SdkConfig only when the URL
 * is an http or https address. The setters clamp their input, so the constructor and later calls
 * cannot store a retention above one week or sizes below their floors.
 */
package analytics.core;

import android.webkit.URLUtil;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;

import app.support.DebugLog;

public final class SdkConfig extends BaseConfigOptions implements Cloneable {
    public String projectName;
    public String appId;
    public boolean cacheEnabled = false;

    public static class Builder {

        /**
         * Fixed when the Builder is made; there is no setter.
         */
        public final String url;

        public final String getDefaultUrl() {
            return "https://collector.example";
        }

        public final int getDefaultConnectTimeout() {
            return 60;
        }

        public final int getDefaultReadTimeout() {
            return 30;
        }

        public boolean gzipEnabled = false;

        public boolean sslEnabled = false;

        public String appIdValue;
        public String projectName;
        public int batchSize;
        public int retentionMinutes;
        public int maxRetentionMinutes;


        public SSLSocketFactory sslSocketFactory;


        public X509TrustManager trustManager;

        public HostnameVerifier hostnameVerifier;

        public Builder() {
            this.url = this.getDefaultUrl();
            // The default builder takes 30 for retention and 60 for the maximum retention from
            // these getters, and a mask of 127, which lets event codes 1 to 64 pass.
            this.retentionMinutes = this.getDefaultReadTimeout();
            this.maxRetentionMinutes = this.getDefaultConnectTimeout();
            setBatchSize(127);
        }

        public Builder(String url) {
            // This builder leaves retention at 0 and batchSize at 0; the retention setters ignore
            // 0, so the config keeps its inherited values, and a mask of 0 marks every non-zero
            // event ignored unless idProvider answers.
            this.url = url;
        }


        public Builder setAppIdValue(String appIdValue) {
            this.appIdValue = appIdValue;
            return this;
        }


        public Builder setHostnameVerifier(HostnameVerifier hostnameVerifier) {
            this.hostnameVerifier = hostnameVerifier;
            return this;
        }


        public Builder setSslSocketFactory(SSLSocketFactory sslSocketFactory) {
            this.sslSocketFactory = sslSocketFactory;
            return this;
        }


        public Builder setTrustManager(X509TrustManager trustManager) {
            this.trustManager = trustManager;
            return this;
        }


        public Builder setSslEnabled(boolean sslEnabled) {
            this.sslEnabled= sslEnabled;
            return this;
        }


        public Builder setGzipEnabled(boolean gzipEnabled) {
            this.gzipEnabled = gzipEnabled;
            return this;
        }

        /**
         * Not chainable; build stores the value through setThreadCount, and DataApi.isEventIgnored
         * reads it as a bitmask.
         */
        public final void setBatchSize(int batchSize) {
            this.batchSize = batchSize;
        }


        public SdkConfig build() {
            // A null or non-http(s) URL fails here with a RuntimeException, so no config is built.
            if (URLUtil.isNetworkUrl(url)) {
                SdkConfig sdkConfig = new SdkConfig(retentionMinutes, maxRetentionMinutes);
                sdkConfig.appId = appIdValue;
                sdkConfig.serverUrl = url;
                sdkConfig.setThreadCount(batchSize);
                sdkConfig.trustManager = trustManager;
                sdkConfig.socketFactory = sslSocketFactory;
                sdkConfig.hostnameVerifier = hostnameVerifier;
                sdkConfig.compressionEnabled = gzipEnabled;
                // trackingEnabled takes the sslEnabled flag.
                sdkConfig.trackingEnabled = sslEnabled;
                sdkConfig.projectName = projectName;
                return sdkConfig;
            }
            throw new RuntimeException("error,mail to support@sdk.example");

        }
    }


    @Override
    public SdkConfig clone() {
        SdkConfig cloned;
        try {
            cloned = (SdkConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            DebugLog.logException(e);
            cloned = this;
        }
        return cloned;
    }


    public HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    public SSLSocketFactory getSslSocketFactory() {
        return socketFactory;
    }

    public X509TrustManager getTrustManager() {
        return trustManager;
    }

    public boolean isGzipEnabled() {
        return compressionEnabled;
    }

    public String getAppId() {
        return appId;
    }


    public Interceptor getInterceptor() {
        // No interceptor is supplied by this class.
        return null;
    }


    public int getRetentionMinutes() {
        return retentionMinutes;
    }


    public int getMaxRetentionMinutes() {
        return maxRetentionMinutes;
    }


    public SdkConfig setThreadCount(int mode) {
        // The stored value is the event bitmask that DataApi.isEventIgnored reads.
        this.threadCount = mode;
        return  this;
    }


    public void setQueueSize(int flushBulkSize) {
        // Raises anything below 50: 20 becomes 50, 200 stays 200.
        queueSize = Math.max(50, flushBulkSize);
    }

    public void setTimeoutMillis(int flushInterval) {
        // Raises anything below 5000: 1000 becomes 5000.
        timeoutMillis = Math.max(5000, flushInterval);
    }

    public void setStorageBytes(long bytes) {
        // Floor of 16 MiB, or 16,777,216 bytes.
        storageBytes = Math.max(16 * 1024 * 1024, bytes);
    }


    public SdkConfig setMaxRetentionMinutes(int maxCacheSize) {
        // Zero or negative input leaves the value unchanged; larger input is capped at 10,080
        // minutes, one week, so 20000 becomes 10080.
        if (maxCacheSize > 0) {
            this.maxRetentionMinutes = Math.min(maxCacheSize, 60 * 24 * 7);
        }
        return this;
    }


    public SdkConfig setRetentionMinutes(int expireMinute) {
        // The same rule as setMaxRetentionMinutes: non-positive input is ignored and the value is
        // capped at one week.
        if (expireMinute > 0) {
            this.retentionMinutes = Math.min(expireMinute, 60 * 24 * 7);
        }
        return this;
    }



    public SdkConfig() {

    }


    public SdkConfig(int expireMinutes, int maxRetentionMinutes) {
        this();
        // Routed through the setters so the same limits apply to constructor input.
        setRetentionMinutes(expireMinutes);
        setMaxRetentionMinutes(maxRetentionMinutes);
    }

}
