/*
 * Stand-in for Mintegral (an ad service that can't be had here): no network; a load fills when the
 * unit id is not empty, a show plays a filled video through on the caller's thread.
 */
package com.mintegral.msdk.out;

import android.content.Context;
import android.text.TextUtils;

public class MTGRewardVideoHandler {
    /** The last listener handed in, so that a test can play a viewer's actions. */
    public static RewardVideoListener listener;
    private final String unitId;
    private RewardVideoListener videoListener;
    private boolean ready = false;

    public MTGRewardVideoHandler(Context context, String unitId) {
        this.unitId = unitId;
    }

    public void playVideoMute(int mute) {
    }

    public void setRewardVideoListener(RewardVideoListener videoListener) {
        this.videoListener = videoListener;
        listener = videoListener;
    }

    public void load() {
        ready = !TextUtils.isEmpty(unitId);
        if (ready) {
            videoListener.onLoadSuccess(unitId);
            videoListener.onVideoLoadSuccess(unitId);
        } else {
            videoListener.onVideoLoadFail("EXCEPTION_UNIT_ID_EMPTY");
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void show(String rewardId) {
        if (!ready) {
            videoListener.onShowFail("no ad to show");
            return;
        }
        ready = false;
        videoListener.onAdShow();
        videoListener.onVideoComplete(unitId);
        videoListener.onEndcardShow(unitId);
        videoListener.onAdClose(true, rewardId, 1f);
    }
}
