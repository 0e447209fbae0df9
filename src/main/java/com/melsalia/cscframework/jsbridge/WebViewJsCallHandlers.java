/*
 * Implements the native side of a script-to-Java bridge: most public static methods take the
 * hosting WebViewBase, the JSON arguments sent from page script, and a response callback, then do
 * one navigation, device, storage, sharing or app-launch action. Results go back to the page as a
 * JSONObject (or null) through the callback, usually with a "state" of 1 or 0 or a "result"
 * string. Several handlers share state through base.bridge: they store or clear callbacks that
 * answer later (activity results, page show and hide, rewarded video), and initBridge marks the
 * bridge initialised. Most handlers call callback.apply without a null check, so callers must pass
 * a callback unless the method tests for one itself.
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
import android.text.TextUtils;
import android.util.Log;

import com.melsalia.cscframework.AppConfig;
import com.melsalia.cscframework.GameBoxActivity;
import com.melsalia.cscframework.R;
import com.melsalia.cscframework.utils.IntenetUtil;
import com.melsalia.cscframework.utils.SysInfoUtils;
import com.melsalia.cscframework.utils.UmengUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of bridge handlers; every member is static and receives its context through the
 * WebViewBase argument.
 */
public class WebViewJsCallHandlers {

    private static final String TAG = "JsCallHandlers";

    /**
     * test what is the loss time when calling from js to java
     * 测试从js调java的loss time时延
     */
    public static String testLossTime(WebViewBase base, JSONObject data, WebJsResponseCallback callback) {
        // Measures how long the call took to cross from script to Java, for example timeStamp 1000
        // and now 1035 gives "35". Any failure, including a missing key or null callback, is
        // caught and its text is returned without a reply.
        try {
            long ts = data.getLong("timeStamp");
            long diff = System.currentTimeMillis() - ts;
            String responseData = diff + "";

            // The same string is both sent through the callback and returned to the direct caller.
            callback.apply(responseData);

            return responseData;
        } catch (Exception e) {
            return e.toString();
        }
    }

    public static void openWebPage(WebViewBase base, JSONObject data, WebJsResponseCallback callback) {
        // A missing or null argument object falls back to an empty url, which takes the
        // no-navigation branch below.
        String url = data != null && data.has("url") ? data.optString("url") : "";

        Log.d(TAG, "openWebPage:" + url);
        if (!TextUtils.isEmpty(url)) {
            int requestCode = 100;
            Intent intent = new Intent(base.mContext, GameBoxActivity.class);
            intent.putExtra("url", url);

            // With a callback the reply is deferred: it is stored on the bridge and the page opens
            // for a result, so the answer comes from the stored activity-result callback and not
            // from here.
            if (callback != null) {
                base.bridge.setOnActivityResultCallback(callback);
                // Request code 100 identifies this launch when the result comes back.
                base.mContext.startActivityForResult(intent, requestCode);
            } else {
                base.mContext.startActivity(intent);
            }
        } else if (callback != null) {
            // Nothing was opened, so the page gets an empty object at once instead of waiting.
            callback.apply(new JSONObject());
        }
    }

    public static void verifyJSAPI(WebViewBase base, JSONObject data, WebJsResponseCallback callback) {
        // Passes the arguments to the bridge's own check and returns its result unchanged.
        callback.apply(base.bridge.verifyJSAPI(data));
    }

    public static void closePage(WebViewBase base, JSONObject data, WebJsResponseCallback callback) {
        // The action only happens when the view is hosted by a GameBoxActivity, but the null reply
        // is sent either way, so the page cannot tell whether it ran.
        if (base.getContext() instanceof GameBoxActivity) {
            GameBoxActivity activity = (GameBoxActivity) base.getContext();
            activity.closePage(data);
        }
        callback.apply(null);
    }

