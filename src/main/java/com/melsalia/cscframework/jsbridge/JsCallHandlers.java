/*
 * Implements the native actions that web page script can call through the JS bridge. Each public
 * static handler takes the hosting BaseActivity, the call's JSON arguments and a
 * JsResponseCallback, then performs a device or app action. Most handlers answer through the
 * callback with a small JSON object such as {"state":1}. Some instead store the callback on the
 * activity's bridge, to be answered by a later event such as show or hide, a rewarded ad result or
 * an activity result. The clipboard handlers answer from a worker thread they start. The class
 * keeps no state of its own; shared state lives on the bridge returned by activity.getBridge().
 */
package com.melsalia.cscframework.jsbridge;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.melsalia.cscframework.AppConfig;
import com.melsalia.cscframework.BaseActivity;
import com.melsalia.cscframework.GameBoxActivity;
import com.melsalia.cscframework.R;
import com.melsalia.cscframework.utils.IntenetUtil;
import com.melsalia.cscframework.utils.LogUtil;
import com.melsalia.cscframework.utils.SysInfoUtils;
import com.melsalia.cscframework.utils.UmengUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsCallHandlers {

    private static final String TAG = "JsCallHandlers";

    /**
     * 测试延迟
     *
     * @param activity
     * @param data
     * @param callback
     * @return
     */
    public static String testLossTime(BaseActivity activity, JSONObject data, JsResponseCallback callback) {
        try {
            // Computes the milliseconds between the page's timeStamp and now: timeStamp 1000 and
            // now 1250 give "250". Passing a String makes the callback wrap it as {"msg":"250"}. A
            // missing or non-numeric timeStamp throws into the catch, which returns the exception
            // text without calling back.
            long time = data.getLong("timeStamp");
            long now = System.currentTimeMillis();
            time = now - time;
            String msg = time + "";
            callback.apply(msg);
            return msg;
        } catch (Exception e) {
            return e.toString();
        }
    }


    /**
     * 获取SIM卡唯一标识号
     *
     * @param activity
     * @param data
     * @param callback
     * @return
     */
    public static String getIMSI(BaseActivity activity, JSONObject data, JsResponseCallback callback) {

        TelephonyManager telManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // When the subscriber ID is null, the device's ANDROID_ID is sent instead. Either way the
        // reply is a String, which the callback wraps under "msg".
        String imsi = telManager.getSubscriberId();
        if (imsi == null) {
            String androidId = Settings.Secure.getString(
                    activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            imsi = androidId;
        }
        LogUtil.i(TAG, "getIMSI:" + imsi);
        callback.apply(imsi);
        return imsi;
    }

    public static void getNetworkType(final BaseActivity activity, JSONObject json, JsResponseCallback callback) {
        LogUtil.i("Run verifyJSAPI", json.toString());
        JSONObject data = new JSONObject();
        try {
            data.put("networkType", IntenetUtil.getNetworkState(activity));
        } catch (Exception e) {

        }
        // If the put failed, the empty object is still sent, so the page always gets a reply.
        callback.apply(data);
    }

    /**
     * H5跳转到app内部任何位置，入参只有一个,为String类型，表示跳转到哪里
     *
     * @param activity
     * @param jsonData
     * @param callback
     */
    public static void appJump(BaseActivity activity, JSONObject jsonData, JsResponseCallback callback) {
        // The action string is parsed as a URI and opened with ACTION_VIEW. state stays 0 when
        // action is missing or empty, or when no activity handles it, and becomes 1 only after
        // startActivity returns.
        String arg = "";
        if (jsonData != null && jsonData.has("action")) {
            arg = jsonData.optString("action");
        }
        int state = 0;
        if (!TextUtils.isEmpty(arg)) {
            Uri uri = Uri.parse(arg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                activity.startActivity(intent);
                state = 1;
            } catch (ActivityNotFoundException ignore) {
            }
        }
        JSONObject json = new JSONObject();
        try {
            json.putOpt("state", state);
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.apply(json);
    }

    /**
     * 表示监听激活事件
     *
     * @param activity
     * @param menuData
     * @param responseCallback
     */
    public static void onShow(BaseActivity activity, JSONObject menuData, JsResponseCallback responseCallback) {
        // The callback is kept on the bridge for later show events rather than answered now. A
        // null callback leaves any earlier registration in place.
        if (responseCallback != null) {
            activity.getBridge().setOnShowCallback(responseCallback);
        }
    }

    /**
     * 表示监听隐藏事件
     *
     * @param activity
     * @param menuData
     * @param responseCallback
     */
    public static void onHide(BaseActivity activity, JSONObject menuData, JsResponseCallback responseCallback) {
        // Kept on the bridge for later hide events; no reply is sent now.
        if (responseCallback != null) {
            activity.getBridge().setOnHideCallback(responseCallback);
        }
    }

    /**
     * 取消监听onshow
     *
     * @param activity
     * @param menuData
     * @param responseCallback
     */
    public static void offShow(BaseActivity activity, JSONObject menuData, JsResponseCallback responseCallback) {
        // The clear only runs when a callback was passed, although the callback itself is not
        // used.
        if (responseCallback != null) {
            activity.getBridge().clearOnShowCallback();
        }
    }

    /**
     * 取消监听onhide
     *
     * @param activity
     * @param menuData
     * @param responseCallback
     */
    public static void offHide(BaseActivity activity, JSONObject menuData, JsResponseCallback responseCallback) {
        if (responseCallback != null) {
            activity.getBridge().clearOnHideCallback();
        }
    }

    /**
     * 监听onShowRewardedVideoAd（）播放完成事件
     *
     * @param activity
     * @param menuData
     * @param responseCallback
     */
    public static void onShowRewardedVideoAd(BaseActivity activity, JSONObject menuData, JsResponseCallback responseCallback) {
        // Stored on the bridge for the rewarded video completion event; nothing is answered
        // immediately.
        if (responseCallback != null) {
            activity.getBridge().setOnShowVideowcallback(responseCallback);
        }
    }


    /**
     * 监听激励视频展示失败事件
     */
    public static void onFailedToShowRewardedAd(BaseActivity activity, JSONObject menuData, JsResponseCallback responseCallback) {
        // Stored on the bridge for the show-failure event; no immediate reply.
        if (responseCallback != null) {
            activity.getBridge().setOnFailedToShowcallback(responseCallback);
        }
    }

    public static void onClickRewardedVideoAd(BaseActivity activity, JSONObject menuData, JsResponseCallback responseCallback) {
        // Stored on the bridge for the ad click event; no immediate reply.
        if (responseCallback != null) {
            activity.getBridge().setOnClickVideoAdCallback(responseCallback);
        }
    }

    public static void vibrateShort(BaseActivity activity, JSONObject menuData, JsResponseCallback responseCallback) {
        LogUtil.d(TAG, "========vibrateShort======");
        JSONObject data = new JSONObject();
        try {
            // The default and the floor are both 20 ms: a "time" of 5 becomes 20, while 50 stays
            // 50. If menuData is null, has() throws before any put, so the catch sends an empty
            // object.
            long time = 20;
            if (menuData.has("time")) {
                time = menuData.getLong("time");
                if (time <= 20) {
                    time = 20;
                }
            }
            // "fail" is written before vibrating, so an exception from the vibrator replies
            // {"result":"fail"}.
            data.put("result", "fail");
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(time);
            if (responseCallback != null) {
                data.put("result", "success");
                responseCallback.apply(data);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
            if (responseCallback != null) {
                responseCallback.apply(data);
            }
        }
    }

    public static void vibrateLong(BaseActivity activity, JSONObject menuData, JsResponseCallback responseCallback) {
        LogUtil.d(TAG, "========vibrateLong======");
        // The default is 400 ms. Any "time" of 20 or less is replaced by 400 rather than clamped:
        // 10 becomes 400, while 100 stays 100.
        long time = 400;
        JSONObject data = new JSONObject();
        try {
            if (menuData.has("time")) {
                time = menuData.getLong("time");
                if (time <= 20) {
                    time = 400;
                }
            }
            // Set before vibrating so a failure after this point still reports "fail" through the
            // catch.
            data.put("result", "fail");
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(time);
            if (responseCallback != null) {
                data.put("result", "success");
                responseCallback.apply(data);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
            if (responseCallback != null) {
                responseCallback.apply(data);
            }
        }
    }

    public static void getAppInfo(final BaseActivity activity, JSONObject menuData, JsResponseCallback responseCallback) {
        JSONObject data = new JSONObject();
        try {
            // Whatever SysInfoUtils returns is put under "info". If the put throws, the empty
            // object is still sent.
            data.put("info", SysInfoUtils.getAppInfo(activity));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        responseCallback.apply(data);
    }

    public static void getUserInfo(final BaseActivity activity, JSONObject menuData, JsResponseCallback responseCallback) {
        JSONObject data = new JSONObject();
        try {
            // uid is always an empty string here. The catch falls back to sending an empty object.
            data.put("uid", "");
            responseCallback.apply(data);
        } catch (Exception e) {
            responseCallback.apply(new JSONObject());
        }
    }

    /**
     * 运行Ajxa请求
     *
     * @param activity
     * @param data
     * @param responseCallback
     */
    public static void request(BaseActivity activity, JSONObject data, JsResponseCallback responseCallback) {
        // A new HttpManager is built per call and given the callback, so the reply comes from it,
        // not from this method.
        HttpManager httpManager = new HttpManager(activity, responseCallback);
        httpManager.run(data);
    }


    /**
     * 调用Js方法内部出错
     *
     * @param activity
     * @param error
     * @param responseCallback
     */
    public static void callError(BaseActivity activity, JSONObject error, JsResponseCallback responseCallback) {

        // Echoes the error object back to the page unchanged.
        if (responseCallback != null) {
            responseCallback.apply(error);
        }
    }

    public static void log(BaseActivity activity, JSONObject jsonData, JsResponseCallback callback) {
        try {
            jsonData.getString("msg");
        } catch (Exception e) {

        }
    }

    public static void alert(BaseActivity activity, JSONObject jsonData, JsResponseCallback callback) {
        try {
            // A missing "msg" throws and is swallowed, so no dialog is shown and no reply is sent.
            String msg = jsonData.getString("msg");
            alert(activity, msg);
        } catch (Exception e) {

        }
    }

    /**
     * Builds a dialog that cannot be cancelled by back or an outside touch; its only button
     * dismisses it. It creates and shows UI directly, so it has to be called where dialogs can be
     * shown.
     */
    public static void alert(BaseActivity activity, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.dialog_title_system_msg));
        builder.setMessage(msg);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }


    /**
     * @param activity
     * @param json     {
     *                 "ad_source": "admob"     // 视频来源：admob、upads、upads_test、is、fb、mints、lovin、unity
     *                 }
     * @param callback {
     *                 "has": false
     *                 }
     */
    public static void perLoadRewardedVideoAd(BaseActivity activity, JSONObject json, JsResponseCallback callback) {
        LogUtil.d(TAG, "perLoadRewardedVideoAd");
        String ad_source = "";
        if (json != null && json.has("ad_source")) {
            ad_source = json.optString("ad_source");
        }
        // "upads" and "upads_test" both preload through the UPAds manager. A missing or unknown
        // source loads nothing.
        if (ad_source.equals("admob")) {
            activity.getBridge().getAdmobManager().loadAd();
        } else if (ad_source.equals("upads")) {
            activity.getBridge().getUPAdsManager().loadAd();
        } else if (ad_source.equals("upads_test")) {
            activity.getBridge().getUPAdsManager().loadAd();
        } else if (ad_source.equals("is")) {
            activity.getBridge().getIronsManager().loadAd();
        } else if (ad_source.equals("fb")) {
            activity.getBridge().getFBAdsManager().loadAd();
        } else if (ad_source.equals("mints")) {
            activity.getBridge().getMintsManager().loadAd();
        } else if (ad_source.equals("lovin")) {
            activity.getBridge().getLovinManager().loadAd();
        } else if (ad_source.equals("unity")) {
            activity.getBridge().getUnityManager().loadAd();
        }
        // The reply is always {"has":false} and goes out at once, without waiting for any load to
        // finish.
        JSONObject data = new JSONObject();
        try {
            data.put("has", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.apply(data);
    }

    /**
     * 播放有奖励的视频广告
     *
     * @param activity
     * @param json
     * @param callback
     */
    public static void showRewardedVideoAd(BaseActivity activity, JSONObject json, JsResponseCallback callback) {
        String ad_source = "";
        if (json != null && json.has("ad_source")) {
            ad_source = json.optString("ad_source");
        }
        // For a listed source, the callback is handed to that ad manager before showAd and nothing
        // is answered here, so the manager replies once the outcome is known. "upads_test" is not
        // listed here, so it falls to the else branch like any unknown source.
        if (ad_source.equals("admob")) {
            activity.getBridge().getAdmobManager().setCallback(callback);
            activity.getBridge().getAdmobManager().showAd();
        } else if (ad_source.equals("upads")) {
            activity.getBridge().getUPAdsManager().setCallback(callback);
            activity.getBridge().getUPAdsManager().showAd();
        } else if (ad_source.equals("is")) {
            activity.getBridge().getIronsManager().setCallback(callback);
            activity.getBridge().getIronsManager().showAd();
        } else if (ad_source.equals("fb")) {
            activity.getBridge().getFBAdsManager().setCallback(callback);
            activity.getBridge().getFBAdsManager().showAd();
        } else if (ad_source.equals("mints")) {
            activity.getBridge().getMintsManager().setCallback(callback);
            activity.getBridge().getMintsManager().showAd();
        } else if (ad_source.equals("lovin")) {
            activity.getBridge().getLovinManager().setCallback(callback);
            activity.getBridge().getLovinManager().showAd();
        } else if (ad_source.equals("unity")) {
            activity.getBridge().getUnityManager().setCallback(callback);
            activity.getBridge().getUnityManager().showAd();
        } else {
            // Unmatched or missing sources get an immediate {"state":0}.
            JSONObject data = new JSONObject();
            try {
                data.put("state", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            callback.apply(data);
        }
    }


    /**
     * 数据统计接口。可随时根据需求统计 $event
     *
     * @param activity
     * @param json
     * @param callback
     */
    public static void eventReport(BaseActivity activity, JSONObject json, JsResponseCallback callback) {
        LogUtil.d(TAG, "========eventReport======");
        String eventName = "";
        if (json != null && json.has("e")) {
            eventName = json.optString("e");
        }
        // A "load_finish" event also hides the activity's loading view. All arguments are then
        // passed to UmengUtils.report, and the reply is always state 1.
        if(eventName.equals("load_finish")){
            activity.hideLoadingView();
        }
        UmengUtils.report(activity, json);
        JSONObject data = new JSONObject();
        try {
            data.put("state", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.apply(data);
    }

    /**
     * 初始化JS桥
     *
     * @param activity
     * @param json
     * @param callback
     */
    public static void initBridge(BaseActivity activity, JSONObject json, JsResponseCallback callback) {
        LogUtil.d(TAG, "========initBridge======");
        // Marks the bridge as initialized; the state 1 reply does not depend on anything else.
        activity.getBridge().setInit(true);
        JSONObject data = new JSONObject();
        try {
            data.putOpt("state", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.apply(data);
    }

    /**
     * 分享
     *
     * @param activity
     * @param json
     * @param callback
     */
    public static void share(BaseActivity activity, JSONObject json, JsResponseCallback callback) {
        LogUtil.d(TAG, "========share======");
        // The chooser title is the app name, and the text defaults to AppConfig's share text
        // unless "data" is given. state 1 is sent after the chooser starts, whatever the user then
        // does.
        String title = AppConfig.APP_NAME;
        String cont_text = AppConfig.getShareText();
        if (json != null && json.has("data")) {
            cont_text = json.optString("data");
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, cont_text);
        activity.startActivity(Intent.createChooser(intent, title));
        JSONObject data = new JSONObject();
        try {
            data.putOpt("state", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.apply(data);
    }

    /**
     * 跳转到google play
     *
     * @param activity
     * @param json     appid = "",google play包名
     *                 anid = "app", 推荐者
     *                 utm_source = app_share, 跳转来源
     *                 utm_medium = “”,
     *                 utm_term = “”,
     *                 utm_content = “”,
     *                 utm_campaign = “”,
     *                 referrer = "",
     * @param callback
     */
    public static void gotoGooglePlay(BaseActivity activity, JSONObject json, JsResponseCallback callback) {
        // An absent or empty appid falls back to this app's own package name.
        String arg_appid = activity.getPackageName();
        if (json != null && json.has("appid")) {
            arg_appid = json.optString("appid");
        }
        if (TextUtils.isEmpty(arg_appid)) {
            arg_appid = activity.getPackageName();
        }
        String arg_anid = "app";
        if (json != null && json.has("anid")) {
            arg_anid = json.optString("anid");
        }
        String arg_utm_source = "app_share";
        if (json != null && json.has("utm_source")) {
            arg_utm_source = json.optString("utm_source");
        }
        String arg_referrer = "";
        if (json != null && json.has("referrer")) {
            arg_referrer = json.optString("referrer");
        }

        // With no explicit referrer, one is built from anid, utm_source and any utm_* keys
        // present, with = and & written percent-encoded as %3D and %26. With the defaults this
        // gives "anid%3Dapp%26utm_source%3Dapp_share".
        if (TextUtils.isEmpty(arg_referrer)) {
            StringBuilder referrer = new StringBuilder();
            referrer.append("anid").append("%3D").append(arg_anid).append("%26");
            referrer.append("utm_source").append("%3D").append(arg_utm_source);
            if (json != null && json.has("utm_medium")) {
                String utm_medium = json.optString("utm_medium");
                referrer.append("%26").append("utm_medium").append("%3D").append(utm_medium);
            }
            if (json != null && json.has("utm_term")) {
                String utm_term = json.optString("utm_term");
                referrer.append("%26").append("utm_term").append("%3D").append(utm_term);
            }
            if (json != null && json.has("utm_content")) {
                String utm_content = json.optString("utm_content");
                referrer.append("%26").append("utm_content").append("%3D").append(utm_content);
            }
            if (json != null && json.has("utm_campaign")) {
                String utm_campaign = json.optString("utm_campaign");
                referrer.append("%26").append("utm_campaign").append("%3D").append(utm_campaign);
            }
            arg_referrer = referrer.toString();
        }
        Intent in = new Intent(Intent.ACTION_VIEW);
        Uri.Builder uriBuilder = Uri.parse("market://details").buildUpon().appendQueryParameter("id", arg_appid);
        if (!TextUtils.isEmpty(arg_referrer)) {
            // Uri.decode turns that into "anid=app&utm_source=app_share". appendQueryParameter
            // then encodes it again as the value of a single referrer parameter, so the inner &
            // does not split the market query.
            uriBuilder.appendQueryParameter("referrer", Uri.decode(arg_referrer));
        }
        Uri uri = uriBuilder.build();
        in.setData(uri);
        // Pinning the Play Store package makes startActivity throw ActivityNotFoundException when
        // the store is absent, which sends control to the web fallback below.
        in.setPackage("com.android.vending");
        // 不保留历史，作为独立的新任务打开商店页面
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        in.addFlags(flags);
        try {
            activity.startActivity(in);
        } catch (ActivityNotFoundException e) {
            // The web URL appends the referrer as held in arg_referrer, still percent-encoded and
            // with no further encoding. This method never calls the callback.
            String gotoUrl = "http://play.google.com/store/apps/details?id=" + arg_appid + "&referrer=" + arg_referrer;
            Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(gotoUrl));
            activity.startActivity(intent1);
        }
    }

    /**
     * 是否安装了指定包名的app
     *
     * @param activity
     * @param json
     * @param callback
     */
    public static void isInstallApp(BaseActivity activity, JSONObject json, JsResponseCallback callback) {
        int state = 0;
        String arg_appid = "";
        if (json != null && json.has("appid")) {
            arg_appid = json.optString("appid");
        }

        PackageManager pm = activity.getPackageManager();
        // Scans every installed package for an exact name match and stops at the first hit.
        List<PackageInfo> apps = pm.getInstalledPackages(0);
        if (apps != null) {
            for (int i = 0; i < apps.size(); i++) {
                if (apps.get(i).packageName.equals(arg_appid)) {
                    state = 1;
                    break;
                }
            }
        }

        JSONObject data = new JSONObject();
        try {
            data.putOpt("state", state);
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.apply(data);
    }

    /**
     * 打开一个来自网络的web页面。请确保参数的url是一个web地址
     *
     * @param activity
     * @param json
     * @param callback 页面关闭后，可以执行回调返回数据。
     */
    public static void openWebPage(BaseActivity activity, JSONObject json, JsResponseCallback callback) {
        String url = "";
        if (json != null && json.has("url")) {
            url = json.optString("url");
        }
        Log.d(TAG, "openWebPage:" + url);
        // The URL opens in GameBoxActivity. With a callback, the callback is stored on the bridge
        // and the screen is started for result with request code 100, so the reply comes when that
        // screen returns. Without one, it is a plain start with no reply.
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(activity, GameBoxActivity.class);
            intent.putExtra("url", url);
            if (callback != null) {
                activity.getBridge().setOnActivityResultCallback(callback);
                activity.startActivityForResult(intent, 100);
            } else {
                activity.startActivity(intent);
            }
        } else if (callback != null) {
            callback.apply(new JSONObject());
        }
    }

    /**
     * 打开一个android内的app
     *
     * @param activity
     * @param json
     * @param callback
     */
    public static void openApp(BaseActivity activity, JSONObject json, JsResponseCallback callback) {
        LogUtil.d(TAG, "========openApp======");
        String appid = "";
        if (json != null && json.has("appid")) {
            appid = json.optString("appid");
        }
        // getLaunchIntentForPackage gives null when the package has no launchable entry. That both
        // skips the start and yields state 0.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(appid);
        if (intent != null) {
            activity.startActivity(intent);
        }
        JSONObject data = new JSONObject();
        try {
            data.putOpt("state", intent != null ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.apply(data);
    }

    /**
     * 复制字串到剪切板
     *
     * @param activity
     * @param json
     * @param callback
     */
    public static void setClipboardData(BaseActivity activity, JSONObject json, JsResponseCallback callback) {
        String data = "";
        if (json != null && json.has("data")) {
            data = json.optString("data");
        }
        // Copied into a final local so the anonymous thread below can capture it.
        final String finalData = data;
        (new Thread() {
            public void run() {
                // The work runs on a new thread that prepares its own Looper. The callback is
                // therefore invoked on this worker thread, not on the caller's.
                Looper.prepare();
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("Label", finalData);
                cmb.setPrimaryClip(clipData);
                JSONObject data = new JSONObject();
                try {
                    data.putOpt("state", 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.apply(data);
                // quitSafely is called before loop, so loop returns once the already-queued
                // messages are handled, and the thread can end.
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }).start();
    }

    /**
     * 读取剪切板字串
     *
     * @param activity
     * @param json
     * @param callback
     */
    public static void getClipboardData(BaseActivity activity, JSONObject json, JsResponseCallback callback) {
        (new Thread() {
            public void run() {
                Looper.prepare();
                // Runs on its own thread with a prepared Looper, like setClipboardData, so the
                // reply is sent from that thread.
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                String copy = "";
                if (cmb.hasPrimaryClip()) {
                    ClipData clip = cmb.getPrimaryClip();
                    // Only the first item's text is read. No clip, or a non-text item, leaves copy
                    // empty, and the reply still carries state 1.
                    CharSequence text = clip != null ? clip.getItemAt(0).getText() : null;
                    if (text != null) {
                        copy = text.toString();
                    }
                }
                JSONObject data = new JSONObject();
                try {
                    data.putOpt("state", 1);
                    data.putOpt("data", copy);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.apply(data);
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }).start();
    }

    /**
     * 发送邮件
     *
     * @param activity
     * @param json
     * @param callback
     */
    public static void sendEmail(BaseActivity activity, JSONObject json, JsResponseCallback callback) {
        String mailto = "";
        if (json != null && json.has("mailto")) {
            mailto = json.optString("mailto");
        }
        String subject = "";
        if (json != null && json.has("subject")) {
            subject = json.optString("subject");
        }
        String text = "";
        if (json != null && json.has("text")) {
            text = json.optString("text");
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type targets apps that handle email messages. mailto becomes a
        // one-element recipient array.
        intent.setType("message/rfc822");
        String[] tos = {mailto};
        intent.putExtra(Intent.EXTRA_EMAIL, tos);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        int state = 1;
        JSONObject data = new JSONObject();
        // state drops to 0 only if startActivity throws, for example when no app accepts the
        // intent.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            state = 0;
        }
        try {
            data.putOpt("state", state);
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.apply(data);
    }
}
