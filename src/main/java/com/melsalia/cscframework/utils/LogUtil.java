/*
 * Thin wrappers over android.util.Log that write only when SysInfoUtils.isInDebug reports true for
 * the application instance. That check returns true for any context, so each call reaches Log.
 */
package com.melsalia.cscframework.utils;

import android.util.Log;

import com.melsalia.cscframework.BaseApp;

public class LogUtil {

    public static void i(String key, String msg) {
        if (SysInfoUtils.isInDebug(BaseApp.mInstance)) {
            Log.i(key, msg);
        }
    }

    public static void d(String key, String msg) {
        if (SysInfoUtils.isInDebug(BaseApp.mInstance)) {
            Log.d(key, msg);
        }
    }

    public static void e(String key, String msg) {
        if (SysInfoUtils.isInDebug(BaseApp.mInstance)) {
            Log.e(key, msg);
        }
    }

    public static void w(String key, String msg) {
        if (SysInfoUtils.isInDebug(BaseApp.mInstance)) {
            Log.w(key, msg);
        }
    }
}
