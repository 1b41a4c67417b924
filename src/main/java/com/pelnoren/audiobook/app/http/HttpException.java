/*
 * An exception that carries a string resource id for the user-facing message. Its error type and
 * network type stay null until their setters are called. The cause given to the constructor also
 * supplies getMessage, since Exception(Throwable) uses the cause's toString.
 */
package com.pelnoren.audiobook.app.http;

import androidx.annotation.StringRes;

public class HttpException extends Exception {

    private static final long serialVersionUID = -4401207870287762289L;
    private HttpExceptionType mHttpExceptionEnum = null;
    private final int messageStringResId;
    private network.NetworkType mHttpNetEnum = null;

    public HttpException(@StringRes int message, Throwable e){
        super(e);
        this.messageStringResId = message;
    }

    @StringRes
    public int getMessageStringResId() {
        return messageStringResId;
    }

    public network.NetworkType getRequestHttpNetEnum() {
        return mHttpNetEnum;
    }

    public void setRequestHttpNetEnum(network.NetworkType mHttpNetEnum) {
        this.mHttpNetEnum = mHttpNetEnum;
    }

    public HttpExceptionType getHttpExceptionEnum() {
        return mHttpExceptionEnum;
    }

    public void setHttpExceptionEnum(HttpExceptionType mHttpExceptionEnum) {
        this.mHttpExceptionEnum = mHttpExceptionEnum;
    }

    public enum HttpExceptionType {
        HTTP_EXCEPTION_NET_UNREACHABLE,
        HTTP_EXCEPTION_PARAM,       //参数设置异常
        HTTP_EXCEPTION_BULID,       //请求构建异常
        HTTP_EXCEPTION_SERVER_UNREACHABLE,
        HTTP_EXCEPTION_TIMEOUT,
        HTTP_EXCEPTION_UNKNOWN;

        /**
         * Builds a new array on each call, so callers may change it freely; it lists all six
         * constants in declaration order, the same content as values().
         */
        public static HttpExceptionType[] getAll() {
            return new HttpExceptionType[]{
                    HTTP_EXCEPTION_NET_UNREACHABLE, HTTP_EXCEPTION_PARAM, HTTP_EXCEPTION_BULID,
                    HTTP_EXCEPTION_SERVER_UNREACHABLE, HTTP_EXCEPTION_TIMEOUT,
                    HTTP_EXCEPTION_UNKNOWN};
        }
    }
}
