/*
 * Stand-in for Unity Ads (an ad service that can't be had here): no network; a load fills when the
 * game id given at initialize and the placement id are not empty, a show plays a filled ad through
 * on the caller's thread.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class UnityAds {
    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    public enum PlacementState {
        READY, NO_FILL
    }

    public enum UnityAdsError {
        NOT_INITIALIZED, INVALID_ARGUMENT, SHOW_ERROR
    }

    /** The last listener handed in, so that a test can play a viewer's actions. */
    public static IUnityAdsListener listener;
    private static String gameId;
    private static final Set<String> ready = new HashSet<>();

    public static void initialize(Activity activity, String id, IUnityAdsListener adsListener, boolean testMode) {
        gameId = id;
        listener = adsListener;
        ready.clear();
    }

    public static void setListener(IUnityAdsListener adsListener) {
        listener = adsListener;
    }

    public static void load(String placementId) {
        if (listener == null) {
            return;
        }
        if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(placementId)) {
            listener.onUnityAdsError(TextUtils.isEmpty(gameId) ? UnityAdsError.NOT_INITIALIZED
                    : UnityAdsError.INVALID_ARGUMENT, "no fill for placement " + placementId);
            return;
        }
        ready.add(placementId);
        listener.onUnityAdsReady(placementId);
    }

    public static boolean isReady(String placementId) {
        return ready.contains(placementId);
    }

    public static void show(Activity activity, String placementId) {
        if (!ready.remove(placementId)) {
            listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "placement not ready: " + placementId);
            return;
        }
        listener.onUnityAdsStart(placementId);
        listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
    }
}
