/*
 * Stand-in for the Unity Ads SCAR adapter's utility class (obfuscated in the app as
 * com.unity3d.scar.adapter.common.k_2): runs a task on the main thread, at once when already there.
 */
package com.unity3d.scar.adapter.common;

import android.os.Handler;
import android.os.Looper;

public final class Utils {
    private Utils() {
    }

    /** k_2.a */
    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