    public static void goBack(WebViewBase base, JSONObject data, WebJsResponseCallback callback) {
        if (base.getContext() instanceof GameBoxActivity) {
            GameBoxActivity activity = (GameBoxActivity) base.getContext();
            activity.mWebView.goBack();
        }
        callback.apply(null);
    }

    public static void reload(WebViewBase base, JSONObject data, WebJsResponseCallback callback) {
        if (base.getContext() instanceof GameBoxActivity) {
            GameBoxActivity activity = (GameBoxActivity) base.getContext();
            // The cache is cleared before reloading so the page is fetched again instead of being
            // served from the WebView cache.
            activity.mWebView.clearCache(false);
            activity.mWebView.reload();
        }
        callback.apply(null);
    }

    public static void goForward(WebViewBase base, JSONObject data, WebJsResponseCallback callback) {
        if (base.getContext() instanceof GameBoxActivity) {
            GameBoxActivity activity = (GameBoxActivity) base.getContext();
            activity.mWebView.goForward();
        }
        callback.apply(null);
    }

    public static void getNetworkType(WebViewBase base, JSONObject data, WebJsResponseCallback callback) {
        if (SysInfoUtils.isInDebug(base.mContext)) {
            Log.i("run verifyJSAPI", data.toString());
        }
        JSONObject returnData = new JSONObject();
        try {
            // The network type comes from IntenetUtil; if it or put throws, the reply is an empty
            // object rather than an error.
            returnData.put("networkType", IntenetUtil.getNetworkState(base.mContext));
        } catch (Exception ignore) {
        }
        callback.apply(returnData);
    }

