/*
 * Stand-in for Facebook Audience Network (an ad service that can't be had here): no network; a
 * load fills when the placement id is not empty, a filled ad expires an hour after its load, as the
 * service's do, and a show plays a filled ad through on the caller's thread.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

public class RewardedVideoAd implements Ad {
    /** The last listener handed in, so that a test can play a viewer's actions. */
    public static RewardedVideoAdListener listener;
    private final String placementId;
    private RewardedVideoAdListener adListener;
    private boolean loaded = false;
    private boolean destroyed = false;
    private long loadedAt;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(RewardedVideoAdListener adListener) {
        this.adListener = adListener;
        listener = adListener;
    }

    public void loadAd() {
        loaded = !TextUtils.isEmpty(placementId);
        loadedAt = SystemClock.elapsedRealtime();
        if (adListener == null) {
            return;
        }
        if (loaded) {
            adListener.onAdLoaded(this);
        } else {
            adListener.onError(this, new AdError("No fill"));
        }
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return destroyed || SystemClock.elapsedRealtime() - loadedAt > 60 * 60 * 1000;
    }

    public boolean show() {
        if (!loaded || isAdInvalidated()) {
            if (adListener != null) {
                adListener.onError(this, new AdError("No ad to show"));
            }
            return false;
        }
        loaded = false;
        if (adListener != null) {
            adListener.onLoggingImpression(this);
            adListener.onRewardedVideoCompleted();
            adListener.onRewardedVideoClosed();
        }
        return true;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
