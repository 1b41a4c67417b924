/*
 * Turns a RequestBuilder into an HttpRequest. create checks the builder, the network, the url and
 * the engine, in that order. It fills in the host from the engine when none is set, then calls
 * build, which adds the token and client headers, maps the method and signs the params. Validation
 * errors are checked HttpExceptions thrown through sneakyThrow, so they arrive undeclared. Callers
 * must catch Exception or a wider type to handle them.
 */
package com.pelnoren.audiobook.app.http;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.N;
import com.mayday.readit.R;

import app.config.AppConfig;
import request.AuthTokenStore;
import app.cache.AppCacheManager;
import httpclient.ParamComparator;
import httpengine.HttpEngine;
import app.language.LanguageHelper;
import method.HttpMethod;
import request.HttpRequest;
import request.HttpRequestBuilder;
import sign.SignSalt;
import app.util.ByteHasher;
import app.util.NetworkUtils;
import app.util.StringCodec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import okhttp3.internal.tls.MP4Parser;

public final class RequestBuilder2 {

    public RequestBuilder2() {
    }

    /**
     * Returns null for a null or empty map. Example: with {b: null, a: "1"}, timestamp 1000 and
     * the comparator ordering a before b, the string hashed is a=1&b=|1000| followed by the salt.
     */
    public final String sign(HashMap paramMap, long timestamp) {
        if (paramMap == null || paramMap.size() == 0) {
            return null;
        }

        StringBuilder builder = new StringBuilder();

        Set entrySet = paramMap.entrySet();

        ArrayList<Map.Entry> list = new ArrayList<>(entrySet);

        // Sorting makes the signature independent of the map's iteration order; a single entry
        // needs no sort.
        if (list.size() > 1) {
            Collections.sort(list, new ParamComparator());
        }

        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {

            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();

            // A null or empty key aborts signing with an HttpException that has no type set,
            // unlike the errors raised in create.
            if (TextUtils.isEmpty(key)) {
                throw sneakyThrow(new HttpException(R.string.http_param_empty, new Throwable("paramMap key is null")));
            }

            builder.append(key);
            builder.append("=");
            if (value == null) {
                value = "";
            }
            builder.append(value);

            if (iterator.hasNext()) {
                builder.append("&");
            }
        }

        builder.append("|").append(timestamp).append("|").append(SignSalt.get());
        String string = builder.toString();

        ByteHasher byteHasher = new ByteHasher();
        return byteHasher.md5(string);
    }

