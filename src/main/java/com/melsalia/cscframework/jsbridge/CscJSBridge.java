/*
 * Native side of a JSON message bridge for the Egret runtime. The constructor collects the
 * dispatcher class's public static three-argument methods by name, registers "sendToNative" and
 * several diagnostic interfaces on the native player, and then creates the ad managers. Each
 * sendToNative message is parsed and passed to call, which finds the method by handlerName, checks
 * it against the allowed names and invokes it with the activity, data and callback, sending
 * failures to the dispatcher's callError. Replies to JavaScript leave through queueMessage on
 * "sendToJS". The class also keeps one-slot JS callbacks for show/hide, video, click and
 * activity-result events, which other components fire.
 */
package com.melsalia.cscframework.jsbridge;

import android.text.TextUtils;

import com.melsalia.cscframework.BaseActivity;
import com.melsalia.cscframework.ads.AdmobManager;
import com.melsalia.cscframework.ads.FBAdsManager;
import com.melsalia.cscframework.ads.IronsManager;
import com.melsalia.cscframework.ads.LovinManager;
import com.melsalia.cscframework.ads.MintsManager;
import com.melsalia.cscframework.ads.UPAdsManager;
import com.melsalia.cscframework.ads.UnityManager;
import com.melsalia.cscframework.utils.LogUtil;
import com.melsalia.cscframework.utils.SysInfoUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class CscJSBridge {
    private final String TAG = "CscJSBridge";
    private BaseActivity mActivity;
    /**
     * Keyed by the bare method name, so of several overloads only the last one put survives, and
     * getDeclaredMethods returns methods in no set order.
     */
    private HashMap<String, Method> mMethodsMap;
    public static final String appError = "error";
    public static final String appState = "state";
    private String appHost = "";
    /**
     * Unlocks appJsApis in call; while it is false, only pubApis names can run.
     */
    private boolean appAuthed = false;
    private HashSet<String> appJsApis = new HashSet<String>();
    /**
     * Handler names any page may call without authorization.
     */
    private HashSet<String> pubApis = new HashSet<String>();
    /**
     * Each slot holds one callback; setting it again replaces the previous one.
     */
    JsResponseCallback onShowcallback;
    JsResponseCallback onHidewcallback;
    JsResponseCallback onShowVideowcallback;
    JsResponseCallback onFailedToShowcallback;
    JsResponseCallback onClickVideoAdCallback;
    JsResponseCallback onActivityResultCallback;
    /**
     * Checked only by queueMessage, and only to log a warning.
     */
    private boolean isInit = false;
    private AdmobManager admobManager;
    private FBAdsManager fbAdsManager;
    private UPAdsManager upadsManager;
    private IronsManager ironsManager;
    private MintsManager mintsManager;
    private LovinManager lovinManager;
    private UnityManager unityManager;

    public CscJSBridge(BaseActivity activity, Class<?> dispatcherClass) {
        mActivity = activity;
        try {
            mMethodsMap = new HashMap<String, Method>();
            // The map is created before this call, so a reflection failure leaves it empty or
            // partly filled but never null.
            Method[] methods = dispatcherClass.getDeclaredMethods();
            for (Method method : methods) {
                int mod = method.getModifiers();
                // only public static methods taking (activity, data, callback); alert(activity, msg) is a helper
                if (mod == (Modifier.PUBLIC | Modifier.STATIC) && method.getParameterTypes().length == 3) {
                    // The key is the plain method name, so a message's handlerName must match the
                    // Java name exactly.
                    String sign = genJavaMethodSign(method);
                    if (sign != null) {
                        mMethodsMap.put(sign, method);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "init js error:" + e.getMessage());
        }

        // 公共接口
        pubApis.add("appJsApis");
        pubApis.add("checkJsApi");
        pubApis.add("verifyJSAPI");
        pubApis.add("getAppInfo");
        pubApis.add("openWebPage");
        pubApis.add("getUserInfo");
        pubApis.add("alert");
        pubApis.add("appJump");
        pubApis.add("goBack");

        pubApis.add("onShow");
        pubApis.add("onHide");
        pubApis.add("offShow");
        pubApis.add("offHide");
        pubApis.add("vibrateLong");
        pubApis.add("vibrateShort");
        pubApis.add("setCallbackResult");
        pubApis.add("getNetworkType");
        pubApis.add("postMessage");

        //广告相关
        pubApis.add("hasAd");
        pubApis.add("perLoadRewardedVideoAd");
        pubApis.add("showRewardedVideoAd");
        pubApis.add("onShowRewardedVideoAd");
        pubApis.add("onFailedToShowRewardedAd");
        pubApis.add("onClickRewardedVideoAd");
        //汇报相关
        pubApis.add("eventReport");
        pubApis.add("initBridge");
        pubApis.add("getAdSource");
        pubApis.add("request");
        pubApis.add("share");
        pubApis.add("isInstallApp");
        pubApis.add("gotoGooglePlay");
        pubApis.add("openApp");
        pubApis.add("setClipboardData");
        pubApis.add("getClipboardData");
        pubApis.add("sendEmail");

        // Text that is not JSON is only logged and never reaches call.
        mActivity.getNativeAndroid().setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                try {
                    JSONObject data = new JSONObject(message);
                    call(mActivity, data);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        });

        mActivity.getNativeAndroid().setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                LogUtil.e(TAG, "[onJSError]: " + message);
            }
        });

        mActivity.getNativeAndroid().setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Parsing only validates the message: if it has no "error" string, the method
                // returns before the main log line.
                try {
                    JSONObject obj = new JSONObject(message);
                    String error = obj.getString("error");
                } catch (JSONException e) {
                    LogUtil.e(TAG, "onError message failed to analyze");
                    return;
                }
                LogUtil.e(TAG, "[onError]: " + message);
            }
        });

        mActivity.getNativeAndroid().setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                try {
                    JSONObject obj = new JSONObject(message);
                    String state = obj.getString("state");
                } catch (JSONException e) {
                    LogUtil.e(TAG, " onState message failed to analyze");
                }
                // Unlike @onError, this one is logged even when parsing fails, but only in debug
                // builds.
                String logMessage = "[onState]: " + message;
                //限定为debug模式下打印日志
                if (SysInfoUtils.isInDebug(mActivity)) {
                    LogUtil.i(TAG, logMessage);
                }
                if ("{\"state\":\"running\"}".equals(message)) {

                }
            }
        });

        mActivity.getNativeAndroid().setExternalInterface("@egretGameStarted", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                LogUtil.i(TAG, "[egretGameStarted]: " + message);
            }
        });

        // The ad managers are created last, after all interfaces are registered.
        initAdManager();
    }

    public boolean isInit() {
        return isInit;
    }

    public void setInit(boolean init) {
        isInit = init;
    }

    /**
     * 初始化各类广告
     */
    public void initAdManager() {
        admobManager = new AdmobManager(mActivity);
        fbAdsManager = new FBAdsManager(mActivity);
        upadsManager = new UPAdsManager(mActivity);
        ironsManager = new IronsManager(mActivity);
        mintsManager = new MintsManager(mActivity);
        lovinManager = new LovinManager(mActivity);
        unityManager = new UnityManager(mActivity);
    }

    private String genJavaMethodSign(Method method) {
        String sign = method.getName();
        return sign;
    }

    /**
     * Runs one JS request: builds the arguments, resolves the method, checks access, then invokes
     * it.
     */
    public void call(BaseActivity activity, JSONObject message) {
        if (message != null) {
            Object[] parm = new Object[3];
            String handlerName = "";
            Method method = null;
            try {
                JsResponseCallback callback = null;
                // A message with responseId gets no callback, even if it also carries a
                // callbackId.
                if (message.has("responseId")) {
                    String responseId = message.getString("responseId");
                } else if (message.has("callbackId")) {
                    String callbackId = message.getString("callbackId");
                    // An empty callbackId leaves the callback null, so dispatcher methods must
                    // accept a null third argument.
                    if (!TextUtils.isEmpty(callbackId)) {
                        callback = new JsResponseCallback(this, callbackId);
                    }
                }
                // A missing handlerName throws, which leaves the method null and the parm entries
                // unset, so the not-found path below runs with null arguments.
                handlerName = message.getString("handlerName");
                // A missing or non-object data field becomes an empty object.
                Object handlerData = message.optJSONObject("data");
                if (handlerData == null) {
                    handlerData = new JSONObject();
                }
                method = mMethodsMap.get(handlerName);
                parm[0] = activity;
                parm[1] = handlerData;
                parm[2] = callback;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Object data = null;
            // An unknown name calls callError with {"msg":"failed_function not exist"}, keeping
            // parm[2] so the error reaches the JS callback; any exception here is swallowed.
            if (method == null) {
                try {
                    JSONObject failedObj = new JSONObject();
                    failedObj.put("msg", "failed_function not exist");
                    method = mMethodsMap.get("callError");
                    parm[1] = failedObj;
                    method.invoke(null, parm);
                } catch (Exception e) {
                }
                return;
            }

            // Allowed if the name is in pubApis, or if the app is authorized and the name is in
            // appJsApis; for example, a private name with appAuthed false gets "failed_access
            // denied".
            if (!(pubApis.contains(handlerName) || (appAuthed && appJsApis.contains(handlerName)))) {
                try {
                    JSONObject failedObj = new JSONObject();
                    if (!appAuthed) {
                        failedObj.put("msg", "failed_access denied");
                    } else if (!appJsApis.contains(handlerName)) {
                        failedObj.put("msg", "failed_no permission to execute method:" + handlerName);
                    }
                    parm[1] = failedObj;
                    method = mMethodsMap.get("callError");
                    method.invoke(null, parm);
                } catch (Exception e) {
                }
                return;
            }

            try {
                // A null receiver works because every mapped method is static.
                data = method.invoke(null, parm);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                // The handler itself threw; callError receives, for example,
                // "failed_java.lang.NullPointerException", while the two exceptions above are only
                // printed.
                e.printStackTrace();
                try {
                    JSONObject failedObj = new JSONObject();
                    failedObj.put("msg", "failed_" + e.getCause());
                    parm[1] = failedObj;
                    mMethodsMap.get("callError").invoke(null, parm);
                } catch (Exception e2) {
                }
            }
            // The return value is only logged; handlers answer through the callback.
            if (data != null) {
                LogUtil.d(TAG, "callback:data=" + data.toString());
            }
        }
    }

    public void queueMessage(JSONObject data) {
        // Without init this only warns, and the message is still sent.
        if (!isInit) {
            LogUtil.w(TAG, "Js bridge is not init");
        }
        mActivity.getNativeAndroid().callExternalInterface("sendToJS", data.toString());
    }


    /**
     * A one-shot delivery: the callback is cleared after a single use.
     */
    public void onActivityResult(JSONObject message) {
        if (onActivityResultCallback != null) {
            JSONObject data = new JSONObject();
            if (message == null) {
                data = new JSONObject();
            } else if(!message.has("data")){
                data = new JSONObject();
            }else {
                data = message.optJSONObject("data");
            }
            onActivityResultCallback.apply(data);
            setOnActivityResultCallback(null);
        }
    }

    /**
     * Replaces any earlier registration; clearOnShowCallback empties the slot.
     */
    public void setOnShowCallback(JsResponseCallback callback) {
        onShowcallback = callback;
        LogUtil.i(TAG, "setOnShowCallback()" + callback.getCallbackId());
    }

    public void setOnHideCallback(JsResponseCallback callback) {
        onHidewcallback = callback;
        LogUtil.i(TAG, "setOnHideCallback()" + callback.getCallbackId());
    }

    public void clearOnShowCallback() {
        onShowcallback = null;
        LogUtil.i(TAG, "clearOnShowCallback()");
    }

    public void clearOnHideCallback() {
        onHidewcallback = null;
        LogUtil.i(TAG, "clearOnHideCallback()");
    }

    public void setOnShowVideowcallback(JsResponseCallback callback) {
        onShowVideowcallback = callback;
        LogUtil.i(TAG, "setOnShowVideowcallback()" + callback.getCallbackId());
    }

    /**
     * Fired by the ad managers, for example by UnityManager when playback starts; does nothing if
     * JavaScript has not registered.
     */
    public void onShowVideowcallback(JSONObject message) {
        if (onShowVideowcallback != null) {
            LogUtil.i(TAG, "onShowVideowcallback()" + onShowVideowcallback.getCallbackId());
            onShowVideowcallback.apply(message);
        }
    }

    public void setOnFailedToShowcallback(JsResponseCallback callback) {
        onFailedToShowcallback = callback;
        LogUtil.i(TAG, "setOnFailedToShowcallback()" + callback.getCallbackId());
    }

    public void onFailedToShowcallback(JSONObject message) {
        if (onFailedToShowcallback != null) {
            onFailedToShowcallback.apply(message);
        }
    }

    public void setOnClickVideoAdCallback(JsResponseCallback callback) {
        onClickVideoAdCallback = callback;
        LogUtil.i(TAG, "setOnClickVideoAdCallback()" + callback.getCallbackId());
    }

    public void onClickVideoAdCallback(JSONObject message) {
        if (onClickVideoAdCallback != null) {
            onClickVideoAdCallback.apply(message);
        }
    }

    /**
     * Accepts null, which onActivityResult uses to clear the slot after delivery.
     */
    public void setOnActivityResultCallback(JsResponseCallback callback) {
        if (callback != null) {
            LogUtil.i(TAG, "setOnActivityResultCallback:" + callback.toString());
        }
        onActivityResultCallback = callback;
    }

    /**
     * Uses JsResponseCallback's apply taking a String; the callback is kept, so it fires on every
     * resume.
     */
    public void onViewResume() {
        if (onShowcallback != null) {
            onShowcallback.apply("confirm ");
        }
    }

    public void onViewStop() {
        if (onHidewcallback != null) {
            onHidewcallback.apply("confirm ");
        }
    }

    /**
     * The managers are created in initAdManager, which the constructor calls, so these getters
     * return non-null values once construction completes.
     */
    public AdmobManager getAdmobManager() {
        return admobManager;
    }

    public UPAdsManager getUPAdsManager() {
        return upadsManager;
    }

    public IronsManager getIronsManager(){
        return ironsManager;
    }

    public FBAdsManager getFBAdsManager(){
        return fbAdsManager;
    }

    public MintsManager getMintsManager(){
        return mintsManager;
    }

    public LovinManager getLovinManager(){
        return lovinManager;
    }

    public UnityManager getUnityManager() {return unityManager; }
}
