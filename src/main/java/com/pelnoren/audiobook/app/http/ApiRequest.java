/*
 * Wraps a built HTTP task so that its raw JSON reply is parsed through a typed DataCallback and
 * the outcome is delivered on the main thread. The constructor passes itself to the Builder as
 * cancel hook, interceptor, and either response callback or data listener (chosen by fromCache),
 * then builds the HttpRequestTask. Each incoming JSON object is handed to a DelayedTask whose
 * callback is ResponseHandler. ResponseHandler parses it through the owner's callback and posts
 * one success or failure notification, followed by onFinish, to the main-looper Handler. Client
 * errors are posted the same way, as onFailure plus onFinish.
 */
package com.pelnoren.audiobook.app.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.util.AppLogger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import method.HttpMethod;
import network.LoadingMode;
import app.user.CheckableItem;
import task.DelayedTask;
import task.TaskCallback;

public class ApiRequest implements RequestBuilder.Cancelable, RequestBuilder.ResponseCallback,
        RequestBuilder.DataListener, RequestBuilder.Interceptor {
    public final HttpRequestTask client;
    public final ResponseHandler responseHandler;
    public final DataCallback callback;
    public final String url;
    public final boolean fromCache;
    /**
     * Bound to the main looper, so every callback notification in this class runs on the main
     * thread, whatever thread reported the result.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * fromCache true wires the DataListener path (onData, which also carries a long value); false
     * wires the ResponseCallback path (onResponse). Only one path is registered. The same flag
     * later decides whether parseWithTimestamp or parseData runs.
     */
    public ApiRequest(Builder builder, boolean fromCache) {
        this.fromCache = fromCache;
        if (fromCache) {
            client = builder.setCancelable(this)
                    .setDataListener(this)
                    .setInterceptor(this)
                    .build();
        } else {
            client = builder.setCancelable(this)
                    .setResponseCallback(this)
                    .setInterceptor(this)
                    .build();
        }
        // Read from the builder after build(), so the URL and callback are the ones the builder
        // held at construction time.
        url = builder.getUrl();
        callback = builder.callback;
        responseHandler = new ResponseHandler(this);
    }

    @Override
    public void intercept() {
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    public void onResponse(JSONObject reqParams) {
        // Arguments are packed as varargs in a fixed order (url, json). ResponseHandler.onExecute
        // reads them by position, so this order must not change.
        new DelayedTask(-1, responseHandler, url, reqParams).execute();
    }

    @Override
    public void onData(JSONObject reqParams, long messageId) {
        // The extra long makes the varargs length 3. onExecute then routes it to dispatchWithTime
        // with this value as the time.
        new DelayedTask(-1, responseHandler, url, reqParams, messageId).execute();
    }

    public void execute() {
        // With no callback the request is never sent at all, not merely ignored on return.
        if (callback != null) {
            client.execute();
        }
    }

    @Override
    public void onError(final int code, final String msg) {
        // Posted to the main-thread handler so the failure callback runs on the main looper
        // whichever thread reported the error.
        handler.post(() -> onFailure(code, msg));
    }

    public final void onFailure(int code, String msg) {
        if (callback != null) {
            callback.onFailure(code, msg);
            callback.onFinish();
        }
    }


    /**
     * TaskCallback that turns the DelayedTask's packed arguments into parsing and delivery. It
     * holds the owner to reach its callback, fromCache flag and handler.
     */
    public static class ResponseHandler implements TaskCallback {
        public final ApiRequest owner;

        public ResponseHandler(ApiRequest owner) {
            this.owner = owner;
        }

        @Override
        public void onExecute(DelayedTask task, int taskId, Object... response) {
            // These casts rely on the argument order used in onResponse and onData. They run
            // outside the try in dispatchWithTime, so a mismatch is not turned into an onFailure.
            final String url = (String) response[0];
            final JSONObject json = (JSONObject) response[1];
            if (response.length > 2) {
                final long time = (Long) response[2];
                dispatchWithTime(url, json, time);
            } else {
                dispatchNoTime(url, json);
            }
        }

        public final void dispatchNoTime(final String url, JSONObject json) {
            // Time 0 makes the later time > 0 check pick onSuccess instead of onSuccessWithTime.
            dispatchWithTime(url, json, 0);
        }

        /**
         * Parsing happens on the thread that invokes the callback; only delivery is posted.
         * Outcomes: null result gives code 101, a failed CheckableItem check gives 2, a
         * ClassCastException gives 2, any other exception gives -100, and otherwise success.
         * Example: a cache request with time 1500 and a non-null result yields
         * onSuccessWithTime(result, 1500), then onFinish.
         */
        public final void dispatchWithTime(final String url, final JSONObject json, final long time) {
            try {
                final Object result;
                final DataCallback callback = owner.callback;
                if (callback != null) {
                    if (owner.fromCache) {
                        result = callback.parseWithTimestamp(json, time);
                    } else {
                        result = callback.parseData(json);
                    }
                } else {
                    // A missing callback yields a null result and takes the 101 branch. The posted
                    // runnable then finds no callback and does nothing.
                    result = null;
                }
                if (result == null) {
                    AppLogger.logDebug("网络请求返回数据解析错误：---请求接口：" + url + "----错误原因：onParseData返回了Null");
                    owner.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            DataCallback cb = owner.callback;
                            if (cb != null) {
                                cb.onFailure(101, "");
                                cb.onFinish();
                            }
                        }
                    });
                } else if (result instanceof CheckableItem && !((CheckableItem) result).isChecked()) {
                    AppLogger.logDebug("网络请求返回数据解析错误：---请求接口：" + url + "----错误原因：Info类checkNull不通过");
                    owner.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            DataCallback cb = owner.callback;
                            if (cb != null) {
                                cb.onFailure(2, "");
                                cb.onFinish();
                            }
                        }
                    });
                } else {
                    owner.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            DataCallback cb = owner.callback;
                            if (cb != null) {
                                // A zero or negative time falls back to onSuccess, even on the
                                // cache path.
                                if (time > 0) {
                                    cb.onSuccessWithTime(result, time);
                                } else {
                                    cb.onSuccess(result);
                                }
                                cb.onFinish();
                            }
                        }
                    });
                }
            } catch (ClassCastException e) {
                AppLogger.logDebug("网络请求返回数据解析错误：---请求接口：" + url + "----错误原因：callback未实现父类的泛型声明");
                owner.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DataCallback cb = owner.callback;
                        if (cb != null) {
                            cb.onFailure(2, "");
                            cb.onFinish();
                        }
                    }
                });
            } catch (Exception e) {
                AppLogger.logDebug("网络请求返回数据解析错误：---请求接口：" + url + "----错误原因：未知");
                owner.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DataCallback cb = owner.callback;
                        if (cb != null) {
                            cb.onFailure(-100, "");
                            cb.onFinish();
                        }
                    }
                });
            }
        }
    }


    /**
     * Fluent setters mostly return Builder<T> so chains keep the subtype. The callback is captured
     * here for ApiRequest to read.
     */
    public static final class Builder<T> extends RequestBuilder {
        public final DataCallback callback;

        public Builder(Context context, DataCallback<T> callback) {
            super(context);
            this.callback = callback;
        }

        public Builder<T> setHeaders(HashMap headers) {
            this.headers = headers;
            return this;
        }

        public Builder<T> reset() {
            super.clearIds();
            return this;
        }

        public Builder<T> setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        @Override
        public Builder<T> setUrl(String url) {
            super.setUrl(url);
            return this;
        }

        public Builder<T> setListener(HttpMethod listener) {
            super.setMethod(listener);
            return this;
        }

        public Builder<T> setResponseListener(LoadingMode responseListener) {
            super.setLoadingMode(responseListener);
            return this;
        }

        public Builder<T> setTag(String tag) {
            super.setUrl(tag);
            return this;
        }

        public Builder<T> setShowLoading(boolean showLoading) {
            this.showLoading = showLoading;
            return this;
        }

        public Builder<T> addHeader(String key, String value) {
            // Writes into the existing headers map, so it throws if headers is null, for example
            // after setHeaders(null).
            this.headers.put(key, value);
            return this;
        }

        public Builder<T> setParams(HashMap params) {
            super.setParams(params);
            return this;
        }

        @Override
        public RequestBuilder setResponseCallback(RequestBuilder.ResponseCallback responseCallback) {
            super.setResponseCallback(responseCallback);
            return this;
        }

        @Override
        public RequestBuilder setDataListener(RequestBuilder.DataListener errorCallback) {
            // Stores the listener directly in the field rather than going through the superclass
            // setter.
            this.dataListener = errorCallback;
            return this;
        }

        public Builder<T> setRetryOnFail(boolean retryOnFail) {
            this.enableRetry = retryOnFail;
            return this;
        }

        public Builder<T> setCacheKey(String cacheKey) {
            // Only emptiness of the key matters: a non-empty key enables caching, while null or
            // empty disables it. The key itself is not stored here.
            super.setCache(!android.text.TextUtils.isEmpty(cacheKey));
            return this;
        }

        @Override
        public Builder<T> setMethod(HttpMethod method) {
            super.setMethod(method);
            return this;
        }

        @Override
        public Builder<T> setLoadingMode(LoadingMode loadingMode) {
            super.setLoadingMode(loadingMode);
            return this;
        }

        @Override
        public Builder<T> setCache(boolean enabled) {
            super.setCache(enabled);
            return this;
        }

        /**
         * Adds the app's common parameters (see AppCacheManager) to the request's parameters.
         */
        public Builder<T> withCommonParams() {
            // putAll means common entries overwrite existing params with the same key. Nothing
            // happens if either map is null.
            java.util.Map common = app.cache.AppCacheManager.getInstance().getCommonParams();
            if (common != null && this.params != null) {
                this.params.putAll(common);
            }
            return this;
        }

        public final ApiRequest create() {
            // Always takes the non-cache path; the DataListener route is reached only by calling
            // the constructor with true directly.
            return new ApiRequest(this, false);
        }

        public final String getUrl() {
            return url;
        }

        @Override
        public HttpRequestTask build() {
            return super.build();
        }
    }

    /**
     * Subclasses supply parsing and result handling. Parse methods run inside the DelayedTask
     * callback, while onStart, onFailure, onSuccess, onSuccessWithTime and onFinish are invoked
     * from this class's handler and interceptor code.
     */
    @SuppressWarnings("EmptyMethod")
    public static abstract class DataCallback<T> {

        public abstract T parseData(JSONObject json) throws JSONException;

        public abstract void onFailure(int errorCode, String errorMsg);

        public abstract void onSuccess(T result);

        /**
         * By default the timestamp is ignored and parsing falls through to parseData.
         */
        public T parseWithTimestamp(JSONObject json, long timestamp) throws JSONException {
            return parseData(json);
        }

        public void onStart() {
        }

        public void onFinish() {
        }

        public void onSuccessWithTime(T result, long timestamp) {
        }
    }

    public abstract static class JsonCallback extends DataCallback<JSONObject> {

        @Override
        public final JSONObject parseData(JSONObject json) {
            // Passes the JSON through unchanged and cannot be overridden. A null JSON therefore
            // becomes a null result and the 101 failure.
            return json;
        }

        @Override
        public JSONObject parseWithTimestamp(JSONObject json, long timestamp) throws JSONException {
            return super.parseWithTimestamp(json, timestamp);
        }
    }

    public static class SimpleCallback extends DataCallback<Object> {

        @Override
        public Object parseData(JSONObject json) {
            // Returns a placeholder for any non-null JSON, so success fires without content. A
            // null JSON gives the 101 failure.
            return json != null ? new Object() : null;
        }

        @Override
        public final Object parseWithTimestamp(JSONObject json, long timestamp) throws JSONException {
            return super.parseWithTimestamp(json, timestamp);
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
        }

        @Override
        public void onSuccess(Object result) {
        }
    }
}
