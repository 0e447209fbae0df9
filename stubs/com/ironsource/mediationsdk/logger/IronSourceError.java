/*
 * Stand-in for IronSource mediation (an ad service that can't be had here): no network; after init
 * with a non-empty app key a rewarded video is available, and like the SDK it fetches the next one
 * by itself after each show; a show plays the video through on the caller's thread.
 */
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return errorCode + ": " + errorMessage;
    }
}
