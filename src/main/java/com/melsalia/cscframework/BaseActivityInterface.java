/*
 * Gives other code one type through which to reach an activity's Egret runtime, JS bridge and
 * loading view.
 */
package com.melsalia.cscframework;

import com.melsalia.cscframework.jsbridge.CscJSBridge;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * 在特定 activity 中使用的东西，通过这个接口来访问
 */
public interface BaseActivityInterface {
    EgretNativeAndroid getNativeAndroid();
    CscJSBridge getBridge();
    void hideLoadingView();
}
