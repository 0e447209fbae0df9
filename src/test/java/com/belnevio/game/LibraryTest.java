/*
 * Exercises the framework's shared helpers under Robolectric: exiting the app, Play store links,
 * the preference wrapper, Umeng analytics calls, the share text and the web cache cleanup. Each
 * test starts after GameTestSupport.newProcess. Results are checked through Robolectric shadows
 * (started intents, app tasks, files) or through the log lines recorded under the MobclickAgent
 * tag, which capture each analytics call in order.
 */
package com.belnevio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.belnevio.game.utils.Utils;
import com.melsalia.cscframework.AppConfig;
import com.melsalia.cscframework.GameBoxActivity;
import com.melsalia.cscframework.utils.Helpers;
import com.melsalia.cscframework.utils.SpUtils;
import com.melsalia.cscframework.utils.UmengUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Fetched again before every test so that shadow queries for started activities and system
     * services go to the current Robolectric application.
     */
    private Application app;

    @Before
    public void newProcess() {
        GameTestSupport.newProcess();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Consumes the oldest intent the application started, so two calls in a row return two
     * successive launches, or null once none is left.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Keeps only the message text of each entry, in order, so a whole call sequence can be
     * compared at once; ShadowLog.clear empties it between phases.
     */
    private List<String> umengLog() {
        return ShadowLog.getLogsForTag("MobclickAgent").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void exitAppFinishesEveryTask() {
        // Two tasks are registered to show that exitApp finishes and removes every task, not only
        // the first; the second half repeats the check through the game's own Utils.exitApp.
        ActivityManager.AppTask first = ShadowAppTask.newInstance();
        ActivityManager.AppTask second = ShadowAppTask.newInstance();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(Arrays.asList(first, second));
        Helpers.exitApp();
        assertTrue(shadowOf(first).isFinishedAndRemoved() && shadowOf(second).isFinishedAndRemoved());
        ActivityManager.AppTask third = ShadowAppTask.newInstance();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(Arrays.asList(third));
        Utils.exitApp();
        assertTrue(shadowOf(third).isFinishedAndRemoved());
    }

    @Test
    public void gotoGplayOpensTheStoreAppOrElseTheWebPage() {
        // The referrer is passed already percent-encoded: the store intent's referrer query
        // parameter reads back decoded as utm_source=x, while the web fallback below keeps %3D in
        // its raw URL.
        Helpers.gotoGplay(app, "com.other", "utm_source%3Dx");
        Intent store = nextStarted();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("utm_source=x", store.getData().getQueryParameter("referrer"));

        // With only a browser able to take the intent, the same call yields the web page URL
        // instead of an intent for the store package.
        GameTestSupport.onlyABrowserInstalled(app);
        Helpers.gotoGplay(app, "com.other", "utm_source%3Dx");
        assertEquals("http://play.google.com/store/apps/details?id=com.other&referrer=utm_source%3Dx",
                nextStarted().getDataString());
        // An empty referrer drops the referrer parameter, leaving only id in the URL.
        Utils.gotoGplay(app, "com.other", "");
        assertEquals("http://play.google.com/store/apps/details?id=com.other", nextStarted().getDataString());
    }

    @Test
    public void spUtilsKeepsValuesInTheDragonPreferences() {
        SpUtils.putString("k", "v");
        SpUtils.putInt("i", 3);
        SpUtils.putLong("l", 4L);
        // Reading the raw preferences file named dragon shows that SpUtils writes to that file in
        // private mode.
        assertEquals("v", app.getSharedPreferences("dragon", Context.MODE_PRIVATE).getString("k", null));
        assertEquals(3, SpUtils.getInt("i", 0));
        assertEquals(4L, SpUtils.getLong("l", 0L));
        // A key that was never written returns the caller's default, here "d".
        assertEquals("d", SpUtils.getString("absent", "d"));
    }

    @Test
    public void umengInitTrackingAndReports() throws Exception {
        // With an empty key initUM logs nothing; only a non-empty key produces the five setup
        // calls, in the order asserted below.
        UmengUtils.initUM(app, "", "google");
        assertTrue(umengLog().isEmpty());
        UmengUtils.initUM(app, "um-key", "google");
        assertEquals(Arrays.asList("init:um-key google", "setDebugMode:false", "openActivityDurationTrack:false",
                "setCatchUncaughtExceptions:true", "setScenarioType:E_UM_NORMAL"), umengLog());

        ShadowLog.clear();
        // The resume call logs an event and a page start under the given name, then onResume with
        // the context's class name; a null page name makes onPageEnd fall back to that class name.
        UmengUtils.umengOnActivityResume(app, "btn_play");
        UmengUtils.umengOnPagePause(app, null);
        assertEquals(Arrays.asList("onEvent:btn_play", "onPageStart:btn_play", "onResume:" + app.getClass().getName(),
                "onPageEnd:" + app.getClass().getName()), umengLog());

        ShadowLog.clear();
        // Only records whose t is event are reported, so the page record is dropped; in attrs only
        // object entries with k and v are kept, so the bare 5 is skipped and the event carries
        // {a=1}.
        UmengUtils.report(app, new JSONObject("{\"t\":\"event\",\"e\":\"open\"}"));
        UmengUtils.report(app, new JSONObject("{\"t\":\"page\",\"e\":\"skipped\"}"));
        UmengUtils.report(app, new JSONObject("{\"t\":\"event\",\"e\":\"bad\",\"attrs\":[{\"k\":\"a\",\"v\":\"1\"},5]}"));
        assertEquals(Arrays.asList("onEvent:open", "onEvent:bad {a=1}"), umengLog());
    }

    @Test
    public void shareTextAppendsTheShareUrl() {
        AppConfig.APP_NAME = "Belnevio";
        AppConfig.APP_USER_SHARE_URL = "https://s.example.com/r";
        // getShareText joins the app name, the fixed invitation sentence and the share URL with
        // single spaces.
        assertEquals("Belnevio have fun. What are you waiting for? Download it, input the refer code to get reward. "
                + "https://s.example.com/r", AppConfig.getShareText());
    }

    @Test
    public void clearWebViewCacheDeletesBothCacheFolders() throws Exception {
        // setup drives the activity through create, start and resume, so it is fully running
        // before its cache directory is used.
        GameBoxActivity page = Robolectric.buildActivity(GameBoxActivity.class,
                new Intent(app, GameBoxActivity.class).putExtra("url", "https://game.example.com/")).setup().get();
        // One file sits directly in webcache and one two levels down in webviewCache, so the
        // assertions show that each folder is removed together with its contents.
        File appCache = new File(page.getCacheDir(), "webcache/a");
        File webviewCache = new File(page.getCacheDir(), "webviewCache/b/c");
        // mkdirs and createNewFile return true only when they create something, so this also
        // proves neither path existed before.
        assertTrue(appCache.getParentFile().mkdirs() && appCache.createNewFile());
        assertTrue(webviewCache.getParentFile().mkdirs() && webviewCache.createNewFile());
        page.clearWebViewCache();
        assertFalse(appCache.getParentFile().exists());
        assertFalse(new File(page.getCacheDir(), "webviewCache").exists());
    }
}
