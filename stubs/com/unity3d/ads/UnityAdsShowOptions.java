/*
 * Stand-in for the Unity Ads SDK's UnityAdsShowOptions: extra key/values for one show.
 */
package com.unity3d.ads;

import java.util.HashMap;
import java.util.Map;

public class UnityAdsShowOptions {
    private final Map<String, Object> data = new HashMap<>();

    public void set(String key, Object value) {
        data.put(key, value);
    }

    public Map<String, Object> getData() {
        return data;
    }
}
