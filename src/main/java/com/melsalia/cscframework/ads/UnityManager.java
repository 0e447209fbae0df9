/*
 * Drives one Unity Ads rewarded-video placement for the JS bridge and reports its results back to
 * JavaScript. loadAd sets up the SDK once per process, guarded by the static
 * AppConfig.isInitUnityAds flag, or hands a fresh listener to the SDK that is already running, and
 * then requests the placement. showAd plays the placement if it is ready; otherwise it replies at
 * once and requests it again. The inner listener sends the start of playback to the bridge's
 * show-video callback and the finish outcome to the callback given through setCallback, so
 * setCallback is meant to run before showAd.
 */
package com.melsalia.cscframework.ads;

import android.app.Activity;

import com.melsalia.cscframework.AppConfig;
import com.melsalia.cscframework.BaseActivity;
import com.melsalia.cscframework.jsbridge.BridgeResponseCallback;
import com.melsalia.cscframework.jsbridge.JsResponseCallback;
import com.melsalia.cscframework.utils.LogUtil;
import com.melsalia.cscframework.utils.UmengUtils;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import org.json.JSONObject;

public class UnityManager {
    private final String TAG = "UnityManager";
    private final String AD_SOURCE = "Unity";
    /**
     * Used to start the SDK, to show the ad, to reach the bridge through getBridge and as the
     * context for Umeng events.
     */
    private BaseActivity mActivity;
    /**
     * Read only by showAd's not-ready branch; setCallback fills it.
     */
    private BridgeResponseCallback callback;
    /**
     * Cleared before each show; the finish report reads the listener's own field of the same name
     * instead.
     */
    private boolean _isRewarded = false;//是否看完广告
    /**
     * Stays null until loadAd runs on this instance; setCallback uses that null to decide whether
     * loadAd must run first.
     */
    private UnityAdsListener unityAdsListener;

    public UnityManager(BaseActivity activity) {
        this.mActivity = activity;
    }

    /**
     * 初始化unity
     */
    public static void init(Activity activity, UnityAdsListener listener) {
        // The flag is set before initialize, so every later loadAd in the process, from any
        // instance, takes the setListener branch instead.
        AppConfig.isInitUnityAds = true;
        UnityAds.initialize(activity, AppConfig.AD_UNITYADS_GAMEID, listener, AppConfig.isTestMode);
    }

    /**
     * 载入广告
     */
    public void loadAd() {
        //create listener
        LogUtil.d(TAG, "========loadAd======");
        // First use in the process: build the listener and hand it to the SDK at initialization.
        if (!AppConfig.isInitUnityAds) {
            unityAdsListener = new UnityAdsListener();
            init(mActivity, unityAdsListener);
            AppConfig.isInitUnityAds = true;
        } else if (unityAdsListener == null) {
            // The SDK is set up once per process; a later instance (a recreated activity's) hands
            // its own listener to it.
            unityAdsListener = new UnityAdsListener();
            UnityAds.setListener(unityAdsListener);
        }
        // The placement is requested on every call, including when this instance already has a
        // listener.
        createAndLoadRewardedAd();
    }

    /**
     * 创建视频广告
     */
    private void createAndLoadRewardedAd() {
        // Only a request; showAd later asks isReady to see whether it has finished.
        UnityAds.load(AppConfig.AD_UNITYADS_VIDEO_UNIT_ID);
    }

    /**
     * 显示视频广告
     */
    public void showAd() {
        LogUtil.d(TAG, "========showAd======");
        // State 0 goes into the reply on both paths, but this method sends the reply only when the
        // ad is not ready.
        JSONObject object = new JSONObject();
        try {
            object.putOpt("state", 0);//准备好了
        } catch (Exception e) {
            e.printStackTrace();
        }
        _isRewarded = false;
        // Not ready, for example when no load has completed yet: the callback gets
        // {"state":0,"isloaded":0} and a new load starts so that a later showAd can succeed.
        if (UnityAds.isReady(AppConfig.AD_UNITYADS_VIDEO_UNIT_ID)) {
            UnityAds.show(mActivity, AppConfig.AD_UNITYADS_VIDEO_UNIT_ID);
        } else {
            LogUtil.e(TAG, "[showAd] error: mVideoAd is not ready.");
            try {
                object.putOpt("isloaded", 0);//未加载好
            } catch (Exception e) {
                e.printStackTrace();
            }
            callback.apply(object);
            createAndLoadRewardedAd();
        }
    }

