/*
 * Runs one HTTP call from a RequestBuilder config. It builds the request, sends it through the
 * shared HttpEngine, parses the JSON reply into a ResponseData and sends the result to the
 * config's listeners or its cancelable error callback. HttpRequestTask owns the config, the
 * attempt counter and the built request, and ResponseHandler reaches them only through the
 * ResponseCallback bridge set up in the constructor. Several server error codes make the task
 * rebuild and resend the request until retryCount passes config.maxRetries. The config's loading
 * mode drives a loading dialog, which is shown in onStart and closed in finishRequest or before a
 * plain retry.
 */
package com.pelnoren.audiobook.app.http;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import com.pelnoren.audiobook.app.base.BaseApplication;
import com.pelnoren.audiobook.controller.activity.LoginActivity;
import com.pelnoren.http.client.handler.AsyncHttpResponseHandler;
import com.mayday.readit.R;

import app.config.AppConfig;
import app.meldelor.CallbackHost;
import app.meldelor.DialogType;
import app.util.ActivityTracker;
import app.util.AppLogger;
import app.util.MessageHelper;
import app.util.ToastUtils;

import app.cache.AppCacheManager;
import httpengine.HttpEngine;
import network.LoadingMode;
import request.HttpRequest;

import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import request.AuthTokenStore;
import request.RequestHelper;
import request.RequestLogger;
import request.ResponseCode;
import request.ResponseData;

public final class HttpRequestTask {
    /**
     * Config shared with the handler through getConfig; the task and the handler both change it
     * (loadingMode, maxRetries, params, startTime, ids).
     */
    public final RequestBuilder config;
    public final ResponseHandler responseHandler;
    /**
     * Counts attempts whose request was built, including the first one, because prepareRequest
     * increments it after each successful build. With maxRetries = 2, the first send makes it 1,
     * one retry makes it 2, and the next retry makes it 3 and is refused.
     */
    public int retryCount = 0;
    /**
     * Rebuilt by prepareRequest before every attempt, so a retry never resends the previous
     * object.
     */
    public HttpRequest request;
    /**
     * Created only in execute and reused by every retry, so execute must run before retryRequest
     * or retryWithError.
     */
    public RequestBuilder2 requestBuilder;

    public HttpRequestTask(final RequestBuilder config) {
        this.config = config;
        // Bridges handler events to task methods, and the names do not always match what runs.
        // onError resends through retryWithError, onRetryWithError only notifies the cancelable,
        // onLoginRequired only shows a toast, and onShowError only stores the token.
        this.responseHandler = new ResponseHandler(new ResponseHandler.ResponseCallback() {
            @Override
            public void onRetry() {
                retryRequest();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                retryWithError(errorCode, errorMessage);
            }

            @Override
            public void onErrorResId(int textRes) {
                showErrorResId(textRes);
            }

            @Override
            public void onRequestFailed(int errorCode) {
                notifyError(errorCode);
            }

            @Override
            public RequestBuilder getConfig() {
                return config;
            }

            @Override
            public void onFinishRequest() {
                finishRequest(true);
            }

            @Override
            public void onHandleResponseCode(ResponseData response, int errorMsg) {
                handleResponseCode(response, errorMsg);
            }

            @Override
            public void onLoginRequired(String message) {
                handleLoginRequired(message);
            }

            @Override
            public boolean onIsSilentError(long code) {
                // The handler's silent-code check adds the same four codes that handleResponseCode
                // treats as retryable.
                return isRetryableCode(code);
            }

            @Override
            public void onRetryWithError(int errorCode, String errorMessage) {
                notifyErrorWithMessage(errorCode, errorMessage);
            }

            @Override
            public void onShowError(ResponseData response) {
                showErrorMessage(response);
            }

            @Override
            public void onClearSession() {
                clearSession();
            }
        });
    }


