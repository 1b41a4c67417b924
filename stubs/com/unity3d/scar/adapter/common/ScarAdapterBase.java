/*
 * Stand-in for the Unity Ads SCAR adapter's base class (obfuscated in the app as
 * com.unity3d.scar.adapter.common.j_2). It keeps the fields under the names the app's adapters use:
 * a, the signals collector; b, the loaded ads by placement id; d, the error handler.
 */
package com.unity3d.scar.adapter.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ads.signals.ScarBidder;
import app.ads.AdHandler;

public abstract class ScarAdapterBase {
    public ScarBidder a;
    public final Map<String, AdHandler> b = new ConcurrentHashMap<>();
    public final AdsErrorHandler d;

    public ScarAdapterBase(AdsErrorHandler errorHandler) {
        this.d = errorHandler;
    }
}
