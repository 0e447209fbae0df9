/*
 * Helpers for leaving the app and for opening an app's Play Store listing. exitApp gets its
 * context from the static App.mInstance, so that must be set before the call. gotoGplay uses the
 * caller's context. When no activity can take the market intent, it falls back to the web listing.
 */
package com.belnevio.game.utils;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.belnevio.game.App;

import java.util.List;

public class Utils {
    public static void exitApp() {
        ActivityManager activityManager = (ActivityManager) App.mInstance.getSystemService(Context.ACTIVITY_SERVICE);
        // From API 21 every task of the app is finished and removed from recents; older devices
        // end the process outright.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.AppTask> appTaskList = activityManager.getAppTasks();
            for (ActivityManager.AppTask appTask : appTaskList) {
                appTask.finishAndRemoveTask();
            }
        } else {
            System.exit(0);
        }
    }

    public static void gotoGplay(Context context, String appId, String referrer) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri.Builder builder = Uri.parse("market://details").buildUpon().appendQueryParameter("id", appId);
        if (!TextUtils.isEmpty(referrer)) {
            // The referrer is decoded first because appendQueryParameter encodes it again: "a%3Db"
            // becomes "a=b" and is written as "a%3Db", not "a%253Db".
            builder.appendQueryParameter("referrer", Uri.decode(referrer));
        }
        intent.setData(builder.build());
        intent.setPackage("com.android.vending");

        int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            flags = Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        } else {
            //noinspection deprecation
            flags = Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        }
        intent.addFlags(flags | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The web fallback appends the referrer as given, with no decoding or encoding.
            String referrerView = "http://play.google.com/store/apps/details?id=" + appId;
            if (!TextUtils.isEmpty(referrer)) {
                referrerView = referrerView + "&referrer=" + referrer;
            }
            Intent referrerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(referrerView));
            context.startActivity(referrerIntent);
        }
    }

}