    /**
     * Reached through onLoginRequired, which the handler uses to show the server's error text as a
     * toast, not to start a login.
     */
    public final void handleLoginRequired(String message) {
        showToast(message, config.toastDuration);
    }

    /**
     * Shows nothing if the message is empty, if showError is off, if the context is not an
     * Activity, or if that Activity is finishing. An application context therefore never gets a
     * toast.
     */
    public final void showToast(String message, int duration) {
        if (!TextUtils.isEmpty(message) && config.showError && config.context instanceof android.app.Activity) {
            android.app.Activity activity = (android.app.Activity) config.context;
            if (!activity.isFinishing()) {
                ToastUtils.showTextWithDuration(message, duration);
            }
        }
    }

    public final void notifyError(int errorResult) {
        notifyErrorWithMessage(errorResult, "");
    }

    /**
     * Sole path to the caller's cancelable. The codes used in this class are 1 (build failed or
     * retry limit reached), 2 (null request), 3 (network unreachable), 5 (RequestHelper reports
     * the config unavailable), -100 (send exception or server failure), 101 (success without
     * data), 102 (login needed) and 4 (network failure, or server errno 4).
     */
    public final void notifyErrorWithMessage(int errorResult, String errorMsg) {
        if (null != config.cancelable) {
            config.cancelable.onError(errorResult, errorMsg);
        }
    }

    /**
     * A new builder is made for each execute call. If preparation fails, the cancelable has
     * already been told and nothing is sent.
     */
    public void execute() {
        requestBuilder = new RequestBuilder2();
        if (!prepareRequest()) {
            return;
        }

        try {
            if (!RequestHelper.isAvailable(config)) {
                notifyError(5);
                return;
            }

            // The interceptor runs after the availability check and before the URL is read, so it
            // can still change the config.
            if (config.interceptor != null) {
                config.interceptor.intercept();
            }

            HttpEngine engine = AppCacheManager.getEngine();
            String url = RequestHelper.getUrl(config);
            engine.execute(url, request, responseHandler);
        } catch (Exception e) {
            // Any exception while sending is reported as -100 after the loading dialog is closed,
            // since the handler's onFinish may never run.
            finishRequest(false);
            notifyError(-100);
        }
    }

    /**
     * The four codes here match the four style response codes that handleResponse passes into
     * handleResponseCode.
     */
    public final boolean isRetryableCode(long code) {
        return code == 100014L
                || code == 100015L
                || code == 100016L
                || code == 100017L;
    }

    /**
     * Returns false in every failure path, and each of those paths first notifies the cancelable
     * with a code. The attempt count rises only when the build succeeded.
     */
    public final boolean prepareRequest() {
        boolean result = true;
        try {
            request = requestBuilder.create(config);
            if (request == null) {
                notifyError(2);
                result = false;
            }
        } catch (Exception e) {
            result = false;
            // Only an unreachable network gets its own code (3) and the optional dialog; every
            // other exception becomes code 1.
            if (e instanceof HttpException && null != ((HttpException)e).getHttpExceptionEnum()) {
                if (((HttpException) e).getHttpExceptionEnum()
                        .equals(HttpException.HttpExceptionType.HTTP_EXCEPTION_NET_UNREACHABLE)) {
                    notifyError(3);
                    if (config.showNetworkDialog) {
                        showNetworkNoneDialog();
                    }
                } else {
                    notifyError(1);
                }
            } else {
                notifyError(1);
            }
        }

        if (result) {
            retryCount++;
            // The limit is checked after incrementing. With maxRetries = 1, the first attempt
            // passes (1 > 1 is false) and any resend fails with code 1.
            if (retryCount > config.maxRetries) {
                result = false;
                notifyError(1);
            }
        }

        return result;
    }

