/*
 * Shows Mintegral rewarded videos for a BaseActivity and reports the result to a
 * BridgeResponseCallback as JSON. loadAd initializes the SDK once per process through the
 * AppConfig.isInitMints flag, then builds a new MTGRewardVideoHandler, attaches a listener and
 * starts a load; each close and each not-ready show repeat that build. showAd attaches a fresh
 * listener to the current handler and shows the ad only if the handler is ready. The listener maps
 * the close event's complete-view flag to state 1 or 2 and reports load and show failures with
 * state 0. It also forwards show, click and show-failure events to the activity's bridge with
 * {"ad":"mints"}.
 */
package com.melsalia.cscframework.ads;

import android.content.Context;

import com.melsalia.cscframework.AppConfig;
import com.melsalia.cscframework.BaseActivity;
import com.melsalia.cscframework.jsbridge.BridgeResponseCallback;
import com.melsalia.cscframework.jsbridge.JsResponseCallback;
import com.melsalia.cscframework.utils.LogUtil;
import com.melsalia.cscframework.utils.UmengUtils;
import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONObject;

public class MintsManager {

    private final String TAG = "MintsManager";
    private final String AD_SOURCE = "Mints";
    private BaseActivity mActivity; // 上下文
    private BridgeResponseCallback callback;
    /**
     * Replaced on every createAndLoadRewardedAd call, and null until loadAd runs, so showAd needs
     * loadAd to have been called first.
     */
    private MTGRewardVideoHandler mMTGRewardVideo;

    public MintsManager(BaseActivity activity) {
        this.mActivity = activity;
    }

    /**
     * Initializes the SDK and sets isInitMints.
     */
    public static void init(Context context) {
        MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
        // The configuration map is built from the app ID and key in AppConfig and then handed to
        // init with the context.
        Map<String, String> map = sdk.getMTGConfigurationMap(AppConfig.AD_MINTS_APPID, AppConfig.AD_MINTS_APPKEY);
        sdk.init(map, context);
        AppConfig.isInitMints = true;
    }

    public void loadAd() {
        LogUtil.d(TAG, "========loadAd======");
        if (!AppConfig.isInitMints) {
            init(mActivity);
            AppConfig.isInitMints = true;
        }
        createAndLoadRewardedAd();
    }

    /**
     * Builds a new handler for each load; the listener is attached before load() so that load
     * callbacks reach it.
     */
    private void createAndLoadRewardedAd() {
        mMTGRewardVideo = new MTGRewardVideoHandler(mActivity, AppConfig.AD_MINTS_VIDEO_UNIT_ID);
        mMTGRewardVideo.playVideoMute(1);
        setAdListener();
        mMTGRewardVideo.load();
    }


    public void showAd() {
        LogUtil.d(TAG, "========showAd======");
        JSONObject error_jb = new JSONObject();
        try {
            error_jb.putOpt("state", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MobclickAgent.onEvent(mActivity, UmengUtils.AD_VIDEO_ASK, AD_SOURCE);
        // Replaces the listener that was attached at load time, which also gives the failure
        // callbacks a fresh error object for this show.
        setAdListener();
        // When the handler is not ready, the callback gets {"state":0} and a new load starts on a
        // new handler before returning.
        if (!mMTGRewardVideo.isReady()) {
            LogUtil.d(TAG, "showAd: isReady() false");
            callback.apply(error_jb);
            createAndLoadRewardedAd();
            return;
        }
        mMTGRewardVideo.show("1");
    }

    private void setAdListener() {
        // One object per listener, shared by onVideoLoadFail and onShowFail; a later failure
        // overwrites the same keys, giving for example
        // {"state":0,"errorMsg":<message>,"isloaded":0}.
        JSONObject error_jb = new JSONObject();
        try {
            error_jb.putOpt("state", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMTGRewardVideo.setRewardVideoListener(new RewardVideoListener() {
            @Override
            public void onLoadSuccess(String unitId) {
                LogUtil.d(TAG, "onLoadSuccess:" + Thread.currentThread());
            }

            @Override
            public void onVideoLoadSuccess(String unitId) {
                LogUtil.d(TAG, "onVideoLoadSuccess:" + Thread.currentThread());
            }

            @Override
            public void onVideoLoadFail(String errorMsg) {
                LogUtil.d(TAG, "onVideoLoadFail,errorMsg:" + errorMsg);

                try {
                    error_jb.putOpt("errorMsg", errorMsg);
                    error_jb.putOpt("isloaded", 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A load failure is also sent to the response callback, whether or not showAd
                // asked for an ad.
                if (callback != null) {
                    callback.apply(error_jb);
                }

            }

            @Override
            public void onShowFail(String errorMsg) {
                LogUtil.d(TAG, "onShowFail,errorMsg:" + errorMsg);

                try {
                    error_jb.putOpt("errorMsg", errorMsg);
                    error_jb.putOpt("isloaded", 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A show failure is reported twice: once to the response callback with state 0,
                // and once to the bridge's failed-to-show callback.
                if (callback != null) {
                    callback.apply(error_jb);
                }
                JSONObject jso = new JSONObject();
                try {
                    jso.putOpt("ad", "mints");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mActivity.getBridge().onFailedToShowcallback(jso);
            }

            @Override
            public void onAdShow() {
                LogUtil.d(TAG, "onAdShow");
                JSONObject jso = new JSONObject();
                try {
                    jso.putOpt("ad", "mints");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mActivity.getBridge().onShowVideowcallback(jso);
                MobclickAgent.onEvent(mActivity, UmengUtils.AD_VIDEO_SHOW, AD_SOURCE);
            }

            // isCompleteView is the SDK's complete-view flag: true gives state 1 and false gives 2;
            // rewardName and rewardAmount are only logged.
            @Override
            public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount) {
                LogUtil.i(TAG, "onAdClose rewardinfo :RewardName:" + rewardName + "RewardAmout:" + rewardAmount + " isCompleteView：" + isCompleteView);

                // Example: a video watched to the end closes with {"state":1}, and one closed
                // early closes with {"state":2}.
                JSONObject jso = new JSONObject();
                try {
                    if (isCompleteView) {
                        jso.putOpt("state", 1);
                    } else {
                        jso.putOpt("state", 2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.apply(jso);
                }

                // Building a new handler after every close gets the next ad loading before the
                // next showAd.
                createAndLoadRewardedAd();
            }

            @Override
            public void onVideoAdClicked(String unitId) {
                LogUtil.i(TAG, "onVideoAdClicked");
                JSONObject jso = new JSONObject();
                try {
                    jso.putOpt("ad", "mints");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mActivity.getBridge().onClickVideoAdCallback(jso);
                MobclickAgent.onEvent(mActivity, UmengUtils.AD_VIDEO_CLICK, AD_SOURCE);

            }

            @Override
            public void onVideoComplete(String unitId) {
                LogUtil.i(TAG, "onVideoComplete");
                // Only logs the Umeng over event; the reported result is decided later, at close,
                // from isCompleteView.
                MobclickAgent.onEvent(mActivity, UmengUtils.AD_VIDEO_OVER, AD_SOURCE);
            }

            @Override
            public void onEndcardShow(String unitId) {
                LogUtil.i(TAG, "onEndcardShow");
            }
        });

    }

    public BridgeResponseCallback getCallback() {
        return callback;
    }

    /**
     * The JsResponseCallback is stored in the BridgeResponseCallback field, and every failure and
     * close answer reads it from there.
     */
    public void setCallback(JsResponseCallback callback) {
        this.callback = callback;
    }
}
