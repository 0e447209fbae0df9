/*
 * Stand-in for Unity Ads (an ad service that can't be had here): no network; a load fills when the
 * game id given at initialize and the placement id are not empty, a show plays a filled ad through
 * on the caller's thread.
 */
package com.unity3d.ads;

public interface IUnityAdsListener {
    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState result);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
