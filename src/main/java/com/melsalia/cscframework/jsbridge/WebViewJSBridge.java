/*
 * Routes JavaScript calls from the page to Java handlers and sends messages back. Construction
 * indexes the handler class's public static three-argument methods by name; promptOnJsPrompt
 * decodes batches of calls from prompt strings. call allows a name if it is in the public list, or
 * if verifyJSAPI has succeeded and the name is in the page's declared list; failures are reported
 * through the handler named callError. resetJSAPI revokes grants on a host change, and stored
 * callbacks answer the page on resume, stop, activity results and video events.
 */
package com.melsalia.cscframework.jsbridge;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import com.melsalia.cscframework.utils.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewJSBridge {
	private final String TAG = "WebViewJSBridge";

	private static final String CALLBACK_JS_FORMAT = "javascript:WebJSBridge._handleMessageFromPink(%s);";

	/**
	 * 页面之间传递参数，用于onActivityResult
	 */
	public static final String RESULT_CODE_JSDATA_INTENT = "result";
	public static final int RESULT_CODE_JSDATA = 100;

	private WebViewBase mWebView;
	private HashMap<String, Method> mMethodsMap;

	public WebViewJSBridge(WebViewBase webView, Class<?> methodsHandlerClass) {

		mWebView = webView;
		// 收集 public static 方法作为 api
		try {
			mMethodsMap = new HashMap<String, Method>();

			Method[] ms = methodsHandlerClass.getDeclaredMethods();
			for (Method m : ms) {
				// Modifiers must equal exactly public|static, so a method with any extra flag such
				// as final or synchronized is skipped; handlers take (view, params, callback), and
				// methods sharing a name overwrite each other in the map.
				if (m.getModifiers() == (Modifier.PUBLIC | Modifier.STATIC) && m.getParameterTypes().length == 3) {
					String sign = genJavaMethodSign(m);
					if (sign != null)
						mMethodsMap.put(sign, m);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "init js error:" + e.getMessage());
		}

		// Names callable without verifyJSAPI; any other name needs a successful verification
		// first.
		pubApis.add("appJsApis");
		pubApis.add("checkJsApi");
		pubApis.add("verifyJSAPI");
		pubApis.add("getAppInfo");
		pubApis.add("openWindow");
		pubApis.add("getUserInfo");
		pubApis.add("alert");
		pubApis.add("appJump");
		pubApis.add("openWebPage");
		pubApis.add("closePage");
		pubApis.add("goBack");
		pubApis.add("goForward");
		pubApis.add("reload");

		pubApis.add("onShow");
		pubApis.add("onHide");
		pubApis.add("offShow");
		pubApis.add("offHide");
		pubApis.add("vibrateLong");
		pubApis.add("vibrateShort");

		pubApis.add("setCallbackResult");

		pubApis.add("getNetworkType");
		pubApis.add("postMessage");
		
		pubApis.add("hasAd");
		pubApis.add("perLoadRewardedVideoAd");
		pubApis.add("showRewardedVideoAd");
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



	}

	private String genJavaMethodSign(Method m) {
		return m.getName();
	}

	public String promptOnJsPrompt(String view, String url, String message) {
		if (message != null && message.length() > 4) {
			// csc://private/setresult/apis&base64
			boolean rc = message.startsWith("csc://private/setresult/");
			if (rc) {
				String conStr = message.replace("csc://private/setresult/", "");
				String[] parts = conStr.split("&");
				if (parts.length == 2) {
					String method = parts[0];
					String data64 = parts[1];
					try {
						// A decoding or JSON error stops the batch at that point: entries before
						// it have already run, and later ones are skipped.
						byte[] dataDeBase64 = Base64.decode(data64, Base64.DEFAULT);
						String callback = new String(dataDeBase64);
						JSONArray callbacks = new JSONArray(callback);
						if (callbacks.length() > 0) {
							for (int i = 0; i < callbacks.length(); i++) {
								JSONObject callbackInfo = (JSONObject) callbacks.get(i);
								call(mWebView, callbackInfo);
							}
						}
					} catch (Exception e) {
						Log.e(TAG, e.toString());
					}
				}
			} else {
				rc = message.startsWith("csc://dispatch_message/");
				if (rc) {
					// A dispatch message carries no payload; it only asks the page to hand over
					// its queued calls.
					this.flushMessageQueue();
				}
			}
		}
		return "";
	}

	// 返回数据给JS
	WebJsResponseCallback onActivityResultCallback;
	
	
	public void call(final WebView view, JSONObject jsonObject) {
		String methodName = "";
		JSONObject methodParams = null;
		WebJsResponseCallback wc = null;
		String responseID = "";
		Method method = null;
		if (jsonObject != null) {
			// Stays all-null if handlerName is missing, so the not-found branch then calls
			// callError with no view or callback.
			Object[] args = new Object[3];
			try {
				// 回调用
				boolean ok = jsonObject.has("responseId");
				if (ok) {
					responseID = jsonObject.getString("responseId");
					if (!TextUtils.isEmpty(responseID)) {
						
					}
				} else if (jsonObject.has("callbackId")) {
					String callbackId = jsonObject.getString("callbackId");
					if (!TextUtils.isEmpty(callbackId)) {
						wc = new WebJsResponseCallback(this, callbackId);
					}
				}

				methodName = jsonObject.getString("handlerName");
				methodParams = jsonObject.optJSONObject("data");
				// Missing or non-object data becomes an empty object, so handlers never see null
				// params.
				if (methodParams == null) {
					methodParams = new JSONObject();
				}

				method = mMethodsMap.get(methodName);
				args = new Object[] { view, methodParams, wc };

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			JSONObject onFailObj = new JSONObject();
			// 执行方法是否存在
			if (null == method) {
				try {
					onFailObj.put("msg", "failed_function not exist");
					// callError must be one of the collected handlers; if it is absent the lookup
					// returns null, the resulting exception is swallowed, and the page hears
					// nothing.
					Method cError = mMethodsMap.get("callError");
					args[1]=onFailObj;
					cError.invoke(null, args);
				} catch (Exception e) {
				}
				
				return;
			}

			// 方法访问权限
			boolean haveMethodPem = false;
			// A name in pubApis always passes; otherwise it passes only when verification
			// succeeded and the name is in the verified list.
			if (pubApis.contains(methodName)) {
				haveMethodPem = true;
			} else if (appAuthed) {
				if (appJsApis.contains(methodName)) {
					haveMethodPem = true;
				}
			}
			if (!haveMethodPem) {
				try {
					// When authorized, reaching here means the name is missing from the verified
					// list, so the second message is always chosen.
					if (!appAuthed) {
						onFailObj.put("msg", "failed_access denied");
					} else if (!appJsApis.contains(methodName)) {
						onFailObj.put("msg", "failed_no permission to execute method:" + methodName);
					}
					args[1] = onFailObj;
					Method cError = mMethodsMap.get("callError");
					cError.invoke(null, args);
				} catch (Exception e) {
				}
				return;
			}

			Object data = null;
			try {
				data = method.invoke(null, args);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				// Only exceptions thrown inside the handler reach the page, with the cause's text
				// after failed_; reflection errors are only logged.
				e.printStackTrace();
				try {
					onFailObj.put("msg", "failed_" + e.getCause());
					args[1] = onFailObj;
					mMethodsMap.get("callError").invoke(null, args);
				} catch (Exception e2) {
				}
			}

			// The handler's return value is only logged; replies reach the page through the
			// callback argument.
			if (data != null) {
				Log.d(TAG, "callback:data=" + data.toString());
			}

		}
	}

	public void queueMessage(JSONObject message) {
		// While a startup queue exists, messages are held in order; otherwise they go straight to
		// the page.
		if (startupMessageQueue != null) {
			startupMessageQueue.add(message);
		} else {
			dispatchMessage(message);
		}
	}

	public void dispatchMessage(JSONObject javaMsg) {
		// Example: the object {"a":1} becomes
		// javascript:WebJSBridge._handleMessageFromPink({"a":1}); and is loaded into the view.
		String script = String.format(CALLBACK_JS_FORMAT, javaMsg.toString());
		mWebView.loadUrl(script);
	}

	public void flushMessageQueue() {

		WebView view = mWebView;
		// The try/catch keeps a page without WebJSBridge from throwing; it only logs to the
		// console.
		String script = "javascript:try{WebJSBridge._fetchQueue();}catch(e){console.log('exception _fetchQueue from native');}";
		view.loadUrl(script);

	}

	public void onActivityResult(JSONObject resultDatas) {
		if (onActivityResultCallback != null) {
			JSONObject json = new JSONObject();
			if (resultDatas != null) {
				if (resultDatas.has("data")) {
					// optJSONObject yields null when data is not an object, so the callback can
					// receive null as well as the empty default.
					json = resultDatas.optJSONObject("data");
				}
			}
			onActivityResultCallback.apply(json);
			setOnActivityResultCallback(null);
		}
	}


	// ---------------------------------------------------------------------
	private List<JSONObject> startupMessageQueue = null;

	// 已授权JS接口列表
	private String appId = "";
	private String appHost = "";
	private boolean appAuthed = false;
	private HashSet<String> appJsApis = new HashSet<String>();
	private HashSet<String> pubApis = new HashSet<String>();

	private boolean isInit = false;

	public void resetJSAPI(String oldUrl) {
		Log.d(TAG, "try resetJSAPI:" + oldUrl + ", current host:" + appHost);

		String testHost = "";
		try {
			URL reqURL = new URL(oldUrl);
			testHost = reqURL.getHost();
		} catch (Exception e) {
			testHost = "";
		}
		// Example: after authorizing on host A, a URL on host B, or one that fails to parse and so
		// has an empty host, clears the grants; the same host keeps them.
		if (!TextUtils.equals(testHost, appHost)) {
			appAuthed = false;
			appJsApis.clear();
		}
	}

	public boolean isInit() {
		return isInit;
	}

	public void setInit(boolean isInit) {
		this.isInit = isInit;
	}
	// JS API
	public JSONObject verifyJSAPI(JSONObject jsonObject) {
		JSONObject ret = new JSONObject();
		try {
			String appId = jsonObject.getString("appId");
			String timestamp = jsonObject.getString("timestamp");
			String signature = jsonObject.getString("signature");
			JSONArray jsApiList = jsonObject.getJSONArray("jsApiList");

			// The authorized host comes from the page's current URL, not from the request; an
			// unparsable URL fails before any state changes.
			String oldUrl = mWebView.getUrl();
			URL reqURL = new URL(oldUrl);
			String testHost = reqURL.getHost();

			ret.put("result", "success");
			ret.put("mag", "");

			ret.put("host", testHost);
			ret.put("appId", appId);
			ret.put("timestamp", timestamp);
			ret.put("signature", signature);
			ret.put("jsApiList", jsApiList);

			this.appId = appId;
			this.appHost = testHost;

			// From here the page may call any name in appJsApis, which always gains getIMSI plus
			// each non-empty jsApiList entry; entries add to earlier grants rather than replacing
			// them.
			this.appAuthed = true;

			appJsApis.add("getIMSI");

			for (int i = 0; i < jsApiList.length(); i++) {
				String api = jsApiList.getString(i);
				if (!"".equals(api)) {
					appJsApis.add(api);
				}
			}
		} catch (Exception e) {
			try {
				ret.put("result", "fail");
				ret.put("mag", "failed_verify error");
			} catch (Exception e1) {
			}
		}
		return ret;
	}
	/**
	 * cb must be non-null, as its id is logged; use clearOnShowCallback to unregister.
	 */
	public void setOnShowCallback(WebJsResponseCallback cb) {
		onShowcallback = cb;
		Log.i(TAG, "setOnShowCallback()" + cb.getCallbackId());
	}

	public void setOnHideCallback(WebJsResponseCallback cb) {
		onHidewcallback = cb;
		Log.i(TAG, "setOnHideCallback()" + cb.getCallbackId());
	}

	public void clearOnShowCallback() {
		onShowcallback = null;
		Log.i(TAG, "clearOnShowCallback()");
	}

	public void clearOnHideCallback() {
		onHidewcallback = null;
		Log.i(TAG, "clearOnHideCallback()");
	}

	WebJsResponseCallback onShowcallback, onHidewcallback, onShowVideowcallback;
	
	
	public void setOnShowVideowcallback(WebJsResponseCallback cb) {
		onShowVideowcallback = cb;
		Log.i(TAG, "setOnShowVideowcallback()" + cb.getCallbackId());
	}

	public void onShowVideowcallback(JSONObject videoInfo) {
		if (onShowVideowcallback != null) {
			onShowVideowcallback.apply(videoInfo);
		}
	}
	
	
	public void setOnActivityResultCallback(WebJsResponseCallback cb) {
		if (cb != null) {
			LogUtil.i(TAG, "setOnActivityResultCallback:" + cb.toString());
		}
		onActivityResultCallback = cb;
	}

	public void onViewResume() {
		// 切回前台
		if (onShowcallback != null) {
			onShowcallback.apply("confirm ");
		}
	}

	public void onViewStop() {

		// 切入后台
		if (onHidewcallback != null) {
			onHidewcallback.apply("confirm ");
		}
	}
}
