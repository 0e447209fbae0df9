package com.melsalia.cscframework.utils;

import android.content.pm.ApplicationInfo;

import com.melsalia.cscframework.BaseApp;

public class DebugableUtil {

    /**
     * Whether the running app is debuggable, from its ApplicationInfo flags.
     */
    public static boolean isDebug() {
        return (BaseApp.mInstance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