    public final void finishRequest(boolean success) {
        // Runs on every finish, success or not, so RequestHelper's state for this config is
        // cleared before any retry reuses it.
        RequestHelper.reset(config);

        //dismiss loading
        if (config.context instanceof android.app.Activity
                && !((android.app.Activity) config.context).isFinishing()) {
            // Priority -2 matches the dismiss in retryRequest; the loading dialog is created in
            // onStart.
            if (config.loadingMode != LoadingMode.HTTP_LOADING_NONE) {
                CallbackHost.dismissWithPriority(-2);
            }
        }
    }

    /**
     * Reports the code to the engine first, then lets the config decide whether this code triggers
     * a resend.
     */
    public final void handleResponseCode(ResponseData response, int errCode) {
        HttpEngine engine = AppCacheManager.getEngine();
        if (engine != null) {
            engine.notifyCode(errCode);
        }


        if (config != null && isRetryableCode(errCode)) {
            // When setCurrentId accepts the code, onFailureStatus(1) goes through onFailureMessage
            // and onError to retryWithError(1, null). Otherwise the stored ids are cleared and the
            // reply is handled as a normal error.
            if (config.setCurrentId(errCode)) {
                responseHandler.onFailureStatus(1);
            } else {
                config.clearIds();
                responseHandler.handleResponseData(response);
            }
        } else {
            responseHandler.handleResponseData(response);
        }
    }

    public final void clearSession() {
        // Clears the stored session that AppConfig returns. It is reached through onClearSession
        // on token-invalid and need-login replies.
        AppConfig.getCurrent().clear();
    }

    /**
     * Reached when the server errno asks for a fresh attempt (100001, or 100003 with a message
     * starting with "_time").
     */
    public final void retryRequest() {
        RequestHelper.reset(config);
        // Removes the _time and _sign params so that they are not carried over when the request is
        // rebuilt.
        if (config.params != null) {//remove params _time and _sign
            config.params.remove("_time");
            config.params.remove("_sign");
        }
        // A refused attempt has already notified the cancelable inside prepareRequest, so this
        // only logs the counter.
        if (!prepareRequest()) {
            AppLogger.logDebug("request", "onRetry Error: " + retryCount + "/" + config.maxRetries);
            return;
        }
        // A retry runs without a loading dialog. The one shown for the first attempt is closed
        // here, since its finish handler will then see no loading mode.
        if (config.context instanceof Activity && !((Activity) config.context).isFinishing()
                && config.loadingMode != LoadingMode.HTTP_LOADING_NONE) {
            CallbackHost.dismissWithPriority(-2);
        }
        config.loadingMode = LoadingMode.HTTP_LOADING_NONE;
        AppCacheManager.getEngine().execute(RequestHelper.getUrl(config), request, responseHandler);
    }

    /**
     * Resends after an error. Unlike retryRequest it keeps the current loadingMode, so onStart
     * shows the loading dialog again when the mode is HTTP_LOADING_DEFAULT.
     */
    public final void retryWithError(int errorCode, String errorMsg) {
        RequestHelper.reset(config);
        if (config.params != null) {//remove params _time and _sign
            config.params.remove("_time");
            config.params.remove("_sign");
        }
        //当第一次retry, 保证retry会发送
        if (retryCount == 1 && (config.maxRetries - retryCount) < 1) {
            // With maxRetries = 1 and retryCount = 1, 1 - 1 = 0 is below 1, so maxRetries becomes
            // 2, and the increment in prepareRequest (to 2) still passes the limit check.
            config.maxRetries += 1;
        }

        // A null message keeps whatever errorMessage the config already had.
        if (null != errorMsg) {
            config.errorMessage = errorMsg;
        }
        if (!prepareRequest()) {
            AppLogger.logDebug("request", "onRetry Error: " + retryCount + "/" + config.maxRetries);
            return;
        }

        AppCacheManager.getEngine().execute(RequestHelper.getUrl(config), request, responseHandler);
    }


