/*
 * Stand-in for IronSource mediation (an ad service that can't be had here): no network; after init
 * with a non-empty app key a rewarded video is available, and like the SDK it fetches the next one
 * by itself after each show; a show plays the video through on the caller's thread.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.text.TextUtils;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {
    public enum AD_UNIT {
        REWARDED_VIDEO
    }

    /** The last listener handed in, so that a test can play a viewer's actions. */
    public static RewardedVideoListener listener;
    private static boolean available = false;

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        available = !TextUtils.isEmpty(appKey);
        if (listener != null) {
            listener.onRewardedVideoAvailabilityChanged(available);
        }
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static boolean isRewardedVideoAvailable() {
        return available;
    }

    public static boolean setDynamicUserId(String userId) {
        return !TextUtils.isEmpty(userId);
    }

    public static void setRewardedVideoListener(RewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void showRewardedVideo(String placementName) {
        if (!available) {
            listener.onRewardedVideoAdShowFailed(new IronSourceError(509, "No ads to show"));
            return;
        }
        Placement placement = new Placement(placementName);
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoAdStarted();
        listener.onRewardedVideoAdEnded();
        listener.onRewardedVideoAdRewarded(placement);
        listener.onRewardedVideoAdClosed();
    }
}
