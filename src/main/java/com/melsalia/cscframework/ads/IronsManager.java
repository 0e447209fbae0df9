/*
 * Drives IronSource rewarded videos for a BaseActivity and reports the results to a
 * BridgeResponseCallback as small JSON objects. loadAd initializes the SDK once per process,
 * guarded by the static AppConfig.isInitIs flag. showAd sets the user ID, re-registers the
 * listener and plays the video only if one is available. The inner listener keeps a reward flag
 * that showAd clears; on close it answers state 1 if a reward event arrived and 2 if not, while
 * open, click and show-failure events go to the activity's bridge and to Umeng. setCallback must
 * run before showAd, because it fills both the outer callback and the listener's copy.
 */
package com.melsalia.cscframework.ads;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.melsalia.cscframework.AppConfig;
import com.melsalia.cscframework.BaseActivity;
import com.melsalia.cscframework.jsbridge.BridgeResponseCallback;
import com.melsalia.cscframework.utils.LogUtil;
import com.melsalia.cscframework.utils.UmengUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;


public class IronsManager {

    private final String TAG = "IronsManager";
    private final String AD_SOURCE = "IronSource";
    private BaseActivity mActivity;
    private TheRewardedVideoListener rewardedVideoListener;
    private BridgeResponseCallback callback;
    /**
     * Sent as "0" until setUserID is called; showAd passes it to setDynamicUserId on every show,
     * so a new ID takes effect at the next showAd.
     */
    private String userID = "0";

    public IronsManager(BaseActivity activity) {
        this.mActivity = activity;
        rewardedVideoListener = new TheRewardedVideoListener();
    }

    /**
     * Only logs whether IronSource reports a rewarded video as available; it runs after init,
     * after a not-ready show and after each close.
     */
    private void createAndLoadRewardedAd() {
        LogUtil.d(TAG, "createAndLoadRewardedAd:"+IronSource.isRewardedVideoAvailable());
    }

    public void loadAd() {
        LogUtil.d(TAG, "========loadAd======");
        // The flag lives in AppConfig, not in this object, so a second IronsManager (for example,
        // one made for a recreated activity) skips init.
        if (!AppConfig.isInitIs){
            IronSource.init(mActivity,AppConfig.AD_IS_APPKEY, IronSource.AD_UNIT.REWARDED_VIDEO);
            AppConfig.isInitIs = true;
        }

        createAndLoadRewardedAd();
    }


    public void showAd() {
        LogUtil.d(TAG, "========showAd======");
        MobclickAgent.onEvent(mActivity, UmengUtils.AD_VIDEO_ASK, AD_SOURCE);
        JSONObject error_jb = new JSONObject();
        try {
            error_jb.putOpt("state", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        IronSource.setDynamicUserId(userID);
        // Clearing the flag first means a close is reported as state 1 only when a reward event
        // arrives during this show; without it, an earlier reward would carry over.
        rewardedVideoListener.reset();
        IronSource.setRewardedVideoListener(rewardedVideoListener);
        if (IronSource.isRewardedVideoAvailable()) {
            IronSource.showRewardedVideo(AppConfig.AD_IS_VIDEO_UNIT_ID);
        } else {
            LogUtil.e(TAG, "[showAd] error: mVideoAd is not ready.");
            try {
                // The not-ready answer is {"state":0,"isloaded":0}, and it goes through the outer
                // callback field.
                error_jb.putOpt("isloaded", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            callback.apply(error_jb);
            createAndLoadRewardedAd();
        }

    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
    class TheRewardedVideoListener implements RewardedVideoListener {

        /**
         * A separate copy of the callback, filled by the outer setCallback;
         * onRewardedVideoAdClosed answers through this one.
         */
        private BridgeResponseCallback callback;
        /**
         * Set by the reward event and read on close; reset() and a show failure clear it.
         */
        private boolean _isRewarded = false;

        public void reset() {
            _isRewarded = false;
        }

        public void setCallback(BridgeResponseCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onRewardedVideoAdOpened() {
            LogUtil.d(TAG, "onRewardedAdOpened");
            JSONObject jso = new JSONObject();
            try {
                jso.putOpt("ad", "is");
            } catch (Exception e) {
                e.printStackTrace();
            }
            mActivity.getBridge().onShowVideowcallback(jso);
            MobclickAgent.onEvent(mActivity, UmengUtils.AD_VIDEO_SHOW, AD_SOURCE);
        }

        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {
        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            _isRewarded = true;
            MobclickAgent.onEvent(mActivity, UmengUtils.AD_VIDEO_OVER, AD_SOURCE);
        }

        @Override
        public void onRewardedVideoAdClosed() {
            LogUtil.i(TAG, "onRewardedVideoAdClosed");
            JSONObject jso = new JSONObject();
            try {
                // Example: a reward event followed by a close gives {"state":1}, while closing
                // before any reward event gives {"state":2}.
                if (_isRewarded) {
                    jso.putOpt("state", 1);
                } else {
                    jso.putOpt("state", 2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            callback.apply(jso);
            createAndLoadRewardedAd();
        }

        @Override
        public void onRewardedVideoAdStarted() {
            // 播放开始
        }

        @Override
        public void onRewardedVideoAdEnded() {
            LogUtil.i(TAG, "onVideoAdReward");
            // 播放完成

        }

        @Override
        public void onRewardedVideoAdClicked(Placement placement) {
            LogUtil.i(TAG, "mVideoAd is clicked");
            JSONObject jso = new JSONObject();
            try {
                jso.putOpt("ad", "is");
            } catch (Exception e) {
                e.printStackTrace();
            }
            mActivity.getBridge().onClickVideoAdCallback(jso);
            MobclickAgent.onEvent(mActivity, UmengUtils.AD_VIDEO_CLICK, AD_SOURCE);
        }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
            // A show failure is reported only to the bridge's onFailedToShowcallback with
            // {"ad":"is"}, not to the response callback.
            _isRewarded = false;
            JSONObject jso = new JSONObject();
            try {
                jso.putOpt("ad", "is");
            } catch (Exception e) {
                e.printStackTrace();
            }
            mActivity.getBridge().onFailedToShowcallback(jso);
        }
    }

    public BridgeResponseCallback getCallback() {
        return callback;
    }

    /**
     * Both the outer field and the listener need the callback, since the not-ready path and the
     * close event each read a different one.
     */
    public void setCallback(BridgeResponseCallback callback) {
        this.callback = callback;
        rewardedVideoListener.setCallback(callback);
    }
}
