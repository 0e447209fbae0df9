/*
 * Stand-in for Mintegral (an ad service that can't be had here): no network; a load fills when the
 * unit id is not empty, a show plays a filled video through on the caller's thread.
 */
package com.mintegral.msdk.out;

import com.mintegral.msdk.MIntegralSDK;

public class MIntegralSDKFactory {
    private static final MIntegralSDK SDK = new MIntegralSDK();

    public static MIntegralSDK getMIntegralSDK() {
        return SDK;
    }
}
