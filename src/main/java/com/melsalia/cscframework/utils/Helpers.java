/*
 * Two app-wide actions: closing all of the app's tasks, and opening the app's Play Store page with
 * an optional referrer. If no store app can handle the store intent, the page opens as a web page
 * instead.
 */
package com.melsalia.cscframework.utils;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.melsalia.cscframework.BaseApp;

public class Helpers {

    public static void exitApp() {
        ActivityManager activityManager = (ActivityManager) BaseApp.mInstance.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, each task listed for this app is finished and removed from
            // recents; below that, the process is ended with System.exit instead.
            for (ActivityManager.AppTask appTask : activityManager.getAppTasks()) {
                appTask.finishAndRemoveTask();
            }
        } else {
            System.exit(0);
        }
    }

    public static void gotoGplay(Context context, String appPackage, String referrer) {
        Intent rateIntent = new Intent(Intent.ACTION_VIEW);
        Uri.Builder builder = Uri.parse("market://details").buildUpon();
        builder.appendQueryParameter("id", appPackage);
        if (!TextUtils.isEmpty(referrer)) {
            // The referrer is decoded once before appendQueryParameter encodes it again, so a
            // referrer that is already percent-encoded is not encoded twice.
            builder.appendQueryParameter("referrer", Uri.decode(referrer));
        }
        rateIntent.setData(builder.build());
        // Pinning the intent to the store package makes startActivity throw
        // ActivityNotFoundException when that app is absent, and the catch below then opens the
        // web page.
        rateIntent.setPackage("com.android.vending");
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        rateIntent.addFlags(flags);
        try {
            context.startActivity(rateIntent);
        } catch (ActivityNotFoundException ex) {
            // The web URL is built by string concatenation, so the referrer is appended exactly as
            // passed, without the decode used above.
            String rateUrl = "http://play.google.com/store/apps/details?id=" + appPackage;
            if (!TextUtils.isEmpty(referrer)) {
                rateUrl += "&referrer=" + referrer;
            }
            // This call is outside any try block, so an exception from it reaches the caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(rateUrl)));
        }
    }

}