    public final HttpRequest build(RequestBuilder builder) {
        String token = builder.token;
        // The builder's own token wins; AuthTokenStore is asked only when it is empty, and no
        // authorize-token header is sent when both are empty.
        if (TextUtils.isEmpty(builder.token)) {
            token = AuthTokenStore.getToken();
        }
        if (!TextUtils.isEmpty(token)) {
            token = StringCodec.encode(token);
        }


        HttpRequestBuilder.Builder requestBuilder = HttpRequestBuilder.newBuilder();
        // A non-empty baseUrl takes precedence over host, which create has already filled from the
        // engine when it was empty.
        if (!TextUtils.isEmpty(builder.baseUrl)) {
            requestBuilder.baseUrl(builder.baseUrl);
        } else {
            requestBuilder.baseUrl(builder.host);
        }
        NetworkUtils.NetworkSnapshot snapshot = NetworkUtils.getNetworkSnapshot();

        requestBuilder.url(builder.url)
                .ignoreErrors(builder.ignoreErrors).addHeader("cli-wifi", NetworkUtils.getNetworkType() == 5 ? "1" : "0")
                .addHeader("cli-is-proxy", snapshot.isProxy() ? "1" : "0")
                .addHeader("cli-is-vpn", snapshot.isVpn() ? "1" : "0")
                .addHeader("cli-app-lang", LanguageHelper.getInstance().getCurrentLanguage().getLabel());

        if (!TextUtils.isEmpty(token)) {
            requestBuilder.addHeader("authorize-token", token);
        }
        HttpMethod httpMethod = builder.method;
        // Methods other than GET and POST go out as POST, with the real method name in
        // X-HTTP-Method-Override.
        if (httpMethod != HttpMethod.GET && httpMethod != HttpMethod.POST) {
            requestBuilder.addHeader("X-HTTP-Method-Override", httpMethod.getName()).method(HttpMethod.POST);
        } else {
            requestBuilder.method(builder.method);
        }

        if (builder.headers != null && builder.headers.size() > 0) {
            requestBuilder.headers(builder.headers);
        }

        // With no params nothing is signed and no _time or _sign is sent.
        if (builder.params != null && builder.params.size() > 0) {

            String sign = null;
            builder.params.remove("_time");
            builder.params.remove("_sign");
            int currentId = builder.getCurrentId();
            // The same timestamp goes into the signature and into _time, so the two always match.
            long timestamp = AppConfig.getInstance().getTimestamp();
            // The current id picks the signer. 0 or 100017 use the local sign method. 100014 and
            // 100015 use MP4Parser.v and N.w, which also receive the context, method name and url.
            // Any other id leaves sign null, so the params go out without _time or _sign.
            if (currentId != 0 && currentId != 100017) {
                if (currentId == 100014) {
                    sign = new MP4Parser().v(builder.context, builder.params, timestamp, builder.method.getName(), builder.url, "2.7.10");
                } else if (currentId == 100015) {
                    sign = new N().w(builder.context, builder.params, timestamp, builder.method.getName(), builder.url, "2.7.10");
                }
            } else {
                sign = sign(builder.params, timestamp);
            }
            if (!TextUtils.isEmpty(sign)) {
                // Added after signing, so _time and _sign are not part of the signed string; any
                // left from an earlier build are removed before signing.
                builder.params.put("_time", String.valueOf(timestamp));
                builder.params.put("_sign", sign);
            }

            requestBuilder.params(builder.params);
        }

        requestBuilder.signed(builder.signed);

        return requestBuilder.build();
    }

    @NonNull
    public HttpRequest create(@Nullable final RequestBuilder builder) {
        if (builder == null) {
            final HttpException exception = new HttpException(
                    R.string.http_url_error,
                    new Throwable("builder is null"));
            exception.setHttpExceptionEnum(HttpException.HttpExceptionType.HTTP_EXCEPTION_PARAM);
            throw sneakyThrow(exception);
        }

        final int networkType = NetworkUtils.getNetworkType();

        // A network type of 0 fails the request as unreachable before the url is even checked.
        if (networkType == 0) {
            final HttpException exception = new HttpException(R.string.http_network_none, new Throwable("network is unavailable"));
            exception.setHttpExceptionEnum(HttpException.HttpExceptionType.HTTP_EXCEPTION_NET_UNREACHABLE);
            throw sneakyThrow(exception);
        }

        if (TextUtils.isEmpty(builder.url)) {
            final HttpException exception = new HttpException(
                    R.string.http_url_error,
                    new Throwable("url is empty"));
            exception.setHttpExceptionEnum(HttpException.HttpExceptionType.HTTP_EXCEPTION_PARAM);
            throw sneakyThrow(exception);
        }

        final HttpEngine engine = AppCacheManager.getHttpEngine();

        if (engine == null) {
            final HttpException exception = new HttpException(R.string.http_url_error, new Throwable("httpClient is null"));
            exception.setHttpExceptionEnum(HttpException.HttpExceptionType.HTTP_EXCEPTION_BULID);
            throw sneakyThrow(exception);
        }

        // Host is filled only when empty, so build has a host to fall back on when baseUrl is
        // empty.
        if (TextUtils.isEmpty(builder.host)) {
            builder.setHost(engine.getHost());
        }

        if (!TextUtils.isEmpty(builder.baseUrl)) {
            builder.setBaseUrl(builder.baseUrl);
        }

        return build(builder);
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast is erased, so nothing is checked at run time. T is inferred as RuntimeException
        // at each call, so the throws clause asks nothing of callers. It never returns; the return
        // type only lets callers write throw sneakyThrow(...) so the compiler sees the path end.
        throw (T) throwable;
    }
}
