/*
 * Holds the settings a RequestDispatcher reads in its constructor, all as public mutable fields.
 * Each set method writes one field, and each with method calls its setter and returns this so
 * calls can be chained. Reassigning a field after a dispatcher is built does not affect that
 * dispatcher, because its client and header array are made at construction.
 */
package app.http;

import java.net.Proxy;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CookieJar;
import okhttp3.Dns;
import okhttp3.Interceptor;
import status.StatusListener;

/**
 * Config data container class used to init {@link RequestDispatcher} object.
 */
public class RequestConfig {
    /**
     * Milliseconds, like the read and write timeouts, because buildClient passes all three with
     * TimeUnit.MILLISECONDS.
     */
    public long connectTimeout = 8000;

    public long readTimeout = 8000;

    public long writeTimeout = 8000;

    public int maxRetries = 1;

    /**
     * Becomes the cap on concurrent requests in the OkHttp dispatcher and is at least 3; for
     * example, 4 cores give max(2, 4) + 1 = 5.
     */
    public int threadCount = Math.max(2, Runtime.getRuntime().availableProcessors()) + 1;

    /**
     * Passed to the header interceptors as their sendTime flag, which adds the cli-sendtime
     * header.
     */
    public boolean encodeHeaders = true;

    public String tag;

    /**
     * Keys and values must be Strings, and the dispatcher copies the map when it is constructed.
     */
    public HashMap headers;

    public CookieJar cookieJar;

    public Dns dns;

    public StatusListener listener;

    public Proxy proxy;

    public Interceptor interceptor;

    public HostnameVerifier hostnameVerifier;

    public X509TrustManager trustManager;

    public SSLSocketFactory sslSocketFactory;

    public String userAgent;

    public RequestConfig() {

    }

    public HashMap getHeaders() {
        return headers;
    }

    public void setHeaders(HashMap headers) {
        this.headers = headers;
    }

    public void setConnectTimeout(long time) {
        connectTimeout = time;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Zero or negative counts are ignored and the previous value is kept.
     */
    public void setThreadCount(int threadCount) {
        if (threadCount > 0) {
            this.threadCount = threadCount;
        }
    }

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        this.hostnameVerifier = hostnameVerifier;
    }

    public void setSslSocketFactory(SSLSocketFactory factory) {
        this.sslSocketFactory = factory;
    }

    public void setTrustManager(X509TrustManager trustManager) {
        this.trustManager = trustManager;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * Like every with method, delegates to its setter and returns this instance.
     */
    public RequestConfig withHeaders(HashMap h) {
        setHeaders(h);
        return this;
    }

    public RequestConfig withConnectTimeout(long time) {
        setConnectTimeout(time);
        return this;
    }

    public RequestConfig withTag(String tag) {
        setTag(tag);
        return this;
    }

    public RequestConfig withThreadCount(int threads) {
        setThreadCount(threads);
        return this;
    }

    public RequestConfig withListener(StatusListener listener) {
        setListener(listener);
        return this;
    }

    public RequestConfig withHostnameVerifier(HostnameVerifier hostnameVerifier) {
        setHostnameVerifier(hostnameVerifier);
        return this;
    }

    public RequestConfig withSslSocketFactory(SSLSocketFactory factory) {
        setSslSocketFactory(factory);
        return this;
    }

    public RequestConfig withTrustManager(X509TrustManager trustManager) {
        setTrustManager(trustManager);
        return this;
    }

    public RequestConfig withUserAgent(String userAgent) {
        setUserAgent(userAgent);
        return this;
    }
}
