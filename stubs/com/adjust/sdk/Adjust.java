package com.adjust.sdk;

/**
 * Stand-in for the Adjust attribution SDK's entry point (com.adjust.sdk:adjust-android, not served
 * by the registry here). Nothing is tracked; the device has no Adjust id until attribution, so
 * getAdid answers null, as the real SDK does before it has one.
 */
public final class Adjust {
    private static volatile String adid;

    private Adjust() {
    }

    /**
     * Never set here, so always null, even where the real SDK would have an id.
     */
    public static String getAdid() {
        return adid;
    }
}
