/*
 * Stand-in for Facebook Audience Network (an ad service that can't be had here): no network; a
 * load fills when the placement id is not empty, a show plays a filled ad through on the caller's
 * thread.
 */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }

    public static boolean isInAdsProcess(Context context) {
        return false;
    }
}
