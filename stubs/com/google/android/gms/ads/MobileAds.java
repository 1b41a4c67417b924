/*
 * Stand-in for Google Mobile Ads' MobileAds entry point (the ads SDK is not rebuilt here).
 * initialize starts the SDK once: it keeps the initialization status and reports it to the
 * listener on the main thread. Ad loads do not wait for it. Nothing leaves the device.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    private static volatile InitializationStatus status;

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        synchronized (MobileAds.class) {
            if (status == null) {
                status = new InitializationStatus() {
                };
            }
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(status));
        }
    }

    /** The status of the SDK's start; null before initialize. */
    public static InitializationStatus getInitializationStatus() {
        return status;
    }
}
