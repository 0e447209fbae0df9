/*
 * Ties the activity lifecycle to Umeng analytics, IronSource and the JS bridge. Pause and resume
 * go to Umeng and IronSource, and resume and stop go to the bridge. Results carrying JS data are
 * parsed from JSON and handed to the bridge. Subclasses must assign bridge, since onResume, onStop
 * and onActivityResult use it without a null check.
 */
package com.melsalia.cscframework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ironsource.mediationsdk.IronSource;
import com.melsalia.cscframework.jsbridge.CscJSBridge;
import com.melsalia.cscframework.jsbridge.WebViewJSBridge;
import com.melsalia.cscframework.utils.UmengUtils;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends Activity implements BaseActivityInterface {
    /**
     * egret 所用
     */
    protected EgretNativeAndroid nativeAndroid;
    /**
     * egret 所用
     */
    protected CscJSBridge bridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengUtils.umengOnActivityPause(this, null);
        IronSource.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengUtils.umengOnActivityResume(this, null);
        IronSource.onResume(this);
        bridge.onViewResume();
    }


    @Override
    protected void onStop() {
        super.onStop();
        bridge.onViewStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only results with the JS-data result code and a non-null intent are forwarded; if the
        // JSON fails to parse, the error is printed and the result is dropped.
        if (resultCode == WebViewJSBridge.RESULT_CODE_JSDATA && intent != null) {
            try {
                bridge.onActivityResult(new JSONObject(intent.getStringExtra(WebViewJSBridge.RESULT_CODE_JSDATA_INTENT)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public CscJSBridge getBridge() {
        return bridge;
    }

    @Override
    public EgretNativeAndroid getNativeAndroid() {
        return nativeAndroid;
    }

    /**
     * Empty by default, so calls through the interface have no effect unless a subclass overrides
     * it.
     */
    @Override
    public void hideLoadingView() {

    }
}
