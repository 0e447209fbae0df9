/*
 * A singleton that asks the update endpoint whether a newer version exists and, if so, opens
 * UpdateAppActivity. update() creates the instance when needed and starts an asynchronous GET that
 * carries the app details in an appinfo header. The success callback copies the server's fields
 * into the shared updateInfo and then calls runUpdate. updateTitle, updateInfos and runUpdate
 * reach the instance through mInstance without creating it, so getInstance or update must have run
 * first. A failed request leaves updateInfo unchanged and launches nothing.
 */
package com.melsalia.cscframework.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melsalia.cscframework.AppConfig;
import com.melsalia.cscframework.UpdateAppActivity;
import com.melsalia.cscframework.model.UpdateInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAppUtils {
    public static final String TAG = "UpdateAppUtils";

    private AsyncHttpClient client;

    /**
     * The success callback writes into whatever object this field holds when the response arrives,
     * including one set through updateInfos.
     */
    public UpdateInfo updateInfo = new UpdateInfo();

    // 版本信息获取地址
    private String updateUrl;

    private static UpdateAppUtils mInstance = null;

    /**
     * These defaults stay in effect for any field that the server response leaves out or sends
     * empty.
     */
    UpdateAppUtils() {
        updateInfo.update = 0;
        updateInfo.updateContent = "";
        updateInfo.updateTitle = "Need update ";
        updateInfo.cancelBtnText = "Cancel";
        updateInfo.confirmBtnText = "Update";
        updateInfo.apkUrl = "";
        updateInfo.referrer = "utm_source%3Dapp%26utm_medium%3Dupdate%26utm_term%3Dapp_update%26anid%3Dapp";
        updateUrl = AppConfig.APP_UPDATE_CHECK_URL;
    }

    public static UpdateAppUtils getInstance() {
        if (mInstance == null) {
            mInstance = new UpdateAppUtils();
        }
        return mInstance;
    }

    public static void updateTitle(String title) {
        // Throws NullPointerException if no instance exists yet.
        mInstance.updateInfo.updateTitle = title;
    }

    public static void updateInfos(UpdateInfo updateInfo) {
        mInstance.updateInfo = updateInfo;
    }

    public static void update(final Context context, JSONObject appInfo) {
        if (mInstance == null) {
            getInstance();
        }
        mInstance.checkUpdate(context,appInfo);
    }

    public static void runUpdate(final Context context) {
        // Any positive value launches the update screen; 0 or a negative value from the server
        // only logs.
        if (mInstance.updateInfo.update > 0) {
            UpdateAppActivity.launch(context);
        } else {
            Log.i(TAG, "No need update version.");
        }
    }

    /**
     * 更新版本判断
     */
    private void checkUpdate(final Context context,JSONObject appInfo) {
        // A new client is built for each check, so the headers added below apply only to this
        // request.
        client = new AsyncHttpClient();
        client.addHeader("User-Agent", "csc_games/1.0");
        client.addHeader("content-type", "application/json");
        if (appInfo != null) {
            client.addHeader("appinfo", parseHeader(appInfo));
        }
        client.get(updateUrl, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                int update = 0;
                if (response != null && response.has("update")) {
                    // optInt gives 0 for a non-numeric value, which means no update.
                    update = response.optInt("update");
                }

                if (response != null && response.has("referrer")) {
                    String updateReferrer = response.optString("referrer");
                    if (!TextUtils.isEmpty(updateReferrer)) {
                        updateInfo.referrer = updateReferrer;
                    }
                }
                if (response != null && response.has("apk_url")) {
                    String apk_url = response.optString("apk_url");
                    if (!TextUtils.isEmpty(apk_url)) {
                        updateInfo.apkUrl = apk_url;
                    }
                }
                updateInfo.update = update;
                // A value of 2 also marks the update as forced. force is never set back to false
                // here, so it stays true if a later check returns 1.
                if (update == 2) {
                    // force update
                    updateInfo.force = true;
                }
                if (response != null && response.has("update_msg")) {
                    // getString throws when a key is missing, which skips the remaining fields.
                    // Fields assigned before the throw keep their new values.
                    try {
                        JSONObject update_msg = response.getJSONObject("update_msg");
                        String title = update_msg.getString("title");
                        if (!TextUtils.isEmpty(title)) {
                            updateInfo.updateTitle = title;
                        }
                        String content = update_msg.getString("content");
                        if (!TextUtils.isEmpty(content)) {
                            updateInfo.updateContent = content;
                        }
                        String confirm_btn = update_msg.getString("confirm_btn");
                        if (!TextUtils.isEmpty(confirm_btn)) {
                            updateInfo.confirmBtnText = confirm_btn;
                        }
                    } catch (Exception ex) {
                    }

                }
                // runUpdate runs after every successful response, even one without update, in
                // which case it only logs.
                runUpdate(context);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }


    /**
     * For example, {"a":1,"b":"x"} becomes "a=1&b=x&" in the iterator's key order, with values not
     * escaped and a trailing ampersand.
     */
    private String parseHeader(JSONObject appInfo) {
        StringBuilder params = new StringBuilder();
        Iterator<String> iterator = appInfo.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                Object value = appInfo.get(key);
                params.append(key);
                params.append("=");
                params.append(value);
                params.append("&");
            } catch (JSONException ignored) {
            }
        }
        return params.toString();
    }
}
