package com.melsalia.cscframework;

import android.app.Activity;
import android.os.Bundle;

import com.ironsource.mediationsdk.IronSource;
import com.melsalia.cscframework.jsbridge.CscJSBridge;
import com.melsalia.cscframework.utils.UmengUtils;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * Base for game activities. It forwards pause and resume to Umeng and IronSource, so subclasses
 * must call super in both.
 */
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
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public CscJSBridge getBridge() {
        return bridge;
    }

    @Override
    public EgretNativeAndroid getNativeAndroid() {
        return nativeAndroid;
    }

    @Override
    public void hideLoadingView() {

    }
}
