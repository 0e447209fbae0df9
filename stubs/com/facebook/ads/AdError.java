/*
 * Stand-in for Facebook Audience Network (an ad service that can't be had here): no network; a
 * load fills when the placement id is not empty, a show plays a filled ad through on the caller's
 * thread.
 */
package com.facebook.ads;

public class AdError {
    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
