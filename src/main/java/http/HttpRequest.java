/*
 * Posts one analytics upload and reports whether the collector accepted it. HttpRequestBuilder
 * joins a base URL and path into the stored url; send resolves it through BackendHosts, encodes
 * the body and posts it. The body is gzipped when the shared SdkConfig asks for compression. Each
 * send builds a fresh OkHttpClient from client, with the timeout, TLS pieces and interceptor read
 * at that moment. Every exception is caught and logged, so send never throws and gives false on
 * any failure.
 */
package http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import analytics.core.BaseDataApi;
import analytics.core.DataApi;
import analytics.core.SdkConfig;
import app.http.BackendHosts;
import app.http.SslConfig;
import app.http.SslSettings;
import app.support.DebugLog;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One upload of analytics data: the JSON body is POSTed to the base URL and path, gzip-compressed
 * when the SDK config asks for it, with the SDK's TLS setup.
 */
public final class HttpRequest {
    /**
     * Sent as the content type whether or not the bytes are gzipped; only Content-Encoding marks
     * compression.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    public final String url;
    public final String body;

    /**
     * Package-private, so outside this package requests come from HttpRequestBuilder.
     */
    HttpRequest(String url, String body) {
        this.url = url;
        this.body = body;
    }

    /**
     * True when the collector answered 2xx; any other answer or failure is logged and gives
     * false, so the caller keeps its data.
     */
    public boolean send() {
        try {
            // Read from the static field on every send; a null config means no gzip and no
            // interceptor.
            SdkConfig config = BaseDataApi.sdkConfig;
            boolean gzip = config != null && config.compressionEnabled;
            // A null body is posted as empty content (or the gzip of empty content).
            byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            Request.Builder request = new Request.Builder().url(BackendHosts.resolve(url));
            if (gzip) {
                bytes = gzip(bytes);
                request.header("Content-Encoding", "gzip");
            }
            request.post(RequestBody.create(bytes, JSON));
            // execute is synchronous, so send blocks its thread until the answer or timeout;
            // try-with-resources closes the response either way.
            try (Response response = client(config).newCall(request.build()).execute()) {
                if (!response.isSuccessful()) {
                    DebugLog.logInfo("YPD.HttpRequest", "upload to " + url + " answered " + response.code());
                }
                return response.isSuccessful();
            }
        } catch (Exception e) {
            DebugLog.logException(e);
            return false;
        }
    }

    /** A client with the SDK's timeout, TLS setup and interceptor. */
    public static OkHttpClient client(SdkConfig config) {
        // One value serves as both connect and read timeout, in milliseconds; for example, 15000
        // gives 15 s for each.
        int timeout = DataApi.getDefaultInstance().getTimeout();
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS);
        SslConfig ssl = SslSettings.getConfig();
        if (ssl != null) {
            // The socket factory is applied only together with its trust manager; one without the
            // other is ignored.
            if (ssl.sslSocketFactory != null && ssl.trustManager != null) {
                builder.sslSocketFactory(ssl.sslSocketFactory, ssl.trustManager);
            }
            if (ssl.hostnameVerifier != null) {
                builder.hostnameVerifier(ssl.hostnameVerifier);
            }
        }
        Interceptor interceptor = config != null ? config.getInterceptor() : null;
        if (interceptor != null) {
            builder.addInterceptor(interceptor);
        }
        return builder.build();
    }

    /**
     * Closing the GZIPOutputStream writes the gzip trailer, so the bytes are taken only after the
     * try block ends.
     */
    static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(data);
        }
        return out.toByteArray();
    }

    public static final class HttpRequestBuilder {
        private String baseUrl;
        private String path;
        private String body;

        public HttpRequestBuilder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public HttpRequestBuilder setPath(String path) {
            this.path = path;
            return this;
        }

        public HttpRequestBuilder setBody(String body) {
            this.body = body;
            return this;
        }

        /** The base URL's trailing slash and the path's leading one are joined into one. */
        public HttpRequest build() {
            String base = baseUrl == null ? "" : baseUrl;
            String p = path == null ? "" : path;
            if (base.endsWith("/") && p.startsWith("/")) {
                p = p.substring(1);
            } else if (!base.endsWith("/") && !p.isEmpty() && !p.startsWith("/")) {
                p = "/" + p;
            }
            return new HttpRequest(base + p, body);
        }
    }
}
