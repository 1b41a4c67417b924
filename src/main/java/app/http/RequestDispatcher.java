/*
 * Turns HttpRequest objects into OkHttp calls on one client built from a RequestConfig, and
 * reports each outcome to a ResultListener. enqueue builds the URL, headers and form body, stores
 * the call under its request id, and wraps the listener in a ResponseCallback whose hooks remove
 * that id and look up block data through HcClients. Interceptors added in buildClient insert the
 * configured default headers and user agent, and mark each tagged HttpRequest as sent. The status
 * value is kept apart from the calls and is reported to the listener when the listener is a
 * StatusReporter.
 */
package app.http;

import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.HcClients;
import okhttp3.HcException;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.connection.HcSuspectDnsException;

import engine.HttpEngine;
import engine.ResultListener;
import method.HttpMethod;
import request.HttpBodyRequest;
import request.HttpRequest;
import status.StatusListener;
import status.StatusReporter;

/**
 * {@link HttpEngine} implementation backed by an {@link OkHttpClient}.
 */
public final class RequestDispatcher
        implements HttpEngine {

    /**
     * Header name that carries the send time in milliseconds since the epoch; it is added only
     * when the sendTime flag is set.
     */
    private static final String PARAM_SEND_TIME = "cli-sendtime";

    public final OkHttpClient client;

    public final String tag;

    /**
     * Holds the value that getStatus returns. setStatus only ever writes 0 or a number in its
     * accepted range, and volatile lets other threads see the latest write.
     */
    public volatile int pendingCalls2 = 0;

    /**
     * Maps each request id to its pending Call. Every access is synchronized on the map itself,
     * because callbacks remove entries from OkHttp threads.
     */
    public final HashMap pendingCalls;

    /**
     * Configured headers flattened as name, value, name, value; null when the config had no header
     * map.
     */
    public final String[] headerPairs;

    public final StatusListener listener;

    public static RequestDispatcher create(RequestConfig config) {
        return new RequestDispatcher(config);
    }

    /**
     * A repeated header name keeps only its last value; for example, two Set-Cookie lines leave
     * only the second.
     */
    public final HashMap extractHeaders(Response response) {
        HashMap headers = new HashMap();

        Headers responseHeaders = response.headers();
        if (responseHeaders != null) {
            int size = responseHeaders.size();
            for (int i = 0; i < size; i++) {
                headers.put(responseHeaders.name(i), responseHeaders.value(i));
            }
        }

        return headers;
    }

    /**
     * Inverse of mapToPairs. An odd trailing element is ignored and pairs with a null name or
     * value are dropped, so {"a","1","b",null,"c"} gives {a=1}.
     */
    public static HashMap pairsToMap(String[] pairs) {
        HashMap map = new HashMap();

        if (pairs != null && pairs.length > 1) {
            int count = pairs.length >> 1;
            for (int i = 0; i < count; i++) {
                int pos = i << 1;
                String name = pairs[pos];
                String value = pairs[pos + 1];
                if (name != null && value != null) {
                    map.put(name, value);
                }
            }
        }

        return map;
    }

    /**
     * Returns null for a null map. Each entry fills two slots in iteration order, so a map of 3
     * entries gives an array of 6, and a non-String key or value throws ClassCastException.
     */
    public static String[] mapToPairs(HashMap headers) {
        String[] pairs = null;

        if (headers != null) {
            pairs = new String[headers.size() << 1];
            int index = 0;
            Set<Map.Entry> entrySet = headers.entrySet();
            for (Map.Entry entry : entrySet) {
                String name = (String) entry.getKey();
                String value = (String) entry.getValue();
                pairs[index] = name;
                pairs[index + 1] = value;
                index += 2;
            }
        }

        return pairs;
    }

    /**
     * Builds the single client used by every call. A fresh Dispatcher caps concurrent requests at
     * threadCount, redirects are followed, and TLS settings apply only when both the socket
     * factory and the trust manager are set.
     */
    public static OkHttpClient buildClient(RequestConfig config, String[] headers, boolean defineDns) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequests(config.threadCount);
        builder.dispatcher(dispatcher);

        builder.connectTimeout(config.connectTimeout, TimeUnit.MILLISECONDS);
        builder.readTimeout(config.readTimeout, TimeUnit.MILLISECONDS);
        builder.writeTimeout(config.writeTimeout, TimeUnit.MILLISECONDS);
        builder.followRedirects(true);
        builder.followSslRedirects(true);

        if (config.cookieJar != null) {
            builder.cookieJar(config.cookieJar);
        }

        if (config.hostnameVerifier != null) {
            builder.hostnameVerifier(config.hostnameVerifier);
        }

        if (config.sslSocketFactory != null && config.trustManager != null) {
            builder.sslSocketFactory(config.sslSocketFactory, config.trustManager);
        }

        if (config.proxy != null) {
            builder.proxy(config.proxy);
        }

        // With defineDns the custom interceptor is installed even without configured headers,
        // since it still replaces User-Agent; otherwise the default interceptor is added only when
        // there is a header array.
        if (defineDns) {
            builder.addInterceptor(new CustomHeaderInterceptor(headers, config.encodeHeaders, config.userAgent));
        } else if (headers != null) {
            builder.addInterceptor(new HeaderInterceptor(headers, config.encodeHeaders, config.userAgent));
        }

        // Added after the header interceptor, so the caller's interceptor sees the default headers
        // already in place.
        if (config.interceptor != null) {
            builder.addInterceptor(config.interceptor);
        }

        // Registered as a network interceptor, unlike the interceptors above.
        builder.addNetworkInterceptor(new TagCleanupInterceptor());

        return builder.build();
    }

    public RequestDispatcher(RequestConfig config) {
        this(config, false);
    }

    public RequestDispatcher(RequestConfig config, boolean defineDns) {
        // Headers are flattened first because buildClient hands this same array to the header
        // interceptor.
        headerPairs = mapToPairs(config.headers);
        client = buildClient(config, headerPairs, defineDns);
        tag = config.tag;
        pendingCalls = new HashMap();
        listener = config.listener;

        // Starts from the reporter's current status. setStatus clamps that value to the accepted
        // range and reports back only if the stored value changes from its initial 0.
        if (listener instanceof StatusReporter) {
            setStatus(((StatusReporter) listener).getStatus());
        }
    }

    public final Call newCall(OkHttpClient client, String host, HttpRequest request, ResultListener callback) {
        String url = buildUrl(request, host);
        Headers headers = buildHeaders(request);
        RequestBody body = buildBody(request);
        // The HttpRequest itself becomes the tag, which the interceptors read to decide on default
        // headers and to mark the request sent. FORCE_NETWORK keeps a cached response from being
        // used.
        return client.newCall(new Request.Builder()
                .url(url)
                .method(request.method().getName(), body)
                .headers(headers)
                .tag(request)
                .cacheControl(CacheControl.FORCE_NETWORK)
                .build());
    }

    public final Headers buildHeaders(HttpRequest request) {
        HashMap headers = request.getHeaders();
        // A null header map yields empty Headers rather than null.
        return headers != null ? Headers.of(headers) : new Headers.Builder().build();
    }

    public final RequestBody buildBody(HttpRequest request) {
        HttpMethod method = request.method();
        FormBody body = null;
        // Only an HttpBodyRequest with a non-GET method gets a body; every other request gets
        // null, and OkHttp's method() rejects a null body for methods that require one, such as
        // POST.
        if (!(request instanceof HttpBodyRequest) || method == HttpMethod.GET) {
            return null;
        }

        FormBody.Builder builder = new FormBody.Builder();

        HashMap params = request.getParams();
        if (params != null && !params.isEmpty()) {
            Set<String> keySet = params.keySet();
            for (String key : keySet) {
                if (key != null) {
                    String value = (String) params.get(key);
                    if (value != null) {
                        builder.add(key, value);
                    }
                }
            }
        }
        // A null or empty parameter map still gives an empty form body, not null.
        body = builder.build();

        return body;
    }

    public final String buildUrl(HttpRequest request, String defaultHost) {
        HttpMethod method = request.method();

        String host = request.getBaseUrl();
        String path = request.getPath();

        // The request's own base URL wins over the default host, which enqueue supplies from the
        // config tag. The path is appended as is, with no separator added.
        StringBuilder sb = new StringBuilder(TextUtils.isEmpty(host) ? defaultHost : host);
        if (!TextUtils.isEmpty(path)) {
            sb.append(path);
        }
        if (method == HttpMethod.GET) {
            HashMap params = request.getParams();
            if (params != null && !params.isEmpty()) {
                sb.append("?");
                for (Iterator it = params.keySet().iterator(); it.hasNext(); ) {
                    String key = (String) it.next();
                    String value = (String) params.get(key);
                    if (key != null && value != null) {
                        sb.append(key);
                        sb.append('=');
                        // Keys are never encoded. Values are UTF-8 form-encoded only for encoded
                        // requests, so "a b" becomes "a+b", and if encoding fails the raw value is
                        // appended.
                        if (request.isEncoded()) {
                            try {
                                value = URLEncoder.encode(value, "UTF-8");
                            } catch (Exception e) {
                                // ignore
                            }
                            sb.append(value);
                        } else {
                            sb.append(value);
                        }
                        if (it.hasNext()) {
                            sb.append('&');
                        }
                    }
                }
            }
        }

        return sb.toString();
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public int getStatus() {
        return pendingCalls2;
    }

    @Override
    public HashMap getHeaders() {
        return pairsToMap(headerPairs);
    }

    @Override
    public void setStatus(int status) {
        // Only statuses in [100014, 100018) are stored; anything else resets to 0.
        int value = 0;
        if (status >= 100014 && status < 100018) {
            value = status;
        }
        // Stores and reports only on a change, so repeating a status, or passing two out-of-range
        // values in a row, is silent. The reporter receives the argument as given, not the clamped
        // value.
        if (this.pendingCalls2 != value) {
            this.pendingCalls2 = value;
            if(listener instanceof StatusReporter){
                ((StatusReporter)listener).reportStatus(status);
            }
        }
    }

    /**
     * Application interceptor that strips any User-Agent and then, unless the request's tag asks
     * to skip headers, adds the configured pairs, the user agent and an optional send time.
     */
    public static class HeaderInterceptor
            implements Interceptor {

        public final String[] headerPairs;

        public final String userAgent;

        public final boolean sendTime;

        public HeaderInterceptor(String[] headers, boolean sendTime, String userAgent) {
            this.headerPairs = headers;
            this.userAgent = userAgent;
            this.sendTime = sendTime;
        }

        /**
         * A request whose tag is not an HttpRequest gets no default headers.
         */
        public final boolean shouldAddHeaders(Request request) {
            boolean add = false;

            Object obj = request.tag();
            if (obj instanceof HttpRequest) {
                HttpRequest req = (HttpRequest) obj;
                add = !req.isSkipHeaders();
            }

            return add;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            if (request != null) {
                Request.Builder builder = request.newBuilder();

                // Removed before the check, so a request that skips headers, or that runs with an
                // empty header array, loses any User-Agent it carried.
                builder.removeHeader("User-Agent");
                if (shouldAddHeaders(request)) {
                    if (headerPairs != null && headerPairs.length > 0) {
                        int count = headerPairs.length >> 1;

                        for (int i = 0; i < count; i++) {
                            int pos = i << 1;
                            String name = headerPairs[pos];
                            if (name != null) {
                                String value = headerPairs[pos + 1];
                                if (value != null) {
                                    try {
                                        builder.addHeader(name, value);
                                    } catch (Exception e) {
                                        // Retries with the original pair.
                                        addHeaderSafely(e, builder, headerPairs[pos], headerPairs[pos + 1]);
                                    }
                                }
                            }
                        }

                        if (!TextUtils.isEmpty(userAgent)) {
                            builder.addHeader("User-Agent", userAgent);
                        }

                        if (sendTime) {
                            builder.addHeader(PARAM_SEND_TIME, String.valueOf(System.currentTimeMillis()));
                        }
                    }
                }

                request = builder.build();
            }

            return chain.proceed(request);
        }

        /**
         * Recovers from an illegal header by UTF-8 URL-encoding the offending part and adding it
         * again. A bad name is encoded and retried through this method, so a pair with both parts
         * bad ends with both encoded. A bad value is encoded once, and a second failure is only
         * printed. Null arguments and other exception types add nothing.
         */
        public final void addHeaderSafely(Exception item, Request.Builder builder, String name, String value) {
            if (item == null || builder == null || name == null || value == null) {
                return;
            }

            if (item instanceof HcException.HeaderNameIllegalException) {
                try {
                    name = URLEncoder.encode(name, "UTF-8");
                    builder.addHeader(name, value);
                } catch (Exception e) {
                    addHeaderSafely(e, builder, name, value);
                }
            } else if (item instanceof HcException.HeaderValueIllegalException) {
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                    builder.addHeader(name, value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Variant that adds headers by default: only an HttpRequest tag that asks to skip stops them.
     * User-Agent is replaced on every request, whatever the skip flag or header array.
     */
    public static class CustomHeaderInterceptor
            extends HeaderInterceptor {

        public CustomHeaderInterceptor(String[] headers, boolean sendTime, String uagent) {
            super(headers, sendTime, uagent);
        }

        public final boolean shouldSkipHeaders(Request request) {
            return ((request.tag() instanceof HttpRequest) ? ((HttpRequest) request.tag()).isSkipHeaders() : false);
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            if (request != null) {
                Request.Builder builder = request.newBuilder();

                if (!shouldSkipHeaders(request)) {
                    if (headerPairs != null && headerPairs.length > 0) {
                        int count = headerPairs.length >> 1;
                        for (int i = 0; i < count; i++) {
                            int pos = i << 1;
                            String name = headerPairs[pos];
                            if (name != null) {
                                String value = headerPairs[pos + 1];
                                if (value != null) {
                                    try {
                                        builder.addHeader(name, value);
                                    } catch (IllegalArgumentException e) {
                                        // Only IllegalArgumentException is caught here; other
                                        // exceptions from addHeader propagate out of intercept.
                                        addHeaderSafely(e, builder, headerPairs[pos], headerPairs[pos + 1]);
                                    }
                                }
                            }
                        }
                    }
                }

                builder.removeHeader("User-Agent");
                if (!TextUtils.isEmpty(userAgent)) {
                    builder.addHeader("User-Agent", userAgent);
                }

                request = builder.build();
            }

            return chain.proceed(request);
        }
    }

    /**
     * Network interceptor, so it runs for each network request, including redirect follow-ups.
     * Before the request proceeds, it marks the tagged HttpRequest as sent and calls its release
     * method.
     */
    public static class TagCleanupInterceptor
            implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            // The rebuilt copy keeps the same tag object.
            Request request = chain.request().newBuilder().build();
            if (request != null) {
                Object obj = request.tag();
                if (obj instanceof HttpRequest) {
                    HttpRequest hr = (HttpRequest) obj;
                    hr.markSent();
                    hr.release();
                }
            }
            return chain.proceed(request);
        }
    }

    @Override
    public void enqueue(String requestId, HttpRequest request, final ResultListener callback) {
        // An invalid request fails at once with status 0 and an AssertionError, followed by
        // onFinish; onStart is never called for it.
        if (!request.isValid()) {
            if (callback != null) {
                callback.onError(0, null, null, new AssertionError("request is Unavailable"));
                callback.onFinish();
            }

            return;
        }

        final Call call = newCall(client, tag, request, callback);
        // A call without an id is not tracked. A repeated id replaces the earlier entry, and
        // whichever of the two calls finishes first removes it.
        if (requestId != null) {
            synchronized (pendingCalls) {
                pendingCalls.put(requestId, call);
            }
        }

        final String rId = requestId;

        // removeCall uses the same lock as the put above, and the block checks query the HcClients
        // state of this dispatcher's client.
        Callback proxy = new ResponseCallback(new BaseCallback.CallbackHooks() {
            @Override
            public void removeCall() {
                if (rId != null) {
                    synchronized (pendingCalls) {
                        pendingCalls.remove(rId);
                    }
                }
            }

            @Override
            public HashMap extractHeaders(Response response) {
                return RequestDispatcher.this.extractHeaders(response);
            }

            @Override
            public boolean isBlocked(String host) {
                return HcClients.isBlocked(client, host);
            }

            @Override
            public String blockMessage(String host) {
                return HcClients.blockMessage(client, host);
            }
        }, callback
        );

        // onStart runs on the caller's thread before the call is queued, so it comes before every
        // later callback for the call.
        if (callback != null) {
            callback.onStart();
        }

        call.enqueue(proxy);
    }

    /**
     * Cancels the dispatcher's calls, evicts pooled connections, then closes the client's cache.
     */
    public final void releaseClient(OkHttpClient mClient) {
        Dispatcher dispatcher = mClient.dispatcher();
        if (dispatcher != null) {
            dispatcher.cancelAll();
        }
        ConnectionPool pool = mClient.connectionPool();
        if (pool != null) {
            pool.evictAll();
        }

        HcClients.release(mClient);
    }

    @Override
    public void shutdown(){
        final OkHttpClient mClient = client;
        if(mClient == null){
            return;
        }
        // Releasing cancels calls, evicts connections and releases the client through HcClients,
        // which involves I/O. On the main thread it therefore runs on a new thread; elsewhere it
        // runs inline.
        if(Looper.myLooper() == Looper.getMainLooper()){
            new Thread(){
                @Override
                public void run() {
                    releaseClient(mClient);
                }
            }.start();
        } else {
            releaseClient(mClient);
        }
    }

    /**
     * General parent-callback
     * in charge of calling the parent object's "finish call" routine
     * and the actual callback to handle result/error if needed.
     */
    public static abstract class BaseCallback implements Callback {
        /**
         * finished makes finish run removeCall at most once, since onResponse calls finish and may
         * then pass through onFailure, which calls it again.
         */
        public final CallbackHooks hooks;

        public boolean finished;

        public final ResultListener callback;

        public BaseCallback(CallbackHooks hooks, ResultListener callback) {
            this.hooks = hooks;
            this.finished = false;
            this.callback = callback;
        }

        public final void finish() {
            if (!finished) {
                finished = true;
                hooks.removeCall();
            }
        }

        public final HashMap headersOf(Response response) {
            return hooks.extractHeaders(response);
        }

        /**
         * Returns true only after the listener has been told the host is blocked or redirected. A
         * valid DNS exception with neither outcome, or any other IOException, returns false.
         */
        public final boolean handleDnsFailure(IOException e) {
            boolean handled = false;

            if (e instanceof HcSuspectDnsException) {
                HcSuspectDnsException de = (HcSuspectDnsException) e;
                String host = de.getHost();
                if (de.isValid()) {
                    if (hooks.isBlocked(host)) {
                        if(callback != null){
                            callback.onBlocked(1);
                        }
                        handled = true;
                    } else {
                        String location = hooks.blockMessage(host);
                        if(!TextUtils.isEmpty(location)) {
                            if(callback != null){
                                callback.onRedirected(1, location);
                            }
                            handled = true;
                        }
                    }
                }
            }

            return handled;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            finish();

            if(callback == null){
                return;
            }

            // A handled DNS failure ends with onBlocked or onRedirected and no onFinish. Otherwise
            // OkHttp's "Canceled" message, as produced by cancelAll in shutdown, maps to onCancel
            // and anything else to onError with status 0, and onFinish follows either one.
            if(!handleDnsFailure(e)) {
                if("Canceled".equalsIgnoreCase(e.getMessage())) {
                    callback.onCancel();
                } else {
                    callback.onError(0, null, null, e);
                }
                callback.onFinish();
            }
        }

        public interface CallbackHooks {
            void removeCall();

            HashMap extractHeaders(Response response);

            boolean isBlocked(String host);

            String blockMessage(String host);
        }
    }

    /**
     * OkHttp "onResponse" callback wrapper.
     */
    public static class ResponseCallback extends BaseCallback {

        public ResponseCallback(CallbackHooks hooks, ResultListener callback) {
            super(hooks, callback);
        }

        @Override
        public void onResponse(Call call, Response response)
                throws IOException {

            super.finish();

            // With no listener, the response is just closed.
            if (callback == null) {
                if (response != null && response.body() != null) {
                    response.close();
                }
                return;
            }

            if (response != null) {
                ResponseBody body = response.body();
                if (body != null) {
                    try {
                        // Any HTTP code, including 4xx and 5xx, goes to onSuccess. Only a missing
                        // response, a missing body or a read error takes the failure path.
                        int status = response.code();
                        byte[] responseBody = body.bytes();
                        HashMap headers = headersOf(response);
                        callback.onSuccess(status, headers, responseBody);
                        callback.onFinish();
                    } catch (IOException e) {
                        // A read error becomes onError plus onFinish through onFailure. finish has
                        // already run, so the removal is not repeated, and the finally block still
                        // closes the response.
                        onFailure(call, e);
                    } finally {
                        response.close();
                    }
                } else {
                    onFailure(call, new IOException("no responseBody"));
                }
            } else {
                onFailure(call, new IOException("no response"));
            }
        }
    }
}
