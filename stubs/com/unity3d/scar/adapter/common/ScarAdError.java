/*
 * Stand-in for the Unity Ads SCAR adapter's ad error (obfuscated in the app as
 * com.unity3d.scar.adapter.common.b_2), named from its use: the error handed to an
 * AdsErrorHandler when an ad is shown before it has loaded, or loaded without query info.
 */
package com.unity3d.scar.adapter.common;

import app.ads.AdSlot;

public final class ScarAdError {
    private final String description;

    private ScarAdError(String description) {
        this.description = description;
    }

    /** b_2.a: show was asked for an ad that has not loaded. */
    public static ScarAdError notLoaded(AdSlot slot) {
        return new ScarAdError("Ad not loaded for placement " + slot.getPlacementId());
    }

    /** b_2.g: no query info was collected for the placement, so no request can be built. */
    public static ScarAdError queryNotFound(AdSlot slot) {
        return new ScarAdError("No query info for placement " + slot.getPlacementId());
    }

    @Override
    public String toString() {
        return description;
    }
}
