/*
 * Loads a bridge script from the app assets once and injects it into every finished page except
 * about:blank, which posts "exit" instead. Page start, finish and load errors are passed to the
 * WebViewBase through postMessage, and every navigation is loaded inside the same view.
 */
package com.melsalia.cscframework.jsbridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeWebViewClient extends WebViewClient {
    private final String TAG = "BridgeWebViewClient";
    /**
     * Asset text read at construction; stays null if reading fails.
     */
    private String mInterfaceJS;
    private WebViewBase appView;
    private boolean mIsInjectedJS = false;

    public BridgeWebViewClient(WebViewBase appView, Context context) {
        this.appView = appView;
        this.mInterfaceJS = getJsLib(context);
    }

    private String getJsLib(Context ctx) {
        String jsData = null;
        try {
            InputStream is = ctx.getAssets().open("js-web-bridge-1.0.0.js");
            // available() serves as the file size, and the buffer is filled by a single read call.
            int size = is.available();
            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // Convert the buffer into a string.
            jsData = new String(buffer);
        } catch (Exception e) {
        }

        return jsData;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Log.d(TAG, "onPageStarted(" + url + ")");
        appView.postMessage("onPageStarted", url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.d(TAG, "onPageFinished(" + url + ")");
        appView.postMessage("onPageFinished", url);

        // about:blank is treated as leaving the page: no script is injected and the host is told
        // to exit.
        if (url.equals("about:blank")) {
            appView.postMessage("exit", null);
        } else {
            view.loadUrl("javascript:"+mInterfaceJS);
            mIsInjectedJS = true;
            Log.i(TAG, "loadUrl:pink.js");
        }

        // Runs on every finished URL, including about:blank, after the script is injected.
        appView.bridge.resetJSAPI(url);
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Counts failed loads on the view's loadUrlTimeout field.
        appView.loadUrlTimeout++;
        // For example, it posts {"errorCode":-2,"description":"...","url":"..."} under
        // "onReceivedError".
        JSONObject data = new JSONObject();
        try {
            data.put("errorCode", errorCode);
            data.put("description", description);
            data.put("url", failingUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        appView.postMessage("onReceivedError", data);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d(TAG, "shouldOverrideUrlLoading:url=" + url);
        Log.d(TAG, "originalUrl=" + view.getOriginalUrl());
        // Loading the URL here and returning true keeps each link inside this WebView instead of
        // handing it to another app.
        view.loadUrl(url);
        return true;
    }

}
