/*
 * Shows AppLovin incentivized interstitials for a BaseActivity and reports the outcome to a
 * BridgeResponseCallback as JSON. init starts the SDK and sets the shared AppConfig.isInitApplovin
 * flag. loadAd creates the ad object and preloads it, so loadAd must run before showAd, or
 * rewardVideoAd is null. showAd clears _isRewarded and passes anonymous reward, display and click
 * listeners: the reward listener sets the flag, and the display listener reads it when the ad is
 * hidden, answers state 1 or 2 and preloads the next ad. Bridge calls carry {"ad":"lovin"}, and
 * Umeng events record the ask, show, over and click steps.
 */
package com.melsalia.cscframework.ads;

import android.content.Context;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinSdk;
import com.melsalia.cscframework.AppConfig;
import com.melsalia.cscframework.BaseActivity;
import com.melsalia.cscframework.jsbridge.BridgeResponseCallback;
import com.melsalia.cscframework.jsbridge.JsResponseCallback;
import com.melsalia.cscframework.utils.LogUtil;
import com.melsalia.cscframework.utils.UmengUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONObject;

public class LovinManager {

    private final String TAG = "LovinManager";
    private final String AD_SOURCE = "Applovin";
    private BaseActivity mActivity;
    private AppLovinIncentivizedInterstitial rewardVideoAd;
    private BridgeResponseCallback callback;
    /**
     * Shared by the reward and display listeners; it describes only the latest show, because
     * showAd clears it before each one.
     */
    private boolean _isRewarded = false;

    public LovinManager(BaseActivity activity) {
        this.mActivity = activity;
    }

    /**
     * Static, so it can run without a manager instance; it sets the same flag that loadAd checks.
     */
    public static void init(Context context) {
        AppLovinSdk.initializeSdk(context);
        AppConfig.isInitApplovin = true;
    }


    public void loadAd() {
        LogUtil.d(TAG, "========loadAd======");
        // The SDK is initialized once per process; every instance (a recreated activity's too)
        // creates its own rewardVideoAd, replacing any ad it loaded before.
        if (!AppConfig.isInitApplovin) {
            init(mActivity);
            AppConfig.isInitApplovin = true;
        }
        rewardVideoAd = AppLovinIncentivizedInterstitial.create(mActivity);
        createAndLoadRewardedAd();
    }

    private void createAndLoadRewardedAd() {
        // Preloads into the current rewardVideoAd with no load listener, so load results are never
        // reported; readiness is checked only in showAd.
        rewardVideoAd.preload(null);
    }


    public void showAd() {
        LogUtil.d(TAG, "========showAd======");
        JSONObject error_jb = new JSONObject();
        try {
            error_jb.putOpt("state", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared before showing so that a reward from an earlier ad is not counted for this one.
        _isRewarded = false;
        MobclickAgent.onEvent(mActivity, UmengUtils.AD_VIDEO_ASK, AD_SOURCE);
        // If no preload has finished, the else branch answers {"state":0} and starts another
        // preload.
        if (rewardVideoAd.isAdReadyToDisplay()) {
            rewardVideoAd.show(mActivity,

                    new AppLovinAdRewardListener() {
                        @Override
                        public void userRewardVerified(AppLovinAd ad, Map<String, String> response) {
                            LogUtil.i(TAG, "userRewardVerified rewardinfo");
                            // Only a verified reward sets the flag; over quota, rejection, failed
                            // validation and decline all leave it false, so the close then gives
                            // state 2.
                            _isRewarded = true;
                            MobclickAgent.onEvent(mActivity, UmengUtils.AD_VIDEO_OVER, AD_SOURCE);
                        }

                        @Override
                        public void userOverQuota(AppLovinAd ad, Map<String, String> response) {
                            LogUtil.d(TAG, "userOverQuota");
                            _isRewarded = false;
                        }

                        @Override
                        public void userRewardRejected(AppLovinAd ad, Map<String, String> response) {
                            LogUtil.d(TAG, "userRewardRejected");
                            _isRewarded = false;
                            JSONObject jso = new JSONObject();
                            try {
                                jso.putOpt("ad", "lovin");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A rejected reward also notifies the bridge's failed-to-show callback
                            // with {"ad":"lovin"}, in addition to the state 2 answer sent later on
                            // close.
                            mActivity.getBridge().onFailedToShowcallback(jso);
                        }

                        @Override
                        public void validationRequestFailed(AppLovinAd ad, int errorCode) {
                            LogUtil.d(TAG, "validationRequestFailed");
                            _isRewarded = false;
                        }

                        @Override
                        public void userDeclinedToViewAd(AppLovinAd ad) {
                            LogUtil.d(TAG, "userDeclinedToViewAd");
                            _isRewarded = false;
                        }
                    },
                    null, // AppLovinAdVideoPlaybackListener

                    // AppLovinAdDisplayListener
                    new AppLovinAdDisplayListener() {
                        @Override
                        public void adDisplayed(AppLovinAd ad) {
                            LogUtil.i(TAG, "adDisplayed");
                            JSONObject jso = new JSONObject();
                            try {
                                jso.putOpt("ad", "lovin");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mActivity.getBridge().onShowVideowcallback(jso);
                            MobclickAgent.onEvent(mActivity, UmengUtils.AD_VIDEO_SHOW, AD_SOURCE);

                        }

                        @Override
                        public void adHidden(AppLovinAd ad) {
                            //ad is closed
                            LogUtil.i(TAG, "adHidden");
                            JSONObject jso = new JSONObject();
                            try {
                                // Example: userRewardVerified then adHidden gives {"state":1},
                                // while userOverQuota then adHidden gives {"state":2}.
                                if (_isRewarded) {
                                    jso.putOpt("state", 1);
                                } else {
                                    jso.putOpt("state", 2);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // With no callback set, the result is dropped, but the next preload
                            // below still starts.
                            if (callback != null) {
                                callback.apply(jso);
                            }
                            createAndLoadRewardedAd();
                        }
                    },

                    //AppLovinAdClickListener
                    new AppLovinAdClickListener() {
                        @Override
                        public void adClicked(AppLovinAd ad) {
                            LogUtil.i(TAG, "onVideoAdClicked");
                            JSONObject jso = new JSONObject();
                            try {
                                jso.putOpt("ad", "lovin");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mActivity.getBridge().onClickVideoAdCallback(jso);
                            MobclickAgent.onEvent(mActivity, UmengUtils.AD_VIDEO_CLICK, AD_SOURCE);
                        }
                    }

            );
        } else {

            LogUtil.d(TAG, "showAd: isReady() false");

            // Reached when rewardVideoAd exists but has nothing ready; the answer is just
            // {"state":0}, with no isloaded key.
            callback.apply(error_jb);

            createAndLoadRewardedAd();

        }
    }

    public BridgeResponseCallback getCallback() {
        return callback;
    }

    /**
     * Takes a JsResponseCallback and stores it in the BridgeResponseCallback field, so
     * JsResponseCallback has to be a BridgeResponseCallback subtype.
     */
    public void setCallback(JsResponseCallback callback) {
        this.callback = callback;
    }

}
