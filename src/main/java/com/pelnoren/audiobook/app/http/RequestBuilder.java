/*
 * Collects the settings of one HTTP request through chained setters and hands itself to
 * HttpRequestTask in build(). The constructor fills defaults: GET, empty url and base url, empty
 * params and headers, and auth required. It also sets retries enabled with maxRetries 1, any
 * network type, and the engine's default id when that is positive. Beside the request options it
 * keeps id bookkeeping in currentId and usedIds, which setCurrentId and clearIds manage and the
 * signing code reads. Subclasses must supply setDataListener.
 */
package com.pelnoren.audiobook.app.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.cache.AppCacheManager;
import core.UrlFormatter;
import method.HttpMethod;
import network.LoadingMode;
import network.NetworkType;
import app.util.ListUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public abstract class RequestBuilder {
    public long id;
    public HttpMethod method;
    public String baseUrl;
    public boolean signed;
    public String url;
    @Nullable
    public ResponseCallback responseCallback;
    @Nullable
    public DataListener dataListener;
    @Nullable
    public Interceptor interceptor;
    @Nullable
    public Cancelable cancelable;
    public LoadingMode loadingMode;
    public boolean showLoading;
    public int timeout;
    public boolean cacheEnabled;
    public boolean needAuth;
    @Nullable
    public HashMap params;
    @Nullable
    public HashMap headers;
    public boolean enableRetry;
    public int maxRetries;
    public boolean ignoreErrors;
    public boolean showError;
    public NetworkType networkType;
    @Nullable
    public String host;
    public String token;
    public final Context context;
    public final ArrayList requestIds;
    /**
     * Read by RequestBuilder2.build to choose how params are signed; 0 means no id has been set.
     */
    public volatile int currentId;
    @Nullable
    public volatile SparseBooleanArray usedIds;
    public boolean debug;
    /**
     * How long error toasts stay (a Toast duration).
     */
    public int toastDuration;
    public boolean showNetworkDialog = true;
    @Nullable
    public String errorMessage;
    /**
     * When the current attempt started, in ms; 0 when none is running.
     */
    public long startTime;
    public int requestType;

    public RequestBuilder(Context context) {
        this.baseUrl = "";
        this.url = "";
        this.method = HttpMethod.GET;
        this.cacheEnabled = false;
        this.ignoreErrors = false;
        this.loadingMode = LoadingMode.HTTP_LOADING_NONE;
        this.currentId = 0;
        this.showLoading = true;
        this.timeout = 0;
        this.needAuth = true;
        this.params = null;
        this.headers = null;
        this.enableRetry = true;
        this.showError = false;
        this.maxRetries = 1;
        this.networkType = NetworkType.Any;
        // These replace the nulls assigned a few lines up, so params and headers start as empty
        // maps and addParam can put into params at once.
        this.params = new HashMap();
        this.headers = new HashMap();
        this.host = null;
        this.token = "";
        this.requestIds = new ArrayList();
        this.signed = false;
        this.context = context;
        final int id = AppCacheManager.getHttpEngine().getDefaultId();
        // An id of zero or below leaves currentId at 0 and usedIds null.
        if (id > 0) {
            this.setCurrentId(id);
        }
    }

    public RequestBuilder disableLoading() {
        this.showLoading = false;
        return this;
    }

    public final int getCurrentId() {
        return this.currentId;
    }

    public boolean containsId(final long id) {

        // Elements are cast to Integer and compared by value against the long argument; null
        // elements are skipped, and an empty list gives false.
        if (!ListUtils.isCollectionEmpty(this.requestIds)) {
            for (final Object integer :
                    this.requestIds) {
                if (integer != null && id == ((Integer) integer).longValue()) {
                    return true;
                }
            }
        }

        return false;
    }

    @NonNull
    public abstract RequestBuilder setDataListener(@Nullable final DataListener dataListener);

    @NonNull
    public RequestBuilder setSigned(boolean signed) {
        this.signed = signed;
        return this;
    }

    @NonNull
    public RequestBuilder setHost(@Nullable final String host) {
        this.host = host;
        return this;
    }

    @NonNull
    public HttpRequestTask build() {
        return new HttpRequestTask(this);
    }

    @NonNull
    public RequestBuilder setMethod(@NonNull final HttpMethod method) {
        this.method = method;
        return this;
    }

    @NonNull
    public RequestBuilder setCancelable(@Nullable final Cancelable cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    @NonNull
    public RequestBuilder setLoadingMode(@NonNull final LoadingMode loadingMode) {
        this.loadingMode = loadingMode;
        return this;
    }

    @NonNull
    public RequestBuilder setInterceptor(@Nullable final Interceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    @NonNull
    public RequestBuilder setResponseCallback(@Nullable final ResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
        return this;
    }

    @NonNull
    public RequestBuilder setUrl(@NonNull final String url) {
        this.url = UrlFormatter.format(url);
        return this;
    }

    public boolean isDebugEnabled() {
        return this.debug;
    }

    public boolean hasWebAgent() {
        // True only when a web-agent header is present with a non-empty value; that value must be
        // a CharSequence for the cast.
        return this.headers != null && !TextUtils.isEmpty((CharSequence) this.headers.get("web-agent"));
    }

    @NonNull
    public RequestBuilder setNeedAuth(final boolean need) {
        this.needAuth = need;
        return this;
    }

    @NonNull
    public RequestBuilder addParam(@NonNull final String key, @Nullable final String value) {
        // Writes into the current map, which after setParams is the caller's own map; a null value
        // is allowed and is signed as an empty string.
        this.params.put(key, value);
        return this;
    }

    @NonNull
    public RequestBuilder setParams(@NonNull final HashMap paramMap) {
        // Keeps the given map itself, so the _time and _sign entries that RequestBuilder2.build
        // adds later also appear in the caller's map.
        this.params = paramMap;
        return this;
    }

    @NonNull
    public RequestBuilder setBaseUrl(@NonNull final String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    @NonNull
    public RequestBuilder setCache(final boolean enabled) {
        this.cacheEnabled = enabled;
        return this;
    }

    public void clearIds() {
        if (this.usedIds != null) {
            this.usedIds.clear();
        }
        this.currentId = 0;
    }

    /**
     * Returns false only when the id was used before and is already current. Example: on a fresh
     * builder setCurrentId(7) records 7 and returns true, and a second setCurrentId(7) returns
     * false. setCurrentId(9) then returns true, and setCurrentId(7) returns true again because 7
     * is used but not current. After clearIds, 7 counts as new.
     */
    public boolean setCurrentId(final int id) {
        if (this.usedIds == null) {
            this.usedIds = new SparseBooleanArray();
        }

        if (!this.usedIds.get(id, false)) {
            this.usedIds.append(id, true);
            this.currentId = id;
            return true;
        } else {
            if (this.currentId == id) {
                return false;
            } else {
                this.currentId = id;
                return true;
            }
        }
    }

    @NonNull
    public RequestBuilder setToken(@NonNull final String token) {
        this.token = token;
        return this;
    }

    public interface ResponseCallback {
        void onResponse(JSONObject object);
    }

    public interface DataListener {
        void onData(final JSONObject object, final long id);
    }

    public interface Interceptor {
        void intercept();
    }

    public interface Cancelable {
        void onError(int code, String msg);
    }
}
