/*
 * Stand-in for Google AdMob (an ad service that can't be had here): no network; a load fills when
 * the ad unit id is not empty, a show plays a filled ad through on the caller's thread.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
