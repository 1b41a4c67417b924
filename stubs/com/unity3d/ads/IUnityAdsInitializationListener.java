/*
 * Stand-in for the Unity Ads SDK's IUnityAdsInitializationListener (the SDK is not served by any
 * registry and is not rebuilt here): told when UnityAds.initialize finishes.
 */
package com.unity3d.ads;

public interface IUnityAdsInitializationListener {
    void onInitializationComplete();

    void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message);
}
