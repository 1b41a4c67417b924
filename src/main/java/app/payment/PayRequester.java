/*
 * Wraps ApiRequest so a caller can send a request using plain strings and JSON objects. The method
 * name is matched to an HttpMethod, and params and headers are flattened to string maps. The
 * builder's success or failure is passed on to a PayRequestCallback.
 */
package app.payment;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.audiobook.app.http.ApiRequest;

import java.util.HashMap;
import java.util.Iterator;

import method.HttpMethod;
import network.LoadingMode;

import org.json.JSONObject;

public class PayRequester {

    public interface PayRequestCallback {
        public void onError(int error, String message);
        public void onSuccess(JSONObject data);
    }

    public final Context context;

    public PayRequester(Context context) {
        this.context = context;
    }

    /**
     * 匹配网络请求方式
     *
     * @param method 请求方式
     * @return 返回请求方式
     */
    public final HttpMethod findHttpMethod(String method) {
        if (TextUtils.isEmpty(method)) {
            return null;
        }
        HttpMethod[] httpMethodList = HttpMethod.values();
        if (httpMethodList == null || httpMethodList.length <= 0) {
            return null;
        }
        for (HttpMethod httpMethod :
                httpMethodList) {
            if (httpMethod == null) {
                continue;
            }
            // The match ignores case, so "post" selects a constant whose getName() is "POST" in
            // any casing; an unmatched name gives null.
            if (method.equalsIgnoreCase(httpMethod.getName())) {
                return httpMethod;
            }
        }
        return null;
    }

    public final HashMap toMap(JSONObject json) {
        if (json == null) {
            return null;
        }
        HashMap res = new HashMap(20);
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (key == null) {
                continue;
            }
            // optString turns each value into its string form, so {"amount":100} becomes "amount"
            // -> "100", and nested objects become JSON text.
            String value = json.optString(key);
            if (value == null) {
                value = "";
            }
            res.put(key, value);
        }
        return res;
    }

    /**
     * Builds and runs a single request. Both callback paths do nothing when callback is null, and
     * debug mode is the inverse of isRelease.
     */
    public void request(String method, String url, String path, JSONObject params, JSONObject headers,
                        boolean isRelease, PayRequestCallback callback) {
        ApiRequest.Builder builder = new ApiRequest.Builder(context, new ApiRequest.DataCallback() {
            @Override
            public void onFailure(int code, String desc) {
                if (callback != null) {
                    callback.onError(code, desc);
                }
            }

            @Override
            public void onSuccess(Object result) {
                notifySuccess((JSONObject) result);
            }

            @Override
            public JSONObject parseData(JSONObject data) {
                // Hands the response back unchanged, which is why onSuccess can cast its result to
                // JSONObject.
                return data;
            }

            public void notifySuccess(JSONObject data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }
        }).setTag(path)
                .setParams(toMap(params))
                .setHeaders(toMap(headers))
                .reset()
                .setDebug(!isRelease)
                .setMethod(findHttpMethod(method))
                .setLoadingMode(LoadingMode.HTTP_LOADING_NONE);
        // An empty url leaves the builder's own address in place; path is used only as the request
        // tag.
        if (!TextUtils.isEmpty(url)) {
            builder.setUrl(url);
        }
        ApiRequest request = builder.create();
        request.execute();
    }
}
