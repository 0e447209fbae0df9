/*
 * Handles page dialogs for a WebViewBase: the bridge answers prompt() calls with the result it
 * returns, and alert() and confirm() are dismissed without any native dialog.
 */
package com.melsalia.cscframework.jsbridge;

import android.content.Context;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class BridgeChromeClient extends WebChromeClient{
    private final String TAG = "BridgeChromeClient";
    private WebViewBase appView;
    private WebViewJSBridge mWebJSBridge;
    public BridgeChromeClient(WebViewBase appView, Context context) {
        this.appView = appView;
        // Taken once from appView at construction; onJsPrompt reads appView.bridge afresh on each
        // call.
        mWebJSBridge = appView.bridge;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
                              String defaultValue, JsPromptResult result) {
        // The bridge gets the page URL, the calling frame's URL and the prompt text; a non-null
        // reply becomes the value prompt() returns.
        String handledRet = appView.bridge.promptOnJsPrompt(view.getUrl(), url, message);
        if (handledRet != null)
        {
            result.confirm(handledRet);
        }
        // Returning true even when the reply is null stops WebView from showing its own dialog; in
        // that case the result is neither confirmed nor cancelled.
        return true;
    }



    @Override
    public boolean onJsAlert ( WebView view, String url, String message, JsResult result) {
        //swallow alert
        result.confirm();
        return true;
    }

    @Override
    public boolean onJsConfirm ( WebView view, String url, String message, JsResult result) {
        //swallow confirm
        result.cancel();
        // Cancelling makes confirm() in the page return false.
        return true;
    }


}
