/*
 * Stand-in for Umeng analytics (a service that can't be had here): each call is logged with
 * android.util.Log under the tag "MobclickAgent", so a run can read what was reported.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Every method only writes one info line and keeps no state, so nothing is timed, stored or
 * uploaded as Umeng's real agent does.
 */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static void setDebugMode(boolean debug) {
        Log.i(TAG, "setDebugMode:" + debug);
    }

    public static void openActivityDurationTrack(boolean track) {
        Log.i(TAG, "openActivityDurationTrack:" + track);
    }

    public static void setCatchUncaughtExceptions(boolean enable) {
        Log.i(TAG, "setCatchUncaughtExceptions:" + enable);
    }

    public static void setScenarioType(Context context, EScenarioType type) {
        Log.i(TAG, "setScenarioType:" + type);
    }

    public static void onPageStart(String page) {
        Log.i(TAG, "onPageStart:" + page);
    }

    public static void onPageEnd(String page) {
        Log.i(TAG, "onPageEnd:" + page);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume:" + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause:" + context.getClass().getName());
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "onEvent:" + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i(TAG, "onEvent:" + eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attrs) {
        Log.i(TAG, "onEvent:" + eventId + " " + attrs);
    }
}