    /**
     * Despite its name, this only saves a non-empty authorizeToken from the reply; need-login and
     * token-invalid replies carry an empty token, so nothing is saved for them.
     */
    public final void showErrorMessage(ResponseData response) {
        if (null == response) {
            return;
        }
        String token = response.getToken();
        if (!TextUtils.isEmpty(token)) {
            AuthTokenStore.saveToken(token);
        }
    }


    /**
     * Falls back to the tracked top Activity when the config holds a non-Activity context. The
     * dialog cannot be cancelled and has only a confirm button with no listener.
     */
    public final void showNetworkNoneDialog() {
        Activity activity = null;
        if (config.context instanceof Activity) {
            activity = (Activity) config.context;
        } else {
            activity = ActivityTracker.getTopActivity();
        }

        if (activity != null && !activity.isFinishing()) {
            String message = activity.getString(R.string.http_network_none_hint);
            CallbackHost.createSingleButton(DialogType.UnCancelable, activity, message, R.string.confirm, null).show();
        }
    }


    public final void showErrorResId(int textRes) {
        showErrorStringRes(textRes, config.toastDuration);
    }

    /**
     * A missing string resource is ignored instead of thrown. The same showError flag is checked
     * again in showToast.
     */
    public final void showErrorStringRes(int textRes, int duration) {
        if (config.showError) {
            String errorMessage = null;
            try {
                errorMessage = config.context.getString(textRes);
            } catch (Resources.NotFoundException e) {
                errorMessage = null;
            }
            if (null != errorMessage) {
                showToast(errorMessage, duration);
            }
        }
    }


    /**
     * Turns engine events into ResponseData and then into callback calls. It holds no state of its
     * own besides the callback and reads the config again on every event.
     */
    public static class ResponseHandler extends AsyncHttpResponseHandler {
        public final ResponseCallback callback;

        public ResponseHandler(ResponseCallback action) {
            super(1);
            callback = action;
        }

        /**
         * Dispatches on the code that parseResponse chose. Some branches notify the cancelable
         * directly, others go through handleResponseData, which can resend, ask for login or
         * notify.
         */
        public void handleResponse(int resultType, int statusCode, HashMap headers, ResponseData responseData,
                                      final long startTime) {
            RequestBuilder config = callback.getConfig();
            switch (responseData.getResponseCode()) {
                // The response callback runs before the data listener, and both get the same data
                // object.
                case HTTP_RESPONSE_NORMAL://正常成功的结果
                    callback.onShowError(responseData);
                    JSONObject jsonObject = responseData.getData();
                    if (jsonObject != null) {
                        if (config.responseCallback != null) {
                            config.responseCallback.onResponse(jsonObject);
                        }

                        if (config.dataListener != null) {
                            config.dataListener.onData(jsonObject, responseData.getExtra());
                        }
                    } else {
                        // The code 101 is reached only when a reply marked normal holds no data
                        // object; parseResponse itself never sets this case without data.
                        callback.onRequestFailed(101);
                    }
                    break;
                case HTTP_RESPONSE_ERROR://其他异常返回结果
                    handleResponseData(responseData);
                    break;
                case HTTP_RESPONSE_CLIENT_NEED_UPGRADE:
                case HTTP_RESPONSE_SERVER_UNAVAILABLE:
                    if (!TextUtils.isEmpty(responseData.getMessage())) {
                        MessageHelper.showConfirmDialog(config.context, responseData.getMessage());
                    }
                    callback.onRequestFailed(-100);
                    break;
                case HTTP_RESPONSE_UPDATE_DOMAIN://域名变更
                    // Server errno 100302 was rewritten to 4 in parseResponse, so
                    // handleResponseData passes 4 to the cancelable.
                    handleUpdateDomain(config.host);
                    handleResponseData(responseData);
                    break;
                case HTTP_RESPONSE_NEED_LOGIN://需要登录
                    handleNeedLogin(responseData.getMessage());
                    callback.onRequestFailed(102);
                    break;
                case HTTP_RESPONSE_TOKEN_INVALID:
                    handleTokenInvalid();
                    callback.onRequestFailed(102);
                    break;
                case HTTP_RESPONSE_UNKNOWN:
                    // Covers replies with no errno, unreadable JSON and errno 0 without data. The
                    // cancelable gets -100 and the toast shows the fixed text.
                    callback.onRetryWithError(-100, "server error");
                    callback.onLoginRequired("server error");
                    break;
                case HTTP_VISITORS_NOT_PERMISSION://游客无权限访问
                    // A visitor without permission is sent to login, but the cancelable gets no
                    // error code.
                    handleNeedLogin(null);
                    break;
                case HTTP_RESPONSE_STYLE_DEFAULT:
                    callback.onShowError(responseData);
                    // Each style reply stores its token and then passes its fixed code (100014 to
                    // 100017) to handleResponseCode, which either resends or treats it as an
                    // ordinary error.
                    callback.onHandleResponseCode(responseData, 100017);
                    break;
                case HTTP_RESPONSE_STYLE_C:
                    callback.onShowError(responseData);
                    callback.onHandleResponseCode(responseData, 100016);
                    break;
                case HTTP_RESPONSE_STYLE_B:
                    callback.onShowError(responseData);
                    callback.onHandleResponseCode(responseData, 100015);
                    break;
                case HTTP_RESPONSE_STYLE_A:
                    callback.onShowError(responseData);
                    callback.onHandleResponseCode(responseData, 100014);
                    break;
                default:
                    // Any other response code is reported as -100 with an empty message.
                    callback.onRetryWithError(-100, "");
                    break;
            }
        }

