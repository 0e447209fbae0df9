/*
 * Stand-in for Google AdMob (an ad service that can't be had here): no network; a load fills when
 * the ad unit id is not empty, a show plays a filled ad through on the caller's thread.
 */
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {
    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    public abstract void onUserEarnedReward(RewardItem reward);

    public void onRewardedAdFailedToShow(int errorCode) {
    }
}
