/*
 * Static accessors over one private SharedPreferences file, opened through the application
 * instance on first use and cached in a static field. Each write commits synchronously and returns
 * whether the commit succeeded. Each read returns the caller's default when the key is absent.
 */
package com.melsalia.cscframework.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.melsalia.cscframework.BaseApp;

public class SpUtils {

    private static SharedPreferences sp = null;

    /**
     * BaseApp.mInstance must already be set before the first call reaches this method.
     */
    private static SharedPreferences getSp() {
        if (sp == null) {
            sp = BaseApp.mInstance.getSharedPreferences("dragon", Context.MODE_PRIVATE);
        }
        return sp;
    }

    public static boolean putString(String key, String value) {
        // commit() writes to storage on the calling thread, so this call blocks until the write
        // finishes.
        return getSp().edit().putString(key, value).commit();
    }

    public static String getString(String key, String defaultValue) {
        return getSp().getString(key, defaultValue);
    }

    public static boolean putInt(String key, int value) {
        return getSp().edit().putInt(key, value).commit();
    }

    public static int getInt(String key, int defaultValue) {
        return getSp().getInt(key, defaultValue);
    }

    public static boolean putLong(String key, long value) {
        return getSp().edit().putLong(key, value).commit();
    }

    public static long getLong(String key, long defaultValue) {
        return getSp().getLong(key, defaultValue);
    }

}
