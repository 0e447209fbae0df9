/*
 * Hosts web content with JavaScript, DOM storage, databases and app cache enabled, and wires a
 * WebViewJSBridge over the static handlers of WebViewJsCallHandlers plus its page and chrome
 * clients. init must attach a host before loadUrlIntoView, which uses the host's activity and
 * thread pool. Each load starts a 20-second watchdog; if the timeout counter is unchanged when the
 * wait ends, the watchdog stops loading and reports a connection error.
 */
package com.melsalia.cscframework.jsbridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewBase extends WebView {

	Activity mContext;
	public final static String APP_CACAHE_DIRNAME = "/webcache";
	private final String TAG = "PinkWebView";
	WebViewInterface pinkweb;
	public WebViewJSBridge bridge;
	BridgeWebViewClient viewClient;
	BridgeChromeClient chromeClient;

	public WebViewBase(Activity context) {
		super(context);
		mContext = context;

		final WebSettings settings = getSettings();
		this.addWebJavascriptInterface();
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// On API 21 and later, pages served over HTTPS may not load HTTP subresources.
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

		}

		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);

		// 支持js存储
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		// 支持应用缓存
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setAppCacheEnabled(true);
		// The app cache lives under the app's cache directory plus /webcache, the same path
		// clearWebViewCache deletes.
		settings.setAppCachePath(getContext().getCacheDir().getAbsolutePath() + APP_CACAHE_DIRNAME);

		settings.setAllowFileAccess(true);
		settings.setNeedInitialFocus(true);

		// 支持自动加载图片
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			settings.setLoadsImagesAutomatically(true);
		}else{
			settings.setLoadsImagesAutomatically(false);
		}
		settings.setNeedInitialFocus(true);
		settings.setDefaultTextEncodingName("UTF-8");

		setBridge(new WebViewJSBridge(this, WebViewJsCallHandlers.class));
	}
	public void setBridge(WebViewJSBridge bridge) {
		this.bridge = bridge;
		viewClient = new BridgeWebViewClient(this, mContext);
		chromeClient = new BridgeChromeClient(this, mContext);
		setWebChromeClient(chromeClient);
		setWebViewClient(viewClient);
	}
	public Activity getActivity() {
		return mContext;
	}
	
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	private void addWebJavascriptInterface() {
		final WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
	}

	public void init(WebViewInterface webview) {
		this.pinkweb = webview;
	}

	public void setAppVersion(String appName, String appVersion) {
		if ("".equals(appName) || "".equals(appVersion))
			return;
		String androidUserAgent = getSettings().getUserAgentString();
		// Appends the app token to the stock agent; for example, name Shop and version 1.2 add ";
		// Shop/1.2". Only empty strings are rejected, so a null value passes the check and is
		// appended as the text null.
		getSettings().setUserAgentString(androidUserAgent + "; "+ appName + "/" + appVersion);
	}
	
	int loadUrlTimeout = 0;

	public void loadUrlIntoView(final String url) {
		// Snapshot of the counter; the watchdog fires the error only if the counter still holds
		// this value when its wait ends.
		final int currentLoadUrlTimeout = loadUrlTimeout;
		final WebViewBase me = this;
		final Runnable loadError = new Runnable() {
			public void run() {
				me.stopLoading();
				Log.e(TAG, "CordovaWebView: TIMEOUT ERROR!");
				if (viewClient != null) {
					viewClient.onReceivedError(me, WebViewClient.ERROR_CONNECT, "The connection to the server was unsuccessful.", url);
				}
			}
		};

		final Runnable timeoutCheck = new Runnable() {
			@Override
			public void run() {
				synchronized (this) {
					try {
						// 2000 * 10 ms is a 20-second wait on the runnable's own monitor, run on
						// the host's thread pool so the UI thread is not held.
						wait(2000 * 10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (me.loadUrlTimeout==currentLoadUrlTimeout) {
					me.pinkweb.getActivity().runOnUiThread(loadError);
				}
			}
		};
		// Both the watchdog start and the load run on the UI thread, as WebView calls must.
		pinkweb.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pinkweb.getThreadPool().execute(timeoutCheck);
				me.loadUrlNow(url);
			}
		});

	}

	void loadUrlNow(String url) {
		// Any other scheme is silently ignored, with no error and no client callback.
		if (url.startsWith("file://") || url.startsWith("javascript:")	|| url.startsWith("http://") || url.startsWith("https://")) {
			super.loadUrl(url);
		}
	}

	public void postMessage(String service, Object payload) {
		WebViewInterface handler = pinkweb;
		if (handler != null)
			handler.onMessage(service, payload);
	}

	public void onPause() {
		super.onPause();
		// pauseTimers is process-wide, so it also pauses JavaScript timers of every other WebView
		// in the app until resumeTimers.
		pauseTimers();
	}
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume()");
		resumeTimers();
	}

	public void onStop() {
		Log.i(TAG, "onStop()");
	}

	public void hideLoadingView() {
	}
}
