/*
 * Stand-in for Unity Ads (an ad service that can't be had here): no network; a load fills when the
 * game id given at initialize and the placement id are not empty, a show plays a filled ad through
 * on the caller's thread.
 */
package com.unity3d.ads.mediation;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public interface IUnityAdsExtendedListener extends IUnityAdsListener {
    void onUnityAdsClick(String placementId);

    void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState,
                                         UnityAds.PlacementState newState);
}
