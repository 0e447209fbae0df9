/*
 * Gives the UPAds source the same loadAd, showAd and setCallback calls as the other ad managers.
 * loadAd calls init with AppConfig.AD_UPADS_APPKEY only while AppConfig.isInitUpads is false, and
 * init ignores both its arguments and just sets that flag.
 */
package com.melsalia.cscframework.ads;

import android.content.Context;
import android.provider.Settings;

import com.melsalia.cscframework.AppConfig;
import com.melsalia.cscframework.BaseActivity;
import com.melsalia.cscframework.jsbridge.BridgeResponseCallback;
import com.melsalia.cscframework.jsbridge.JsResponseCallback;
import com.melsalia.cscframework.utils.LogUtil;
import com.melsalia.cscframework.utils.UmengUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * Same interface as the other managers, but no ad is loaded or shown, and showAd logs the request
 * event and answers state 0.
 */
public class UPAdsManager {

    private final String TAG = "UPAdsManager";
    private final String AD_SOURCE = "UPAds";
    private BaseActivity mActivity; // 上下文
    private BridgeResponseCallback callback;


    public UPAdsManager(BaseActivity activity) {
        this.mActivity = activity;
    }

    public static void init(Context context, String channelId) {
        // Because the flag is static in AppConfig, every later UPAdsManager skips this call.
        AppConfig.isInitUpads = true;
    }

   /**
    * Reads the device's ANDROID_ID from Settings.Secure through the given context's content
    * resolver and returns it as is.
    */
   public String getAndroid(Context context){
        String android_id = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
        return android_id;
   }


    public void loadAd() {
        LogUtil.d(TAG, "========loadAd======");
        if (!AppConfig.isInitUpads) {
            init(mActivity,AppConfig.AD_UPADS_APPKEY);
        }
        createAndLoadRewardedAd();
    }
    private void createAndLoadRewardedAd() {

    }

    /**
     * No ad is ever loaded, so the callback always gets state 0.
     */
    public void showAd() {
        LogUtil.d(TAG, "========showAd======");
        JSONObject error_jb = new JSONObject();
        try {
            error_jb.putOpt("state", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The Umeng ask event is logged before the answer; the callback must already be set, since
        // it is called directly.
        MobclickAgent.onEvent(mActivity, UmengUtils.AD_VIDEO_ASK, AD_SOURCE);
        callback.apply(error_jb);
    }

    public BridgeResponseCallback getCallback() {
        return callback;
    }

    public void setCallback(JsResponseCallback callback) {
        this.callback = callback;
    }
}
