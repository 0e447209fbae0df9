/*
 * Loads and shows AdMob rewarded video ads for a BaseActivity, reporting the outcome to a JS
 * callback and to the activity's bridge. loadAd initializes the SDK once per process through
 * AppConfig.isInitAdmob and then requests an ad. showAd either shows the loaded ad, or reports
 * failure and requests a new one. A new ad is also requested after each close, so the manager
 * normally keeps one ad loading or ready. setCallback must be called before showAd, because the
 * close, show-failure and not-loaded paths call the callback without a null check.
 */
package com.melsalia.cscframework.ads;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.melsalia.cscframework.AppConfig;
import com.melsalia.cscframework.BaseActivity;
import com.melsalia.cscframework.jsbridge.JsResponseCallback;
import com.melsalia.cscframework.utils.LogUtil;
import com.melsalia.cscframework.utils.UmengUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class AdmobManager {
    private final String TAG = "AdmobManager";
    private final String AD_SOURCE = "Admob";
    /**
     * Copied when the class is initialized, so AppConfig.AD_ADMOB_UNIT_ID must be set before this
     * class is first used; later changes are not seen.
     */
    private static final String AD_UNIT_ID = AppConfig.AD_ADMOB_UNIT_ID;
    private BaseActivity mActivity;
    private JsResponseCallback callback;

    public AdmobManager(BaseActivity activity) {
        this.mActivity = activity;
    }
    /**
     * Initializes MobileAds with AppConfig.AD_ADMOB_APPID.
     */
    public static void initGmsAds(Context context){
        MobileAds.initialize(context, AppConfig.AD_ADMOB_APPID);
        AdRequest adRequest_test1 = new AdRequest.Builder().addTestDevice("53668C0D9F3360016963E2DE86185A7B").build();
        AdRequest adRequest_test2 = new AdRequest.Builder().addTestDevice("E3BF45EA74A8881E7837FAE3F8F5CE5F").build();
        AdRequest adRequest_test3 = new AdRequest.Builder().addTestDevice("AD26DA3C2990FCF1574A065FD267A8A3").build();
        AdRequest adRequest_test4 = new AdRequest.Builder().addTestDevice("BB27B355EC5501BA7A0B36E495FDD208").build();

    }

    private RewardedAd gmsRewardedAd;

    public void loadAd() {
        LogUtil.d(TAG, "========loadAd======");
        // The flag is global, so once one manager has set it, any later manager skips
        // initialization.
        if(!AppConfig.isInitAdmob) {
            initGmsAds(mActivity);
            AppConfig.isInitAdmob=true;
        }
        createAndLoadRewardedAd();
    }

    private void createAndLoadRewardedAd() {
        // A new RewardedAd replaces the field on every call, so any ad loaded earlier is dropped;
        // the load callbacks only log.
        gmsRewardedAd = new RewardedAd(this.mActivity, AD_UNIT_ID);
        if(!gmsRewardedAd.isLoaded()) {
            RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdLoaded() {
                    LogUtil.d(TAG, "onRewardedAdLoaded");
                }

                @Override
                public void onRewardedAdFailedToLoad(int errorCode) {
                    LogUtil.d(TAG, "onRewardedAdFailedToLoad");
                }
            };
            gmsRewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        }
    }

    public void showAd() {
        LogUtil.d(TAG, "========showAd======");
        // error_jb starts at state 0 and serves as the reply on both failure paths. If no ad is
        // loaded the reply is {state 0, isloaded 0}; if a loaded ad fails to show it is {state 1,
        // errorCode, isloaded 0}.
        final JSONObject error_jb = new JSONObject();
        try {
            error_jb.putOpt("state", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MobclickAgent.onEvent(this.mActivity, UmengUtils.AD_VIDEO_ASK,AD_SOURCE);
        if (gmsRewardedAd.isLoaded()) {
            try {
                error_jb.putOpt("state", 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            RewardedAdCallback adCallback = new RewardedAdCallback() {

                // Held by the callback created for this show, so every showAd starts unrewarded.
                private boolean _isRewarded = false;

                @Override
                public void onRewardedAdOpened() {
                    LogUtil.d(TAG, "onRewardedAdOpened");
                    JSONObject jb = new JSONObject();
                    try {
                        jb.putOpt("ad", "admob");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The bridge is told which network showed the ad, separately from the JS
                    // callback.
                    mActivity.getBridge().onShowVideowcallback(jb);
                    MobclickAgent.onEvent(AdmobManager.this.mActivity, UmengUtils.AD_VIDEO_SHOW,AD_SOURCE);
                }

                @Override
                public void onRewardedAdClosed() {
                    LogUtil.d(TAG, "onRewardedAdClosed");
                    JSONObject jb = new JSONObject();
                    try {
                        // The close reply separates a completed reward (state 1) from an early
                        // close (state 2); closing before onUserEarnedReward fires gives {state
                        // 2}.
                        if (_isRewarded) {
                            jb.putOpt("state", 1);
                        } else {
                            jb.putOpt("state", 2);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AdmobManager.this.callback.apply(jb);
                    // Requesting the next ad here keeps one ready for the following showAd.
                    createAndLoadRewardedAd();
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem reward) {
                    LogUtil.d(TAG, "onUserEarnedReward,reward:" + reward.toString());
                    this._isRewarded = true;
                    MobclickAgent.onEvent(AdmobManager.this.mActivity, UmengUtils.AD_VIDEO_OVER,AD_SOURCE);
                }

                @Override
                public void onRewardedAdFailedToShow(int errorCode) {
                    // Ad failed to display
                    LogUtil.d(TAG, "onRewardedAdFailedToShow,errorCode=" + errorCode);
                    try {
                        error_jb.putOpt("errorCode", errorCode);
                        error_jb.putOpt("isloaded", 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AdmobManager.this.callback.apply(error_jb);

                    JSONObject ajb = new JSONObject();
                    try {
                        ajb.putOpt("ad", "admob");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mActivity.getBridge().onFailedToShowcallback(ajb);
                }
            };
            gmsRewardedAd.show(this.mActivity, adCallback);
        } else {
            LogUtil.d(TAG, "The rewarded ad wasn't loaded yet.");
            try {
                error_jb.putOpt("isloaded", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When no ad is loaded, the caller gets the failure reply at once and a fresh load
            // starts for the next try.
            AdmobManager.this.callback.apply(error_jb);
            createAndLoadRewardedAd();
        }

    }

    public JsResponseCallback getCallback() {
        return callback;
    }

    public void setCallback(JsResponseCallback callback) {
        this.callback = callback;
    }
}
