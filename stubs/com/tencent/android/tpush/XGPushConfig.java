package com.tencent.android.tpush;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands for Tencent TPNS push's settings (the SDK is not served by a registry): each setting is
 * kept here so it can be read back; nothing leaves the device.
 */
public class XGPushConfig {
    public static Boolean enableLocation = Boolean.FALSE;

    private static final Map<String, Object> settings = new HashMap<>();

    private static synchronized void put(String key, Object value) {
        settings.put(key, value);
    }

    public static synchronized Object get(String key) {
        return settings.get(key);
    }

    public static void enableDebug(Context context, boolean debug) {
        put("debug", debug);
    }

    public static void enablePullUpOtherApp(Context context, boolean enable) {
        put("pullUpOtherApp", enable);
    }

    public static void setReportDebugMode(Context context, boolean debug) {
        put("reportDebugMode", debug);
    }

    public static void setStatAutoPage(Context context, boolean enable) {
        put("statAutoPage", enable);
    }

    public static void setInstallChannel(Context context, String channel) {
        put("installChannel", channel);
    }

    public static void setReportApplistEnable(Context context, boolean enable) {
        put("reportApplist", enable);
    }

    public static void enableAutoStart(Context context, boolean enable) {
        put("autoStart", enable);
    }

    public static void enableOtherPush(Context context, boolean enable) {
        put("otherPush", enable);
    }

    public static void enableFcmPush(Context context, boolean enable) {
        put("fcmPush", enable);
    }

    /** The token registerPush handed out, or null before it. */
    public static String getToken(Context context) {
        return XGPushManager.token;
    }
}
