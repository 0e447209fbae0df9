/*
 * Wraps the Umeng analytics SDK in three parts: setup with an app key and channel, page and
 * session tracking called from lifecycle points, and event reporting from a small JSON payload.
 * The activity-level methods also open and close the session with onResume and onPause. The
 * page-level methods only mark a page's start and end. When no tag is given, the page tag falls
 * back to the context's class name. A resume call and its pause call must resolve to the same tag
 * for the start and end to pair up.
 */
package com.melsalia.cscframework.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UmengUtils {

    private static final String TAG = "UmengUtils";

    public static void initUM(Context context, String appKey, String channel) {
        // A null or empty key skips all setup, including the debug and crash-catching options
        // below.
        if (!TextUtils.isEmpty(appKey)) {
            UMConfigure.init(context, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, "");
            //设置调试模式
            MobclickAgent.setDebugMode(DebugableUtil.isDebug());
            // 是否禁止自动页面统计
            MobclickAgent.openActivityDurationTrack(false);
            // 错误捕捉
            MobclickAgent.setCatchUncaughtExceptions(!DebugableUtil.isDebug());
            MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
        }
    }

    public static String AD_VIDEO_ASK = "AD_VIDEO_ASK";
    public static String AD_VIDEO_CLICK = "AD_VIDEO_CLICK";
    public static String AD_VIDEO_SHOW = "AD_VIDEO_SHOW";
    public static String AD_VIDEO_OVER = "AD_VIDEO_OVER";

    public static void umengOnActivityResume( Context context, String pageTag) {
        if (context == null)
            return;
        // A non-null tag is also counted as a click event of the same name on every resume.
        if(pageTag != null){//友盟统计button点击事件
            umengClick(context,pageTag);
        }
        String tag;
        if (pageTag == null) {
            tag = context.getClass().getName();
        } else {
            tag = pageTag;
        }
        // The page is started before the session resumes; the pause method mirrors this by ending
        // the page before pausing.
        MobclickAgent.onPageStart(tag);
        MobclickAgent.onResume(context);
    }

    public static void umengOnActivityPause( Context context, String pageTag) {
        if (context == null)
            return;
        String tag;
        if (pageTag == null) {
            tag = context.getClass().getName();
        } else {
            tag = pageTag;
        }
        MobclickAgent.onPageEnd(tag);
        MobclickAgent.onPause(context);
    }

    public static void umengOnPageResume( Context context, String pageTag) {
        if (context == null)
            return;
        String tag;
        if (pageTag == null) {
            tag = context.getClass().getName();
        } else {
            tag = pageTag;
        }
        MobclickAgent.onPageStart(tag);
    }


    public static void umengOnPagePause( Context context, String pageTag) {
        if (context == null)
            return;
        String tag;
        if (pageTag == null) {
            tag = context.getClass().getName();
        } else {
            tag = pageTag;
        }
        MobclickAgent.onPageEnd(tag);
    }


    public static void umengClick( Context context, String tag) {
        // The tag is sent as the event id, with no attributes.
        MobclickAgent.onEvent(context, tag);
    }

    /**
     * 打点事件统计上报
     *
     * @param payload {"t":"event", "e":"xxx", "attrs": [{ "k": "aa", "v": "bb"}]}
     */
    public static void report(Context context,JSONObject payload) {
        // t and e start empty, so a payload lacking either one fails the final check and nothing
        // is sent.
        String t = "";
        String e = "";
        Map<String, String> attrs = null;
        if (payload != null && payload.has("t")) {
            t = payload.optString("t");
        }
        if (payload != null && payload.has("e")) {
            e = payload.optString("e");
        }
        if (payload != null && payload.has("attrs")) {
            JSONArray jsonArray;
            String k;
            String v;
            try {
                jsonArray = payload.getJSONArray("attrs");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // optString gives an empty string for a missing k or v, and such pairs are
                        // dropped. A later duplicate k overwrites the earlier value.
                        k = jsonArray.getJSONObject(i).optString("k");
                        v = jsonArray.getJSONObject(i).optString("v");
                        if (k.isEmpty() || v.isEmpty()) {
                            continue;
                        }
                        // attrs stays null until at least one pair survives, and that null selects
                        // the onEvent overload that takes no attributes below.
                        if (attrs == null) {
                            attrs = new HashMap<>();
                        }
                        attrs.put(k, v);
                    }
                }
            } catch (Exception ex) {
                // A non-object entry makes getJSONObject throw and ends the loop. Pairs collected
                // before it are kept and still reported.
                ex.printStackTrace();
            }

        }

        // For example, {"t":"event","e":"x","attrs":[{"k":"a","v":""}]} sends event x with no
        // attributes, because the only pair has an empty v.
        if (t.equals("event") && !"".equals(e)) {
            if (SysInfoUtils.isInDebug(context)) {
                Log.d(TAG, "eventReport111:" + e);
            }
            if (attrs == null) {
                MobclickAgent.onEvent(context, e);
            } else {
                MobclickAgent.onEvent(context, e, attrs);
            }
        }
    }
}
