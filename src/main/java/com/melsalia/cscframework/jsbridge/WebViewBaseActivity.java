/*
 * Base Activity that shows a single WebViewBase and acts as its host: it supplies a cached thread
 * pool, forwards lifecycle events to the view and its bridge, and passes page results between
 * activities. Closing returns the current URL and any stored callback result as a JSON string
 * under result code 100, and a returning child's JSON is parsed and handed to the bridge.
 */
package com.melsalia.cscframework.jsbridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.melsalia.cscframework.utils.UmengUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewBaseActivity extends Activity implements WebViewInterface {
	private final String TAG = "WebViewBaseActivity";
	// 线程池
	private final ExecutorService threadPool = Executors.newCachedThreadPool();

	protected WebViewBase mWebView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mWebView = new WebViewBase(this);
		this.setContentView(mWebView);
		// Attaching the host here is required before any loadUrlIntoView call.
		mWebView.init(this);
	}

	public ExecutorService getThreadPool() {
		return threadPool;
	}

	
	public void clearWebViewCache() {

		try {
			this.deleteDatabase("webview.db");
			this.deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Same path WebViewBase uses for its app cache.
		File appCacheDir = new File(getCacheDir().getAbsolutePath() + WebViewBase.APP_CACAHE_DIRNAME);
		Log.e(TAG, "appCacheDir path=" + appCacheDir.getAbsolutePath());

		File webviewCacheDir = new File(getCacheDir().getAbsolutePath() + "/webviewCache");
		Log.e(TAG, "webviewCacheDir path=" + webviewCacheDir.getAbsolutePath());

		// 删除webview 缓存目录
		if (webviewCacheDir.exists()) {
			deleteFile(webviewCacheDir);
		}
		// 删除应用缓存目录
		if (appCacheDir.exists()) {
			deleteFile(appCacheDir);
		}
	}

	/**
	 * 递归删除 文件/文件夹
	 */
	public void deleteFile(File file) {
		// Depth-first: children are removed before their directory, since a non-empty directory
		// cannot be deleted.
		Log.i(TAG, "delete file path=" + file.getAbsolutePath());
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					this.deleteFile(files[i]);
				}
			}
			// For a plain file this second delete finds nothing left; for a directory it removes
			// the now-empty folder.
			file.delete();
		} else {
			Log.e(TAG, "delete file no exists " + file.getAbsolutePath());
		}
	}

	public void closePage(JSONObject result) {
		// A null or empty result keeps any previously stored callback result.
		if (result != null && result.length() > 0) {
			setCallbackResult(result);
		}
		finish();
	}
	public WebViewBase getWebView() {
		return mWebView;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) { 
		// Only results tagged 100 that carry an intent are handled; invalid JSON in the extra is
		// dropped without notifying the bridge.
		if(resultCode==WebViewJSBridge.RESULT_CODE_JSDATA)
		if(intent!=null){
			String ret=intent.getStringExtra(WebViewJSBridge.RESULT_CODE_JSDATA_INTENT);
			 JSONObject parmsObject = new JSONObject();
			 try {
				 parmsObject =new JSONObject(ret);
				 mWebView.bridge.onActivityResult(parmsObject);
			 } catch (JSONException ex) {
				
			 }
		}
	}
	protected void onPause() {
		super.onPause();
		mWebView.onPause();
		// 友盟统计
		UmengUtils.umengOnActivityPause(this, null);
	}
	protected void onResume() {
		super.onResume();
		// The bridge's onShow callback fires before the view resumes its timers.
		mWebView.bridge.onViewResume();
		mWebView.onResume();
		// 友盟统计 start
		UmengUtils.umengOnActivityResume(this, null);
		// 友盟统计 end
	}

	@Override
	protected void onStop() {
		super.onStop();
		mWebView.bridge.onViewStop();
	}
	
	public void finish() {
		Intent result = new Intent();
		JSONObject parmsObject = new JSONObject();
		try {
			// Example result: {"url":"<current page>","data":{...}}, with data present only after
			// setCallbackResult stored a non-null object.
			parmsObject.put("url", mWebView.getUrl());
			if (callbackResult != null)
				parmsObject.put("data", callbackResult);
		} catch (Exception e) {
		}
		result.putExtra(WebViewJSBridge.RESULT_CODE_JSDATA_INTENT, parmsObject.toString());
		setResult(WebViewJSBridge.RESULT_CODE_JSDATA, result);
		super.finish();
	}
	
	private JSONObject callbackResult = null;

	public void setCallbackResult(JSONObject object) {
		callbackResult = object;
	}

	@Override
	public Object onMessage(String service, Object payload) {
		return null;
	}

	@Override
	public Activity getActivity() {
		return this;
	}
	
}
