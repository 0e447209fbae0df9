/*
 * Stand-in for AppLovin (an ad service that can't be had here): no network; like the SDK it takes
 * its key from the manifest meta-data "applovin.sdk.key", and a preload fills when that key is not
 * empty; a show plays a filled ad through on the caller's thread.
 */
package com.applovin.adview;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import java.util.HashMap;

public class AppLovinIncentivizedInterstitial {
    public static final int NO_FILL = 204;
    /** The last listener handed to show (its click listener), so that a test can play a click. */
    public static AppLovinAdClickListener listener;
    private final Context context;
    private AppLovinAd ad;

    private AppLovinIncentivizedInterstitial(Context context) {
        this.context = context;
    }

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial(context);
    }

    public void preload(AppLovinAdLoadListener loadListener) {
        ad = TextUtils.isEmpty(sdkKey()) ? null : new AppLovinAd() {
        };
        if (loadListener == null) {
            return;
        }
        if (ad != null) {
            loadListener.adReceived(ad);
        } else {
            loadListener.failedToReceiveAd(NO_FILL);
        }
    }

    private String sdkKey() {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString("applovin.sdk.key");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    public void show(Context context, AppLovinAdRewardListener rewardListener,
                     AppLovinAdVideoPlaybackListener playbackListener,
                     AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        listener = clickListener;
        AppLovinAd shown = ad;
        if (shown == null) {
            rewardListener.validationRequestFailed(null, NO_FILL);
            return;
        }
        ad = null;
        displayListener.adDisplayed(shown);
        rewardListener.userRewardVerified(shown, new HashMap<String, String>());
        displayListener.adHidden(shown);
    }
}