    public static void appJump(WebViewBase base, JSONObject data, WebJsResponseCallback callback) {
        String action = data != null && data.has("action") ? data.optString("action") : "";
        // Stays 0 unless startActivity returns normally, so the page learns whether any app
        // accepted the URI.
        int jump_status = 0;
        if (!TextUtils.isEmpty(action)) {
            // The action string is parsed as a URI and handed to whatever app handles ACTION_VIEW
            // for it.
            Uri content_url = Uri.parse(action);
            Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
            try {
                base.mContext.startActivity(intent);
                jump_status = 1;
            } catch (ActivityNotFoundException ignore) {
            }
        }
        JSONObject returnData = new JSONObject();
        try {
            returnData.putOpt("state", jump_status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.apply(returnData);
    }

    public static void onShow(WebViewBase base, JSONObject data, WebJsResponseCallback callback) {
        // Registers the show callback only when base is exactly WebViewBase and not a subclass; no
        // reply is sent now, and the stored callback answers on later show events.
        if (callback != null && base.getClass() == WebViewBase.class) {
            base.bridge.setOnShowCallback(callback);
        }
    }


    public static void onHide(WebViewBase base, JSONObject data, WebJsResponseCallback callback) {
        // Unlike onShow, this has no class check, so subclasses of WebViewBase can register a hide
        // callback too.
        if (callback != null) {
            base.bridge.setOnHideCallback(callback);
        }
    }

    public static void offShow(WebViewBase base, JSONObject data, WebJsResponseCallback callback) {
        // The callback is not used, but clearing still requires a non-null one and the same
        // exact-class check as onShow.
        if (callback != null && base.getClass() == WebViewBase.class) {
            base.bridge.clearOnShowCallback();
        }
    }


    public static void offHide(WebViewBase base, JSONObject data, WebJsResponseCallback callback) {
        if (callback != null) {
            base.bridge.clearOnHideCallback();
        }
    }

    public static void onShowRewardedVideoAd(WebViewBase base, JSONObject data, WebJsResponseCallback callback) {
        // Stores the callback for a later video-show event under the same exact-class rule;
        // nothing is answered here.
        if (callback != null && base.getClass() == WebViewBase.class) {
            base.bridge.setOnShowVideowcallback(callback);
        }
    }

    public static void vibrateShort(WebViewBase base, JSONObject data, WebJsResponseCallback callback) {
        if (SysInfoUtils.isInDebug(base.mContext))
            Log.d(TAG, "========vibrateShort======");

        JSONObject returnData = new JSONObject();

        try {
            // Default duration in milliseconds; a supplied time is raised to at least 20, so 5
            // becomes 20 while 100 stays 100.
            long time = 20;
            if (data.has("time")) {
                time = data.getLong("time");
                if (time <= 20) time = 20;
            }

            // "fail" is written before vibrating so any exception below still sends a reply that
            // reports failure.
            returnData.put("result", "fail");

            Vibrator vibrator = (Vibrator) base.mContext.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(time);

            // Success is reported only when there is a callback; without one the vibration still
            // happens silently.
            if (callback != null) {
                returnData.put("result", "success");
                callback.apply(returnData);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            if (callback != null) {
                callback.apply(returnData);
            }
        }
    }

    public static void vibrateLong(WebViewBase base, JSONObject data, WebJsResponseCallback callback) {
        if (SysInfoUtils.isInDebug(base.mContext))
            Log.d(TAG, "========vibrateLong======");

        JSONObject returnData = new JSONObject();

        try {
            // Default 400 ms; a supplied time of 20 or less is replaced by 400 rather than
            // clamped, so 10 becomes 400 while 21 stays 21.
            long time = 400;
            if (data.has("time")) {
                time = data.getLong("time");
                if (time <= 20) time = 400;
            }

            returnData.put("result", "fail");

            Vibrator vibrator = (Vibrator) base.mContext.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(time);

            if (callback != null) {
                returnData.put("result", "success");
                callback.apply(returnData);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            if (callback != null) {
                callback.apply(returnData);
            }
        }
    }

    public static void getAppInfo(WebViewBase base, JSONObject data, WebJsResponseCallback callback) {
        JSONObject returnData = new JSONObject();
        try {
            // Whatever SysInfoUtils.getAppInfo returns is nested under "info"; a JSON error leaves
            // an empty reply that is still sent.
            returnData.put("info", SysInfoUtils.getAppInfo(base.mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.apply(returnData);
    }

    public static void getUserInfo(WebViewBase base, JSONObject data, WebJsResponseCallback callback) {
        JSONObject returnData = new JSONObject();
        try {
            // The uid is always an empty string; the catch still replies so the page is never left
            // waiting.
            returnData.put("uid", "");
            callback.apply(returnData);
        } catch (Exception e) {
            callback.apply(new JSONObject());
        }
    }

    public static void request(WebViewBase base, JSONObject data, WebJsResponseCallback callback) {
        // The callback goes to HttpManager, which owns the reply for this request.
        HttpManager httpManager = new HttpManager(base.mContext, callback);
        httpManager.run(data);
    }

    public static void callError(WebViewBase base, JSONObject data, WebJsResponseCallback callback) {
        if (callback != null){
            // Echoes the received arguments back to the page unchanged.
            callback.apply(data);
        }
    }

    public static void log(WebViewBase base, JSONObject data, WebJsResponseCallback callback) {
        try {
            // Reads "msg" and drops it; a missing key or null data is caught, and no reply is
            // sent.
            data.getString("msg");
        } catch (Exception e) {
        }
    }

    public static void alert(WebViewBase base, JSONObject data, WebJsResponseCallback callback) {
        try {
            // Shows the "msg" text in a dialog; a missing key or null data is caught and nothing
            // is shown, and no reply is sent in either case.
            alert(base, data.getString("msg"));
        } catch (Exception e) {
        }
    }

    /**
     * Builds a modal dialog with the app's system-message title; it cannot be cancelled by back or
     * an outside tap, so only the OK button closes it.
     */
    public static void alert(WebViewBase base, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(base.mContext);
        builder.setTitle(base.mContext.getString(R.string.dialog_title_system_msg));
        builder.setMessage(msg);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    public static void perLoadRewardedVideoAd(WebViewBase base, JSONObject data, WebJsResponseCallback callback) {
        if (SysInfoUtils.isInDebug(base.mContext)) {
            Log.d(TAG, "perLoadRewardedVideoAd");
        }

        JSONObject returnData = new JSONObject();

        try {
            // Always reports that no rewarded video is available.
            returnData.put("has", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.apply(returnData);
    }

    public static void showRewardedVideoAd(WebViewBase base, JSONObject data, WebJsResponseCallback callback) {
        // Replies with an empty object straight away; no video is shown here.
        callback.apply(new JSONObject());
    }

    public static void eventReport(WebViewBase base, JSONObject data, WebJsResponseCallback callback) {
        if (SysInfoUtils.isInDebug(base.mContext))
            Log.d(TAG, "========eventReport======");

        String e = data != null && data.has("e") ? data.optString("e") : "";
        // The "load_finish" event also hides the loading view; every event, that one included, is
        // then passed to UmengUtils.report.
        if (e.equals("load_finish")) {
            base.hideLoadingView();
        }
        UmengUtils.report(base.mContext, data);

        JSONObject returnData = new JSONObject();
        try {
            // The page always gets state 1, whatever the report call did.
            returnData.put("state", 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        callback.apply(returnData);
    }

    public static void initBridge(WebViewBase base, JSONObject data, WebJsResponseCallback callback) {
        if (SysInfoUtils.isInDebug(base.mContext))
            Log.d(TAG, "========initBridge======");


        // Flags the bridge as initialised before answering so state is set by the time the page
        // gets its reply.
        base.bridge.setInit(true);

        JSONObject returnData = new JSONObject();
        try {
            returnData.putOpt("state", 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        callback.apply(returnData);
    }

    public static void share(WebViewBase base, JSONObject data, WebJsResponseCallback callback) {
        if (SysInfoUtils.isInDebug(base.mContext))
            Log.d(TAG, "========share======");

        // The configured share text is used unless the page sends a "data" key, which replaces it
        // even when its value is empty.
        String text = AppConfig.getShareText();
        if (data != null && data.has("data")) {
            text = data.optString("data");
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        // A chooser titled with the app name lets the user pick the target app every time.
        Intent chooseIntent = Intent.createChooser(shareIntent, AppConfig.APP_NAME);
        base.mContext.startActivity(chooseIntent);

        JSONObject returnData = new JSONObject();
        try {
            returnData.putOpt("state", 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // State 1 means only that the chooser was started, not that anything was shared.
        callback.apply(returnData);
    }

    public static void gotoGooglePlay(WebViewBase base, JSONObject data, WebJsResponseCallback callback) {
        String pcampaignid = data != null && data.has("pcampaignid") ? data.optString("pcampaignid") : "";

        String appid = data != null && data.has("appid") ? data.optString("appid") : "";
        // Without an appid the store page for this app's own package is opened.
        if (TextUtils.isEmpty(appid)) {
            appid = base.mContext.getPackageName();
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);

        Uri.Builder builder = Uri.parse("market://details")
                .buildUpon()
                .appendQueryParameter("id", appid);

        if (!TextUtils.isEmpty(pcampaignid)) {
            // The campaign id is decoded first because appendQueryParameter encodes it again, so
            // "a%20b" becomes "a b" and is sent encoded once instead of double-encoded.
            builder.appendQueryParameter("pcampaignid", Uri.decode(pcampaignid));
        }
        intent.setData(builder.build());

        // Pins the intent to the Play Store app; if it is not installed the catch below opens the
        // store's web page for the same id.
        intent.setPackage("com.android.vending");
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            // This handler sends no reply through the callback on either path.
            base.mContext.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            base.mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + appid)));
        }
    }

    public static void isInstallApp(WebViewBase base, JSONObject data, WebJsResponseCallback callback) {
        String appid = data != null && data.has("appid") ? data.optString("appid") : "";

        PackageManager pManager = base.mContext.getPackageManager();
        // Scans every installed package for an exact name match; the reply is state 1 on the first
        // match and 0 otherwise.
        List<PackageInfo> appList = pManager.getInstalledPackages(0);

        int hasInstallApp = 0;
        if (appList != null) {
            for (int i = 0; i < appList.size(); i++) {
                PackageInfo pinfo = appList.get(i);
                if (pinfo.packageName.equals(appid)) {
                    hasInstallApp = 1;
                    break;
                }
            }
        }

        JSONObject returnData = new JSONObject();
        try {
            returnData.putOpt("state", hasInstallApp);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        callback.apply(returnData);
    }

    public static void openApp(WebViewBase base, JSONObject data, WebJsResponseCallback callback) {
        if (SysInfoUtils.isInDebug(base.mContext))
            Log.d(TAG, "========openApp======");

        String appid = data != null && data.has("appid") ? data.optString("appid") : "";

        // getLaunchIntentForPackage yields null when the package has no launchable activity, and
        // that null decides both the launch and the reply state.
        Intent intent = base.mContext.getPackageManager().getLaunchIntentForPackage(appid);
        if (intent != null) {
            base.mContext.startActivity(intent);
        }

        JSONObject returnData = new JSONObject();
        try {
            returnData.putOpt("state", intent != null ? 1 : 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        callback.apply(returnData);
    }


    public static void setClipboardData(final WebViewBase view, JSONObject data, final WebJsResponseCallback callback) {
        // The text is read before the thread starts so the worker only sees the final string.
        final String text = data != null && data.has("data") ? data.optString("data") : "";
        new Thread() {
            @Override
            public void run() {
                // The worker thread gets its own Looper before using the clipboard service and
                // replying from this thread.
                Looper.prepare();
                ClipboardManager clipboard = (ClipboardManager) view.mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("Label", text);
                clipboard.setPrimaryClip(clipData);

                JSONObject returnData = new JSONObject();
                try {
                    returnData.putOpt("state", 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                callback.apply(returnData);
                // Quitting before loop makes loop return once already-queued messages are handled,
                // so the thread can end instead of blocking.
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }.start();

    }

    public static void getClipboardData(final WebViewBase view, JSONObject data, final WebJsResponseCallback callback) {
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();

                ClipboardManager clipboard = (ClipboardManager) view.mContext.getSystemService(Context.CLIPBOARD_SERVICE);

                String content = "";
                // Only the first item's text is read; an empty clipboard or a non-text item gives
                // "", and state is 1 in every case.
                if (clipboard.hasPrimaryClip()) {
                    ClipData clip = clipboard.getPrimaryClip();
                    ClipData.Item item = clip.getItemAt(0);
                    CharSequence text = item.getText();
                    if (text != null) {
                        content = text.toString();
                    }
                }

                JSONObject returnData = new JSONObject();
                try {
                    returnData.putOpt("state", 1);
                    returnData.putOpt("data", content);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                callback.apply(returnData);
                // Same order as in setClipboardData: quit first so loop returns and the worker
                // thread ends.
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }.start();
    }

    public static void sendEmail(WebViewBase base, JSONObject data, WebJsResponseCallback callback) {
        String emailTo = data != null && data.has("mailto") ? data.optString("mailto") : "";
        String subject = data != null && data.has("subject") ? data.optString("subject") : "";
        String content = data != null && data.has("text") ? data.optString("text") : "";

        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type asks for apps that send mail; the single mailto value becomes
        // the only recipient.
        intent.setType("message/rfc822");

        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTo});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        JSONObject returnData = new JSONObject();

        // State 1 means an app was launched to compose the mail, not that the mail was actually
        // sent; any start failure gives 0.
        boolean sent = true;
        try {
            base.mContext.startActivity(intent);
        } catch (Exception ignore) {
            sent = false;
        }

        try {
            returnData.putOpt("state", sent ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        callback.apply(returnData);
    }

}
