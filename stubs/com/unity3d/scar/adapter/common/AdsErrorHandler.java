/*
 * Stand-in for the Unity Ads SCAR adapter's error handler (obfuscated in the app as
 * com.unity3d.scar.adapter.common.d_2): the Unity Ads side that receives adapter errors.
 */
package com.unity3d.scar.adapter.common;

public interface AdsErrorHandler {
    void handleError(ScarAdError error);
}
