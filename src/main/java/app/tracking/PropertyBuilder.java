/*
 * Writes the shared top-level keys of an event payload: identity and app details, library and
 * device details, the method tag, trace id and type, network type, timezone offset and the merged
 * context object. Every helper writes into the JSONObject it is given, and most swallow their
 * exceptions, so a failure keeps the keys already written.
 */
package app.tracking;

import android.content.Context;
import android.text.TextUtils;

import java.security.SecureRandom;
import java.util.Iterator;

import analytics.core.DataApi;
import analytics.core.DeviceInfo;

import app.support.NetworkUtils;

import org.json.JSONObject;

public abstract class PropertyBuilder {
    /**
     * Example: base {a:1} and extra {a:3, b:2} turn base itself into {a:3, b:2}, which is stored
     * as context. Empty keys and null values in extra are skipped. With an empty base, a non-empty
     * extra is stored directly; with both empty, no context key is written.
     */
    public final void mergeContext(JSONObject eventProps, JSONObject base, JSONObject extra) {
        try {
            if (base != null && base.length() > 0) {
                if (extra != null && extra.length() > 0) {
                    try {
                        Iterator<String> iterator = extra.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            if (key != null && key.length() != 0) {
                                Object value = extra.opt(key);
                                if (value != null) {
                                    base.put(key, value);
                                }
                            }
                        }
                    } catch (Exception e){
                    }
                }

                eventProps.put("context", base);
            } else if (extra != null && extra.length() > 0) {
                eventProps.put("context", extra);
            }
        } catch (Exception e) {}
    }

    // region Building
    public final void addLibInfo(JSONObject properties) {
        try {
            JSONObject libOptions = new JSONObject();
            libOptions.put("sdkVersion", DataApi.getDefaultInstance().getVersion());
            libOptions.put("screenHeight", DeviceInfo.getScreenHeight());
            libOptions.put("screenWidth", DeviceInfo.getScreenWidth());
            libOptions.put("model", DeviceInfo.getModel());
            libOptions.put("brand", DeviceInfo.getBrand());
            libOptions.put("manufacturer", DeviceInfo.getManufacturer());
            libOptions.put("fingerprint", DeviceInfo.getFingerprint());
            libOptions.put("supportedAbis", DeviceInfo.getAbis());
            // The value from getUserId is stored under fcm only when it is non-empty.
            String token = DeviceInfo.getUserId();
            if(!TextUtils.isEmpty(token)){
                libOptions.put("fcm", token);
            }

            JSONObject netJSON = DeviceInfo.getMacAddressJson();
            if(netJSON!=null){
                libOptions.put("net", netJSON);
            }

            // The lib object is put only at the end, so any exception above drops it entirely.
            properties.put("lib", libOptions);
        } catch (Exception e) {}
    }

    public final void addMethod(JSONObject properties, String method) {
        // A null or empty method leaves properties unchanged.
        if (TextUtils.isEmpty(method)){
            return;
        }
        try {
            properties.put("method", method);
        } catch (Exception e) {}
    }

    public final void addNetworkType(JSONObject properties, Context context) {
        String networkType = NetworkUtils.getNetworkTypeName(context);
        if (!TextUtils.isEmpty(networkType)) {
            try {
                properties.put("networkType", networkType);
            } catch (Exception e) {
            }
        }
    }

    public final void addDeviceInfo(JSONObject properties) {
        // An exception at any step leaves the later keys, such as service, os and environment,
        // unwritten.
        try {
            String deviceId = DeviceInfo.getDeviceId();

            properties.put("deviceId", deviceId);
            String extraId = DeviceInfo.getExtraId();
            // anonymousId falls back to deviceId when no extra id is available.
            if (TextUtils.isEmpty(extraId)) {
                extraId = deviceId;
            }
            properties.put("anonymousId", extraId);

            DataApi sa = DataApi.getDefaultInstance();
            String temp = sa.getUserId();
            // userId, service and environment are written as empty strings when missing, so these
            // keys are always present.
            if (temp == null) {
                temp = "";
            }
            properties.put("userId", temp); // 获取userid

            addAppInfo(properties);
            temp = sa.getConfigToken();
            if (temp == null) {
                temp = "";
            }
            properties.put("service", temp); // 获取service

            properties.put("os", "android");
            properties.put("osVersion", String.valueOf(DeviceInfo.getSdkVersion()));

            temp = sa.getEnvironment();
            if (temp == null) {
                temp = "";
            }
            properties.put("environment", temp);
        } catch (Exception e) {}
    }

    public final void addAppInfo(JSONObject properties) {
        try {
            JSONObject appInfo = new JSONObject();
            appInfo.put("id", DeviceInfo.getPackageName());
            appInfo.put("version", DeviceInfo.getVersionName());
            appInfo.put("versionCode", DeviceInfo.getVersionCode());
            properties.put("app", appInfo);
        } catch (Exception e) {}
    }

    public final void addTimezoneOffset(JSONObject properties) {
        try {
            properties.put("timezoneOffset", DeviceInfo.getCachedValue());
        } catch (Exception e) {}
    }

    public final void addTraceIdAndType(JSONObject properties, String type) {
        try {
            // A new SecureRandom is created on each call; traceId can be any int value, including
            // a negative one.
            SecureRandom secureRandom = new SecureRandom();
            properties.put("traceId", secureRandom.nextInt());
            properties.put("type", type);
        } catch (Exception e){}
    }
}
