/*
 * Holds request identity fields set through trimming setters. It flattens them into a map, adding
 * the package name and Android SDK level from DeviceInfo.
 */
package app.tracking;

import java.util.HashMap;

import analytics.core.DeviceInfo;

public final class RequestParams extends EventBuilder{
    public String userId;
    public String service;
    public String env;
    public String sdkVersion;

    public HashMap toMap() {
        final HashMap map = new HashMap();
        try {
            map.put("userId", userId);
            map.put("appId", DeviceInfo.getPackageName());
            map.put("service", service);
            map.put("os", "android");
            map.put("osVersion", String.valueOf(DeviceInfo.getSdkVersion()));
            map.put("sdkVersion", sdkVersion);
            // env is left out only when it was never set; setEnv(null) stores "" and is included.
            if(env!=null){
                map.put("env", env);
            }
        } catch (Exception e) {}
        return map;
    }

    public RequestParams setService(String service) {
        // Each setter turns null into "" and trims, so " prod " becomes "prod".
        this.service = null == service ? "" : service.trim();
        return this;
    }

    public RequestParams setEnv(String env) {
        this.env = null == env ? "" : env.trim();
        return this;
    }
    public RequestParams setSdkVersion(String sdkVersion) {
        this.sdkVersion = null == sdkVersion ? "" : sdkVersion.trim();
        return this;
    }
    public RequestParams setUserId(String userId) {
        this.userId = null == userId ? "" : userId.trim();
        return this;
    }
}
