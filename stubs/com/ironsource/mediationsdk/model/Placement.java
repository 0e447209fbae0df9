/*
 * Stand-in for IronSource mediation (an ad service that can't be had here): no network; after init
 * with a non-empty app key a rewarded video is available, and like the SDK it fetches the next one
 * by itself after each show; a show plays the video through on the caller's thread.
 */
package com.ironsource.mediationsdk.model;

public class Placement {
    private final String placementName;

    public Placement(String placementName) {
        this.placementName = placementName;
    }

    @Override
    public String toString() {
        return placementName;
    }
}
