/*
 * Stand-in for Google AdMob (an ad service that can't be had here): no network; a load fills when
 * the ad unit id is not empty, a show plays a filled ad through on the caller's thread.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    public static final int ERROR_CODE_NO_FILL = 3;
    /** The last show callback handed in, so that a test can play a viewer's actions. */
    public static RewardedAdCallback listener;
    private final String adUnitId;
    private boolean loaded = false;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        loaded = !TextUtils.isEmpty(adUnitId);
        if (loaded) {
            callback.onRewardedAdLoaded();
        } else {
            callback.onRewardedAdFailedToLoad(ERROR_CODE_NO_FILL);
        }
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        listener = callback;
        if (!loaded) {
            callback.onRewardedAdFailedToShow(ERROR_CODE_NO_FILL);
            return;
        }
        loaded = false;
        callback.onRewardedAdOpened();
        callback.onUserEarnedReward(new RewardItem() {
        });
        callback.onRewardedAdClosed();
    }
}
