/*
 * Stand-in for AppLovin (an ad service that can't be had here): no network; like the SDK it takes
 * its key from the manifest meta-data "applovin.sdk.key", and a preload fills when that key is not
 * empty; a show plays a filled ad through on the caller's thread.
 */
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
