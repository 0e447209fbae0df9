/*
 * Drives the rewarded-video handlers through the bridge for each ad source, firing the ad SDKs'
 * callbacks by hand through their static listener fields. A preload answers has false. The show
 * that follows answers state 1 on success and 0 when the source cannot load or show, and a second
 * answer of 2 follows an early close. Shows also push the game's onShow, onClick and
 * onFailedToShow listeners with the source in ad.
 */
package com.belnevio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.SystemClock;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.melsalia.cscframework.AppConfig;
import com.mintegral.msdk.out.MTGRewardVideoHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private GameTestSupport game;

    @Before
    public void start() {
        game = new GameTestSupport().start();
        // These ids live in static fields that outlive a test, so each test starts with all four
        // empty and sets only those it needs.
        AppConfig.AD_IS_APPKEY = "";
        AppConfig.AD_MINTS_VIDEO_UNIT_ID = "";
        AppConfig.AD_UNITYADS_GAMEID = "";
        AppConfig.AD_UNITYADS_VIDEO_UNIT_ID = "";
    }

    private void setAppLovinKey() {
        Bundle metaData = new Bundle();
        metaData.putString("applovin.sdk.key", "lovin-key");
        // AppLovin's key comes from the application's meta-data; without it the lovin source
        // answers 0, as emptyIdsLeaveNothingLoaded checks.
        shadowOf(game.activity.getPackageManager()).getInternalMutablePackageInfo(game.activity.getPackageName())
                .applicationInfo.metaData = metaData;
    }

    private JSONObject loadAndShow(String source) throws Exception {
        String data = "{\"ad_source\":\"" + source + "\"}";
        // Nothing of this source is loaded yet, so the preload must report has false.
        assertFalse(game.call("perLoadRewardedVideoAd", data).getBoolean("has"));
        return game.call("showRewardedVideoAd", data);
    }

    @Test
    public void everySourceLoadsThenShowsARewardedVideo() throws Exception {
        AppConfig.AD_IS_APPKEY = "is-key";
        AppConfig.AD_MINTS_VIDEO_UNIT_ID = "mints-unit";
        AppConfig.AD_UNITYADS_GAMEID = "unity-game";
        AppConfig.AD_UNITYADS_VIDEO_UNIT_ID = "rewardedVideo";
        setAppLovinKey();
        // Registered once under the id shown; each successful show then adds one answer with that
        // id.
        game.send("onShowRewardedVideoAd", "{}", "shown");
        for (String source : new String[]{"admob", "fb", "is", "mints", "lovin", "unity"}) {
            assertEquals(source, 1, loadAndShow(source).getInt("state"));
            assertEquals(source, game.answers("shown").get(game.answers("shown").size() - 1).getString("ad"));
        }
        // One answer per source shown, so no show pushed the listener twice.
        assertEquals(6, game.answers("shown").size());
        // upads and upads_test, and an unknown source with no preload, each answer state 0.
        assertEquals(0, loadAndShow("upads").getInt("state"));
        assertEquals(0, loadAndShow("upads_test").getInt("state"));
        assertEquals(0, game.call("showRewardedVideoAd", "{\"ad_source\":\"unknown\"}").getInt("state"));
    }

    @Test
    public void emptyIdsLeaveNothingLoaded() throws Exception {
        for (String source : new String[]{"is", "unity"}) {
            JSONObject answer = loadAndShow(source);
            assertEquals(source, 0, answer.getInt("state"));
            assertEquals(source, 0, answer.getInt("isloaded"));
        }
        assertEquals(0, loadAndShow("mints").getInt("state"));
        assertEquals(0, loadAndShow("lovin").getInt("state"));
    }

    @Test
    public void earlyCloseClickAndShowFailureReachTheGame() throws Exception {
        AppConfig.AD_MINTS_VIDEO_UNIT_ID = "mints-unit";
        game.send("onClickRewardedVideoAd", "{}", "click");
        game.send("onFailedToShowRewardedAd", "{}", "failed");
        game.send("perLoadRewardedVideoAd", "{\"ad_source\":\"mints\"}", "load");
        game.send("showRewardedVideoAd", "{\"ad_source\":\"mints\"}", "show");
        // the next video: clicked, then closed before its end
        MTGRewardVideoHandler.listener.onVideoAdClicked("mints-unit");
        MTGRewardVideoHandler.listener.onAdClose(false, "", 0);
        assertEquals(1, game.answers("show").get(0).getInt("state"));
        assertEquals(2, game.answers("show").get(1).getInt("state"));
        assertEquals("mints", game.answer("click").getString("ad"));

        game.call("perLoadRewardedVideoAd", "{\"ad_source\":\"is\"}");
        game.send("showRewardedVideoAd", "{\"ad_source\":\"is\"}", "isShow");
        // The IronSource show failure reaches onFailedToShowRewardedAd with ad is.
        IronSource.listener.onRewardedVideoAdShowFailed(new IronSourceError(509, "show failed"));
        assertEquals("is", game.answer("failed").getString("ad"));
    }

    @Test
    public void anAdThatExpiredBeforeItsShowIsLoadedAgain() throws Exception {
        game.call("perLoadRewardedVideoAd", "{\"ad_source\":\"fb\"}");
        // Under Robolectric this only moves the fake clock forward 61 minutes, so the fb ad loaded
        // above now counts as expired.
        SystemClock.sleep(61 * 60 * 1000);
        JSONObject expired = game.call("showRewardedVideoAd", "{\"ad_source\":\"fb\"}");
        // The expired show answers state 0 and isloaded 0 and loads again, so the next show
        // succeeds at once.
        assertEquals(0, expired.getInt("state"));
        assertEquals(0, expired.getInt("isloaded"));
        assertEquals(1, game.call("showRewardedVideoAd", "{\"ad_source\":\"fb\"}").getInt("state"));
    }

    @Test
    public void aGameActivityStartedAgainInTheSameProcessStillShowsAds() throws Exception {
        setAppLovinKey();
        AppConfig.AD_UNITYADS_GAMEID = "unity-game";
        AppConfig.AD_UNITYADS_VIDEO_UNIT_ID = "rewardedVideo";
        assertEquals(1, loadAndShow("lovin").getInt("state"));
        assertEquals(1, loadAndShow("unity").getInt("state"));
        // launch without newProcess keeps the ad init flags set, as a second activity in a living
        // process would; its fresh toJs needs the shown listener registered again.
        game = new GameTestSupport().launch();
        game.send("onShowRewardedVideoAd", "{}", "shown");
        assertEquals(1, game.call("showRewardedVideoAd", "{\"ad_source\":\"unity\"}").getInt("state"));
        assertEquals(1, loadAndShow("lovin").getInt("state"));
        assertEquals(1, loadAndShow("unity").getInt("state"));
        assertEquals("unity", game.answers("shown").get(game.answers("shown").size() - 1).getString("ad"));
    }
}
