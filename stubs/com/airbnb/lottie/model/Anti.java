package com.airbnb.lottie.model;

import android.content.Context;
import android.os.Build;
import android.util.Pair;

/**
 * Stands for the device-integrity checker the app calls as Anti (an outside SDK no registry
 * serves). This stand-in looks only at the build properties: d tells an emulator, a gives that
 * result as "1"/"0", e gives a digest of the device tied to the start time, c names the checker.
 */
public class Anti {

    public String a(Context context) {
        return d(context) ? "1" : "0";
    }

    public boolean d(Context context) {
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        String hardware = String.valueOf(Build.HARDWARE);
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || model.contains("Emulator") || model.contains("Android SDK built for")
                || hardware.contains("goldfish") || hardware.contains("ranchu");
    }

    public Pair<String, String> e(Context context, long time) {
        String device = Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.FINGERPRINT;
        return new Pair<>(Integer.toHexString((device + time).hashCode()), null);
    }

    public String c() {
        return "standin-1";
    }
}