    private class UnityAdsListener implements IUnityAdsListener, IUnityAdsExtendedListener {
        /**
         * Set by onUnityAdsFinish and onUnityAdsError; decides which state the finish reply
         * carries.
         */
        private boolean _isRewarded = false;//是否看完广告
        /**
         * Receives the finish outcome; filled by UnityManager.setCallback.
         */
        private BridgeResponseCallback callback;

        public void reset() {
            _isRewarded = false;
        }

        /**
         * The JsResponseCallback argument is stored in a BridgeResponseCallback field, so
         * JsResponseCallback is a BridgeResponseCallback.
         */
        public void setCallback(JsResponseCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onUnityAdsReady(String placementId) {
            LogUtil.d(TAG, "onUnityAdsReady:" + placementId);
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            LogUtil.d(TAG, "onUnityAdsStart:" + placementId);
            JSONObject object = new JSONObject();
            try {
                object.putOpt("ad", "unity");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Goes to whatever show-video callback the bridge holds at this moment, with
            // {"ad":"unity"}; the bridge does nothing if none is registered.
            mActivity.getBridge().onShowVideowcallback(object);
            MobclickAgent.onEvent(mActivity, UmengUtils.AD_VIDEO_SHOW, AD_SOURCE);
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            LogUtil.i(TAG, "onUnityAdsFinish");
            JSONObject object = new JSONObject();
            // COMPLETED sets the flag and logs the video-over event; SKIPPED and ERROR clear it;
            // any other state keeps the previous value.
            if (finishState == UnityAds.FinishState.COMPLETED) {
                // Reward the user for watching the ad to completion.
                _isRewarded = true;
                MobclickAgent.onEvent(mActivity, UmengUtils.AD_VIDEO_OVER, AD_SOURCE);
            } else if (finishState == UnityAds.FinishState.SKIPPED) {
                // Do not reward the user for skipping the ad.
                _isRewarded = false;
            } else if (finishState == UnityAds.FinishState.ERROR) {
                _isRewarded = false;
            }
            try {
                // For example, COMPLETED gives {"state":1}, while a skipped or failed play gives
                // {"state":2}.
                if (_isRewarded) {
                    object.putOpt("state", 1);//正常关闭，完全看完
                } else {
                    object.putOpt("state", 2);//未看完或出错

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sent for every finish, whatever its state.
            callback.apply(object);
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
            LogUtil.i(TAG, "onUnityAdsError:" + unityAdsError.toString() + ",message:" + message);
            // Only logs and clears the flag; no reply goes to JavaScript from here.
            _isRewarded = false;
        }


        @Override
        public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {

        }

        @Override
        public void onUnityAdsClick(String placementId) {
            LogUtil.d(TAG, "onUnityAdsClick:" + placementId);
            // Counts the click in Umeng under the Unity source label.
            MobclickAgent.onEvent(mActivity, UmengUtils.AD_VIDEO_CLICK, AD_SOURCE);
        }
    }

    public BridgeResponseCallback getCallback() {
        return callback;
    }

    /**
     * Stores the callback on this manager too, for showAd's not-ready reply.
     */
    public void setCallback(JsResponseCallback callback) {
        this.callback = callback;
        if (unityAdsListener == null) {
            // A show asked before any load on this instance: the listener is made and handed on first.
            loadAd();
        }
        // loadAd assigns the listener in both of its branches whenever it was null, so it is set
        // by this point.
        unityAdsListener.setCallback(callback);
    }
}
