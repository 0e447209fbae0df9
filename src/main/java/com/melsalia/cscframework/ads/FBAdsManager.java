/*
 * Loads and shows Audience Network rewarded video ads for a BaseActivity, reporting results to a
 * JS callback and to the activity's bridge. loadAd initializes the SDK once per process through
 * AppConfig.isInitFb, then creates and loads an ad. showAd attaches a listener to the current ad
 * and shows it, or reports failure and reloads. The listener is attached only inside showAd, so an
 * ad created by a reload has none until the next showAd call. setCallback must be called before
 * showAd, because the failure and close paths call the callback without a null check.
 */
package com.melsalia.cscframework.ads;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.melsalia.cscframework.AppConfig;
import com.melsalia.cscframework.BaseActivity;
import com.melsalia.cscframework.jsbridge.JsResponseCallback;
import com.melsalia.cscframework.utils.LogUtil;
import com.melsalia.cscframework.utils.UmengUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class FBAdsManager {
    private final String TAG = "FBAdsManager";
    private final String AD_SOURCE = "fb";
    /**
     * Copied when the class is initialized, so AppConfig.AD_FB_PLACEMENT_ID must be set before
     * this class is first used.
     */
    private static final String AD_PLACEMENT_ID = AppConfig.AD_FB_PLACEMENT_ID;
    private BaseActivity mActivity;
    private RewardedVideoAd mVideoAd;
    private JsResponseCallback callback;

    public FBAdsManager(BaseActivity activity) {
        this.mActivity = activity;
    }

    public void loadAd() {

        if (!AppConfig.isInitFb) {
            AudienceNetworkAds.initialize(this.mActivity);
            AudienceNetworkAds.isInAdsProcess(this.mActivity);
            AppConfig.isInitFb = true;
        }
        LogUtil.d(TAG, "========loadAd======");
        createAndLoadRewardedAd();
    }

    private void createAndLoadRewardedAd() {
        // The previous ad is destroyed before it is replaced, so at most one ad object is held.
        if (mVideoAd != null) {
            mVideoAd.destroy();
            mVideoAd = null;
        }
        mVideoAd = new RewardedVideoAd(this.mActivity, AD_PLACEMENT_ID);
        mVideoAd.loadAd();
    }

    public void showAd() {
        LogUtil.d(TAG, "========showAd======");
        // The failure reply for all three guard checks below is {state 0, isloaded 0}.
        final JSONObject error_jb = new JSONObject();
        try {
            error_jb.putOpt("state", 0);
            error_jb.putOpt("isloaded", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MobclickAgent.onEvent(this.mActivity, UmengUtils.AD_VIDEO_ASK,AD_SOURCE);

        RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
            private boolean _isRewarded = false;

            public void onRewardedVideoCompleted() {
                LogUtil.i(TAG, "onRewardedVideoCompleted");
                // The flag lives in this listener, which is created on each showAd, so each show
                // starts unrewarded.
                _isRewarded = true;
                MobclickAgent.onEvent(FBAdsManager.this.mActivity, UmengUtils.AD_VIDEO_OVER,AD_SOURCE);
            }

            public void onLoggingImpression(Ad ad) {
                LogUtil.i(TAG, "onLoggingImpression");
                JSONObject jb = new JSONObject();
                try {
                    jb.putOpt("ad", "fb");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mActivity.getBridge().onShowVideowcallback(jb);
                MobclickAgent.onEvent(FBAdsManager.this.mActivity, UmengUtils.AD_VIDEO_SHOW,AD_SOURCE);
            }

            public void onRewardedVideoClosed() {
                LogUtil.i(TAG, "onRewardedVideoClosed");
                JSONObject jb = new JSONObject();
                try {
                    // state 1 means the video completed before it was closed; state 2 means it was
                    // closed early.
                    if (_isRewarded) {
                        jb.putOpt("state", 1);
                    } else {
                        jb.putOpt("state", 2);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                FBAdsManager.this.callback.apply(jb);
                FBAdsManager.this.createAndLoadRewardedAd();
            }

            // Errors only notify the bridge; the JS callback is not called on this path.
            public void onError(Ad ad, AdError error) {
                LogUtil.i(TAG, "onError");
                if (ad == mVideoAd) {
                    LogUtil.e(TAG, "Rewarded video ad failed to load: " + error.getErrorMessage());
                }
                JSONObject jb = new JSONObject();
                try {
                    jb.putOpt("ad", "fb");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                mActivity.getBridge().onFailedToShowcallback(jb);
            }

            public void onAdLoaded(Ad ad) {
                LogUtil.i(TAG, "onAdLoaded");
                if (ad == mVideoAd) {
                    LogUtil.i(TAG, "Ad loaded. Click show to present!");
                }
            }

            public void onAdClicked(Ad ad) {
                LogUtil.i(TAG, "onAdClicked");
                JSONObject jb = new JSONObject();
                try {
                    jb.putOpt("ad", "fb");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mActivity.getBridge().onClickVideoAdCallback(jb);
                MobclickAgent.onEvent(FBAdsManager.this.mActivity, UmengUtils.AD_VIDEO_CLICK,AD_SOURCE);
            }
        };
        // mVideoAd is null only when loadAd has never run on this manager.
        if (mVideoAd != null) {
            mVideoAd.setAdListener(rewardedVideoAdListener);
        }
        if (mVideoAd == null) {
            LogUtil.d(TAG, "showAd: mVideoAd is null");
            callback.apply(error_jb);
            createAndLoadRewardedAd();
            return;
        }
        // An ad that is still loading, or that the SDK reports as invalidated, is not shown; the
        // caller gets the failure reply and a fresh ad is loaded.
        if (!mVideoAd.isAdLoaded()) {
            LogUtil.d(TAG, "showAd: isAdLoaded() false");
            callback.apply(error_jb);
            createAndLoadRewardedAd();
            return;
        }
        if (mVideoAd.isAdInvalidated()) {
            LogUtil.d(TAG, "showAd: isAdInvalidated()");
            callback.apply(error_jb);
            createAndLoadRewardedAd();
            return;
        }
        // Only this path shows the ad; from here on, results arrive through the listener.
        mVideoAd.show();
    }

    public JsResponseCallback getCallback() {
        return callback;
    }

    public void setCallback(JsResponseCallback callback) {
        this.callback = callback;
    }

}
