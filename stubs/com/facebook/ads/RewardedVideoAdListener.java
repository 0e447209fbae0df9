/*
 * Stand-in for Facebook Audience Network (an ad service that can't be had here): no network; a
 * load fills when the placement id is not empty, a show plays a filled ad through on the caller's
 * thread.
 */
package com.facebook.ads;

public interface RewardedVideoAdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);

    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