        @Override
        public ResponseData parseResponse(byte[] dataResponse, int statusCode) throws JSONException {
            RequestBuilder config = callback.getConfig();
            recordResponseStats(dataResponse.length, statusCode);
            JSONObject jsonObject = new JSONObject(new String(dataResponse, Charset.defaultCharset()));
            final boolean debugEnabled = config.isDebugEnabled();
            return parseResponse(jsonObject, debugEnabled);
        }


        @Override
        public void onFailure(int cost, HashMap headers, byte[] data, Throwable error) {
            RequestBuilder config = callback.getConfig();
            recordFailureStats(null == data ? 0 : data.length, cost, error);
            // A timeout with a cancelable set passes through both blocks, so the timeout toast
            // call runs twice. Every failure with a cancelable reports code 4 with the timeout
            // text, whatever the error was.
            if (error instanceof SocketTimeoutException) {
                callback.onErrorResId(R.string.http_request_timeout);
            }

            if (null != config.cancelable) {
                callback.onErrorResId(R.string.http_request_timeout);
                callback.onRetryWithError(4, config.context.getResources().getString(R.string.http_request_timeout));
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Closes the loading dialog after the base class finishes, once per engine request,
            // including requests started by a retry.
            callback.onFinishRequest();
        }

        @Override
        public void onFailureStatus(int retryCount) {
            onFailureMessage(retryCount, null);
        }

        @Override
        public void onFailureMessage(int errorResult, String errorMessage) {
            callback.onError(errorResult, errorMessage);
        }

        @Override
        public void onStart() {
            super.onStart();
            RequestBuilder config = callback.getConfig();
            // startTime is set before the Activity checks, so stats are recorded even when no
            // dialog is shown. Both stats methods skip recording while it is zero or below.
            config.startTime = System.currentTimeMillis();
            if (config.context instanceof Activity) {
                if (((Activity) config.context).isFinishing()) {
                    return;
                }
                if (((Activity) config.context).isDestroyed()) {
                    return;
                }

                if (config.loadingMode == LoadingMode.HTTP_LOADING_DEFAULT) {
                    CallbackHost.create((Activity) config.context).show();
                }
            }

        }

        @Override
        public void onSuccess(int resultType, int statusCode, HashMap headers, Object responseInfo, long time) {
            // The cast assumes responseInfo is the ResponseData built by parseResponse.
            handleResponse(resultType, statusCode, headers, (ResponseData) responseInfo, time);
        }


        /**
         * Never throws. Any exception, a null object or a missing errno gives
         * HTTP_RESPONSE_UNKNOWN, while the token and server times that were already read stay set.
         */
        public final ResponseData parseResponse(JSONObject jsonObject, boolean debugEnabled) {
            ResponseData responseData = new ResponseData();
            try {
                if (jsonObject != null) {
                    // optString returns an empty string when the key is absent, so a missing token
                    // is stored as empty, not null.
                    String token = jsonObject.optString("authorizeToken");
                    responseData.setToken(token);

                    long serverTime = jsonObject.optLong("serverTime", 0);
                    responseData.setServerTime(serverTime);

                    long serverTimeMs = jsonObject.optLong("serverTimeMs", 0);
                    // The offset is server time minus local time. For example, serverTimeMs
                    // 1000500 read at local 1000000 stores +500; a missing or zero value leaves
                    // the stored offset unchanged.
                    if (serverTimeMs > 0) {
                        // 计算本地毫秒时间与服务器时间的时间戳
                        long offset = serverTimeMs - System.currentTimeMillis();
                        AppConfig.getInstance().setServerTimeOffset(offset);
                    }
                    responseData.setServerTimeMs(serverTimeMs);

                    JSONObject dataJson = jsonObject.optJSONObject("data");
                    // The trace flag is read only in debug mode. It lets handleResponseData keep
                    // the message for silent codes.
                    if (dataJson != null && debugEnabled) {
                        JSONObject debug = dataJson.optJSONObject("debug");
                        responseData.setTrace(debug != null && debug.has("trace"));
                    }

                    // -1 is the marker for a missing errno, and a missing error text becomes
                    // "error".
                    int errCode = jsonObject.optInt("errno", -1);
                    String errMsg = jsonObject.optString("error", "error");

                    responseData.setErrno(errCode);
                    responseData.setMessage(errMsg);


                    if (errCode != -1) {
                        switch (errCode) {
                            case 0://成功返回
                            {
                                if (dataJson != null) {
                                    //正常返回的数据里面data不能为空
                                    responseData.setResponseCode(ResponseCode.HTTP_RESPONSE_NORMAL);
                                    responseData.setData(dataJson);
                                } else {
                                    //errno表示正常但是data不存在，程序错误，强制设置为请求失败
                                    responseData.setResponseCode(ResponseCode.HTTP_RESPONSE_UNKNOWN);
                                }
                                break;
                            }
                            case 100002://需要登录
                            case 100012:
                            case 100013: {
                                responseData.setResponseCode(ResponseCode.HTTP_RESPONSE_NEED_LOGIN);
                                // Login replies clear the token so that no stale token is saved
                                // later.
                                responseData.setToken("");
                                break;
                            }
                            case 100017: {
                                responseData.setResponseCode(ResponseCode.HTTP_RESPONSE_STYLE_DEFAULT);
                                responseData.setMessage(errMsg);
                                break;
                            }
                            case 100014: {
                                responseData.setResponseCode(ResponseCode.HTTP_RESPONSE_STYLE_A);
                                responseData.setMessage(errMsg);
                                break;
                            }
                            case 100015: {
                                responseData.setResponseCode(ResponseCode.HTTP_RESPONSE_STYLE_B);
                                responseData.setMessage(errMsg);
                                break;
                            }
                            case 100016: {
                                responseData.setResponseCode(ResponseCode.HTTP_RESPONSE_STYLE_C);
                                responseData.setMessage(errMsg);
                                break;
                            }
                            case 100005://游客无权限
                            {
                                responseData.setResponseCode(ResponseCode.HTTP_VISITORS_NOT_PERMISSION);
                                break;
                            }
                            case 130001://token失效
                            {
                                responseData.setResponseCode(ResponseCode.HTTP_RESPONSE_TOKEN_INVALID);
                                responseData.setToken("");
                                break;
                            }
                            case 100302: {
                                responseData.setResponseCode(ResponseCode.HTTP_RESPONSE_UPDATE_DOMAIN);
                                // The errno is replaced by 4, which is the code handleResponseData
                                // later sends to the cancelable.
                                responseData.setErrno(4);
                                break;
                            }
                            default: {
                                // Codes 340001 and 340002 are checked in this inner switch; every
                                // other errno becomes HTTP_RESPONSE_ERROR.
                                switch (errCode) {
                                    case 340001: {
                                        responseData.setResponseCode(ResponseCode.HTTP_RESPONSE_SERVER_UNAVAILABLE);
                                        break;
                                    }
                                    case 340002: {
                                        responseData.setResponseCode(ResponseCode.HTTP_RESPONSE_CLIENT_NEED_UPGRADE);
                                        break;
                                    }
                                    default: {
                                        //其他的异常返回
                                        responseData.setResponseCode(ResponseCode.HTTP_RESPONSE_ERROR);
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    } else {
                        //格式不正确
                        responseData.setResponseCode(ResponseCode.HTTP_RESPONSE_UNKNOWN);
                    }
                } else {
                    //无法解析成json直接返回失败
                    responseData.setResponseCode(ResponseCode.HTTP_RESPONSE_UNKNOWN);
                }
            } catch (Exception e) {
                //无法解析成json直接返回失败
                responseData.setResponseCode(ResponseCode.HTTP_RESPONSE_UNKNOWN);
            }
            return responseData;
        }


        /**
         * Bit 1 of the logger flags turns on request logging and bit 2 turns on timing; (flags &
         * 3) > 0 means at least one is on. The first argument of logRequest is false only for
         * timeouts.
         */
        public final void recordFailureStats(final long length, final int code, final Throwable error) {
            RequestBuilder config = callback.getConfig();
            //没有请求的开始时间不进行记录
            if (config.startTime <= 0) {
                return;
            }
            RequestLogger logger = RequestLogger.getInstance();
            int flags = logger.getFlags();
            if ((flags & 3) > 0) {
                final long time = System.currentTimeMillis() - config.startTime;
                if ((flags & 1) > 0) {
                    HashMap<String, String> params = config.params;
                    StringBuilder builder = new StringBuilder();
                    if (params != null) {
                        Set<String> keys = params.keySet();
                        for (String key : keys) {
                            // Pairs are joined with no separator in HashMap order, so {a=1, b=22}
                            // gives something like "a=1b=22", which is 7 bytes in the default
                            // charset.
                            builder.append(key).append("=").append(params.get(key));
                        }
                    }
                    long paramsSize = builder.toString().getBytes().length;
                    if (error instanceof SocketTimeoutException) {
                        logger.logRequest(false, config.requestType, code, paramsSize, length, time);
                    } else {
                        logger.logRequest(true, config.requestType, code, paramsSize, length, time);
                    }
                }

                if ((flags & 2) > 0) {
                    if (error instanceof SocketTimeoutException) {
                        logger.logTimeoutTime(time);
                    } else {
                        logger.logResponse(time);
                    }
                }
            }
        }

        /**
         * Same rules as recordFailureStats, but every call here counts as a non-timeout and only
         * logResponse is used for timing.
         */
        public final void recordResponseStats(final int length, final int code) {
            RequestBuilder config = callback.getConfig();
            //没有请求的开始时间不进行记录
            if (config.startTime <= 0) {
                return;
            }
            RequestLogger logger = RequestLogger.getInstance();
            int flags = logger.getFlags();
            if ((flags & 3) > 0) {
                final long time = System.currentTimeMillis() - config.startTime;
                if ((flags & 1) > 0) {
                    HashMap<String, String> params = config.params;
                    StringBuilder builder = new StringBuilder();
                    if (params != null) {
                        Set<String> keys = params.keySet();
                        for (String key : keys) {
                            builder.append(key).append("=").append(params.get(key));
                        }
                    }
                    long paramsSize = builder.toString().getBytes().length;
                    logger.logRequest(true, config.requestType, code, paramsSize, length, time);
                }

                if ((flags & 2) > 0) {
                    logger.logResponse(time);
                }
            }
        }

        /**
         * The codes 100002 to 100004 plus the four style codes count as silent. A silent code
         * shows no toast, and its message reaches the cancelable only when the reply is traced.
         */
        public final boolean isSilentErrorCode(long code) {
            return code == 100002L
                    || code == 100003L
                    || code == 100004L
                    || callback.onIsSilentError(code);
        }


        //登录失效或异常，删除原来的登录信息
        public void handleTokenInvalid() {
            callback.onClearSession();
        }

        public final void handleNeedLogin(String errorMessage) {
            RequestBuilder config = callback.getConfig();
            handleTokenInvalid();
            // markStarted decides whether this call may open the login screen, and the flag is
            // reset right after, once the Activity has been started. The session is cleared either
            // way.
            if (BaseApplication.markStarted(errorMessage)) {
                Intent intent = new Intent(config.context, LoginActivity.class);
                intent.putExtra("http_visitors_not_permission", true);
                // NEW_TASK is needed because the context may not be an Activity; CLEAR_TASK and
                // CLEAR_TOP remove the current screens. The extra is set to true for every caller.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                config.context.startActivity(intent);
                BaseApplication.resetStartupFlag();
            }
        }

        public final void handleUpdateDomain(String oldUrl) {
        }

        /**
         * Handles an error errno in three steps. First 401000 or 402000 goes to login with no
         * cancelable call, then a retry code resends, and any other errno shows a toast and
         * notifies the cancelable.
         */
        public final void handleResponseData(ResponseData responseData) {
            RequestBuilder config = callback.getConfig();
            final String message = responseData.getMessage();
            long errCode = responseData.getErrno();
            if (errCode == 401000L || errCode == 402000L) {
                handleNeedLogin(null);
                return;
            }

            if (errCode == 100001L
                    || (errCode == 100003L
                    && message != null
                    && TextUtils.indexOf(message, "_time") == 0)) {
                callback.onRetry();
            } else {
                // Codes the config already holds through setCurrentId, and silent codes, show no
                // toast.
                if (!config.containsId(errCode) && config.showError && !isSilentErrorCode(errCode)) {
                    callback.onLoginRequired(message);
                }

                String errorMessage = message;
                if (isSilentErrorCode(errCode) && !responseData.isTrace()) {
                    errorMessage = null;
                }
                // An errno above the int range is shifted down into it; for example 2147483657
                // becomes 2147483657 - 2147483647 = 10. onRetryWithError only notifies the
                // cancelable and does not resend.
                if (responseData.getErrno() > Integer.MAX_VALUE) {
                    callback.onRetryWithError((int) (responseData.getErrno() - Integer.MAX_VALUE), errorMessage);
                } else {
                    callback.onRetryWithError((int) responseData.getErrno(), errorMessage);
                }
            }
        }


        /**
         * The handler reaches the task only through this interface, and getConfig returns the same
         * config object on every call.
         */
        public interface ResponseCallback {
            void onRetry();

            void onError(int errorCode, String errorMessage);

            void onErrorResId(int textRes);

            void onShowError(ResponseData response);

            void onLoginRequired(String message);

            void onClearSession();

            void onRequestFailed(int errorCode);

            void onHandleResponseCode(ResponseData response, int errorCode);

            void onRetryWithError(int errorCode, String errorMessage);

            void onFinishRequest();

            boolean onIsSilentError(long code);

            RequestBuilder getConfig();
        }
    }
}
