/*
 * Builds the Egret native runtime, joins a CscJSBridge that dispatches the game's messages to
 * JsCallHandlers, shows the runtime's root layout as the screen, then checks for an app update
 * with this app's info.
 */
package com.belnevio.game;

import android.os.Bundle;

import com.melsalia.cscframework.BaseActivity;
import com.melsalia.cscframework.jsbridge.CscJSBridge;
import com.melsalia.cscframework.jsbridge.JsCallHandlers;
import com.melsalia.cscframework.utils.SysInfoUtils;
import com.melsalia.cscframework.utils.UpdateAppUtils;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * The launcher: runs the Egret game and joins its JS to JsCallHandlers.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nativeAndroid = new EgretNativeAndroid(this);
        bridge = new CscJSBridge(this, JsCallHandlers.class);
        // The root layout becomes the content view's first child.
        setContentView(nativeAndroid.getRootFrameLayout());
        UpdateAppUtils.update(this, SysInfoUtils.getAppInfo(this));
    }
}
