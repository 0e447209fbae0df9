/*
 * Host-side contract the web view and bridge call into: messages, a background thread pool,
 * closing with a result, and the Activity.
 */
package com.melsalia.cscframework.jsbridge;

import android.app.Activity;

import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public interface WebViewInterface {
    Object onMessage(String action, Object data);

    ExecutorService getThreadPool();
    
    void closePage(JSONObject result);
    
    void setCallbackResult(JSONObject result);
    
    Activity getActivity();
}
