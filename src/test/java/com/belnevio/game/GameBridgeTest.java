/*
 * Checks each bridge handler the game calls, end to end. The test sends the JSON message through
 * the Egret interface, the handler runs in MainActivity's bridge, and the answer is read back by
 * callback id. Side effects are checked on Robolectric's shadows: started intents, the package
 * manager, vibrator, dialogs and logs. A local HTTP server backs the request handler.
 */
package com.belnevio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.melsalia.cscframework.BaseApp;
import com.melsalia.cscframework.GameBoxActivity;
import com.melsalia.cscframework.R;
import com.melsalia.cscframework.jsbridge.JsCallHandlers;
import com.melsalia.cscframework.utils.SpUtils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {
    private GameTestSupport game;

    @Before
    public void start() {
        game = new GameTestSupport().start();
    }

    /**
     * Pops the oldest intent the activity started and not yet taken, or null when there is none,
     * so each check sees only its own launch.
     */
    private Intent nextStarted() {
        return shadowOf(game.activity).getNextStartedActivity();
    }

    @Test
    public void startAnswersTheGameOnSendToJs() throws Exception {
        // App adds nothing to BaseApp, yet the running Application is an App, and it is the
        // instance BaseApp keeps.
        assertSame(App.mInstance, BaseApp.mInstance);
        assertEquals(App.class, App.mInstance.getClass());
        // The Egret root layout is the first child of the content view.
        assertSame(game.activity.getNativeAndroid().getRootFrameLayout(),
                ((ViewGroup) game.activity.findViewById(android.R.id.content)).getChildAt(0));
        // initBridge answers state 1 and leaves the bridge marked as initialised.
        assertEquals(1, game.call("initBridge", "{}").getInt("state"));
        assertTrue(game.activity.getBridge().isInit());
    }

    @Test
    public void dispatchRefusesUnknownAndPrivateHandlersAndRunsWithoutCallbackId() throws Exception {
        // Unknown names and existing but refused handlers fail with these exact msg strings.
        assertEquals("failed_function not exist", game.call("noSuchHandler", "{}").getString("msg"));
        assertEquals("failed_access denied", game.call("testLossTime", "{\"timeStamp\":1}").getString("msg"));
        // A message with an empty callbackId still runs its handler but gets no answer: toJs holds
        // only the two answers above.
        game.activity.getBridge().setInit(false);
        game.send("initBridge", "{}", "");
        assertTrue(game.activity.getBridge().isInit());
        assertEquals(2, game.toJs.size());
    }

    @Test
    public void appInfoUserInfoAndNetworkType() throws Exception {
        // getAppInfo reports the stored install_utm_source as channel and install_anid as anid.
        SpUtils.putString("install_utm_source", "fbads");
        SpUtils.putString("install_anid", "friend");
        JSONObject info = game.call("getAppInfo", "{}").getJSONObject("info");
        // Version name and code both come back as strings.
        assertEquals("1.0", info.getString("product_version"));
        assertEquals("1", info.getString("ver_code"));
        assertEquals("fbads", info.getString("channel"));
        assertEquals("friend", info.getString("anid"));
        // With no user stored, uid is an empty string.
        assertEquals("", game.call("getUserInfo", "{}").getString("uid"));

        ConnectivityManager cm = (ConnectivityManager) game.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // ShadowNetworkInfo.newInstance takes detailed state, type, subtype, availability and
        // state; the subtype only matters for mobile types.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wifi", game.call("getNetworkType", "{}").getString("networkType"));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals("4g", game.call("getNetworkType", "{}").getString("networkType"));
        // No active network at all answers none.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("none", game.call("getNetworkType", "{}").getString("networkType"));
    }

    @Test
    public void appJumpShareAndEmail() throws Exception {
        // A URL in action opens with ACTION_VIEW and state 1; an empty action answers 0 and starts
        // nothing.
        assertEquals(1, game.call("appJump", "{\"action\":\"https://example.com/x\"}").getInt("state"));
        Intent jump = nextStarted();
        assertEquals(Intent.ACTION_VIEW, jump.getAction());
        assertEquals("https://example.com/x", jump.getDataString());
        assertEquals(0, game.call("appJump", "{\"action\":\"\"}").getInt("state"));
        assertNull(nextStarted());

        // share opens a chooser around an intent whose EXTRA_TEXT is data.
        assertEquals(1, game.call("share", "{\"data\":\"join me\"}").getInt("state"));
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("join me", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // mailto goes into EXTRA_EMAIL as its first element.
        assertEquals(1, game.call("sendEmail", "{\"mailto\":\"a@b.c\",\"subject\":\"s\"}").getInt("state"));
        assertEquals("a@b.c", nextStarted().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // From here startActivity throws ActivityNotFoundException for an intent nothing resolves,
        // as on a device, and both handlers answer 0 instead of failing.
        shadowOf(game.activity.getApplication()).checkActivities(true);
        assertEquals(0, game.call("sendEmail", "{\"mailto\":\"a@b.c\"}").getInt("state"));
        assertEquals(0, game.call("appJump", "{\"action\":\"nothing-opens://x\"}").getInt("state"));
    }

    @Test
    public void gotoGooglePlayBuildsTheReferrerAndFallsBackToTheWeb() {
        // The market intent names com.android.vending as its package and carries the app id and a
        // referrer built from fixed anid and utm_source values plus the given utm_medium.
        game.send("gotoGooglePlay", "{\"appid\":\"com.other\",\"utm_medium\":\"banner\"}", "g1");
        Intent market = nextStarted();
        assertEquals("com.android.vending", market.getPackage());
        Uri uri = market.getData();
        assertEquals("market", uri.getScheme());
        assertEquals("com.other", uri.getQueryParameter("id"));
        assertEquals("anid=app&utm_source=app_share&utm_medium=banner", uri.getQueryParameter("referrer"));

        // No utm_medium here, so the referrer stops after utm_source; in the web URL it is
        // percent-encoded, = as %3D and & as %26.
        String web = "http://play.google.com/store/apps/details?id=com.other&referrer=anid%3Dapp%26utm_source%3Dapp_share";
        // Only http now resolves, so starting the market intent fails and the handler falls back
        // to the Play web page.
        GameTestSupport.onlyABrowserInstalled(game.activity);
        game.send("gotoGooglePlay", "{\"appid\":\"com.other\"}", "g2");
        assertEquals(web, nextStarted().getDataString());
    }

    @Test
    public void isInstallAppAndOpenApp() throws Exception {
        // Installs com.other with a MAIN/LAUNCHER activity so the handlers can find both the
        // package and a launch target.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other";
        ShadowPackageManager pm = shadowOf(game.activity.getPackageManager());
        pm.installPackage(other);
        ComponentName main = new ComponentName("com.other", "com.other.Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);

        assertEquals(1, game.call("isInstallApp", "{\"appid\":\"com.other\"}").getInt("state"));
        // A package that is not installed answers 0 to both isInstallApp and openApp.
        assertEquals(0, game.call("isInstallApp", "{\"appid\":\"com.absent\"}").getInt("state"));
        assertEquals(1, game.call("openApp", "{\"appid\":\"com.other\"}").getInt("state"));
        assertEquals(main, nextStarted().getComponent());
        assertEquals(0, game.call("openApp", "{\"appid\":\"com.absent\"}").getInt("state"));
    }

    @Test
    public void onShowAndOnHideAnswerOnResumeAndStopUntilRemoved() throws Exception {
        // onShow and onHide register listeners that answer under their ids: stop answers hide with
        // msg "confirm " (trailing space), and resume answers show.
        game.send("onShow", "{}", "show");
        game.send("onHide", "{}", "hide");
        game.controller.pause().stop();
        assertEquals("confirm ", game.answer("hide").getString("msg"));
        assertNull(game.answer("show"));
        game.controller.restart().resume();
        assertEquals("confirm ", game.answer("show").getString("msg"));

        // After offShow and offHide, a full pause, stop, restart, resume cycle adds no answer, so
        // each count stays at one.
        game.send("offShow", "{}", "offShow");
        game.send("offHide", "{}", "offHide");
        game.controller.pause().stop().restart().resume();
        assertEquals(1, game.answers("show").size());
        assertEquals(1, game.answers("hide").size());
    }

    @Test
    public void vibrateKeepsItsMinimums() throws Exception {
        Vibrator vibrator = (Vibrator) game.activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Short vibrations are raised to at least 20 ms and long ones to 400 ms; longer times pass
        // through unchanged.
        assertEquals("success", game.call("vibrateShort", "{\"time\":5}").getString("result"));
        assertEquals(20, shadowOf(vibrator).getMilliseconds());
        game.call("vibrateShort", "{\"time\":100}");
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
        game.call("vibrateLong", "{\"time\":5}");
        assertEquals(400, shadowOf(vibrator).getMilliseconds());
        game.call("vibrateLong", "{\"time\":800}");
        assertEquals(800, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void clipboardAndAlert() throws Exception {
        assertEquals(1, game.call("setClipboardData", "{\"data\":\"code-42\"}").getInt("state"));
        assertEquals("code-42", game.call("getClipboardData", "{}").getString("data"));
        // Waits until no thread of a JsCallHandlers nested class is alive, so no handler thread
        // outlives the clipboard calls.
        GameTestSupport.noThreadLeftOf(JsCallHandlers.class);

        // alert shows a dialog with the system-message title and msg as its text.
        game.send("alert", "{\"msg\":\"hello\"}", "a1");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(game.activity.getString(R.string.dialog_title_system_msg), shadowOf(dialog).getTitle().toString());
        assertEquals("hello", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void requestGetAndPostWithHeadersAndBodies() throws Exception {
        // Port 0 asks the OS for a free port; the server echoes method, X-Token, Content-Type,
        // body and query back as JSON, and /fail answers 500.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject echo = new JSONObject();
            try {
                echo.put("method", exchange.getRequestMethod());
                // String.valueOf turns a missing header or query into the text null, keeping each
                // key present.
                echo.put("token", String.valueOf(exchange.getRequestHeaders().getFirst("X-Token")));
                echo.put("type", String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
                echo.put("body", body);
                echo.put("query", String.valueOf(exchange.getRequestURI().getQuery()));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            byte[] out = echo.toString().getBytes(StandardCharsets.UTF_8);
            // A custom response header checks that response headers are passed back in header.
            exchange.getResponseHeaders().add("Served", "yes");
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // Without method the request is a GET; header entries are sent as request headers, and
            // responseType json makes data a parsed object.
            JSONObject get = game.call("request", "{\"url\":\"" + url + "/a\",\"header\":{\"X-Token\":\"t1\"},\"responseType\":\"json\"}");
            assertEquals(1, get.getInt("state"));
            assertEquals(200, get.getInt("statusCode"));
            assertEquals("yes", get.getJSONObject("header").getString("Served"));
            assertEquals("GET", get.getJSONObject("data").getString("method"));
            assertEquals("t1", get.getJSONObject("data").getString("token"));
            // On a GET, data is sent as the query string: q with value 1 becomes q=1.
            JSONObject query = game.call("request", "{\"url\":\"" + url + "/a\",\"data\":{\"q\":\"1\"},\"responseType\":\"json\"}");
            assertEquals("q=1", query.getJSONObject("data").getString("query"));

            // A lowercase post is accepted, and data is sent as a JSON body.
            JSONObject json = game.call("request", "{\"url\":\"" + url + "/a\",\"method\":\"post\",\"data\":{\"a\":\"1\"},\"responseType\":\"json\"}");
            assertEquals("POST", json.getJSONObject("data").getString("method"));
            assertEquals("1", new JSONObject(json.getJSONObject("data").getString("body")).getString("a"));

            // dataType form sends data URL-encoded with a form content type; without responseType
            // json the answer's data is raw text, parsed here by the test.
            JSONObject form = game.call("request", "{\"url\":\"" + url + "/a\",\"method\":\"POST\",\"dataType\":\"form\",\"data\":{\"a\":\"1\"}}");
            JSONObject formEcho = new JSONObject(form.getString("data"));
            assertEquals("a=1", formEcho.getString("body"));
            assertTrue(formEcho.getString("type").startsWith("application/x-www-form-urlencoded"));

            // A 500 answers state 0 but still reports the status code.
            JSONObject failed = game.call("request", "{\"url\":\"" + url + "/fail\"}");
            assertEquals(0, failed.getInt("state"));
            assertEquals(500, failed.getInt("statusCode"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void eventReportGoesToUmengWithAttrs() throws Exception {
        // The second attr has an empty key and is dropped, so the MobclickAgent log shows only
        // lv=3.
        JSONObject answer = game.call("eventReport",
                "{\"t\":\"event\",\"e\":\"level_up\",\"attrs\":[{\"k\":\"lv\",\"v\":\"3\"},{\"k\":\"\",\"v\":\"x\"}]}");
        assertEquals(1, answer.getInt("state"));
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.equals("onEvent:level_up {lv=3}")));
    }

    @Test
    public void openWebPageAnswersWithWhatThePageClosedWith() throws Exception {
        // An empty url answers an empty JSON object.
        assertEquals(0, game.call("openWebPage", "{\"url\":\"\"}").length());
        game.send("openWebPage", "{\"url\":\"https://example.com/page\"}", "web");
        Intent open = nextStarted();
        assertEquals(GameBoxActivity.class.getName(), open.getComponent().getClassName());
        // GameBoxActivity is built from the started intent; closePage sets its result, which
        // receiveResult hands back to MainActivity as if the page had finished.
        ActivityController<GameBoxActivity> page = Robolectric.buildActivity(GameBoxActivity.class, open).setup();
        page.get().closePage(new JSONObject("{\"coins\":5}"));
        shadowOf(game.activity).receiveResult(open, shadowOf(page.get()).getResultCode(), shadowOf(page.get()).getResultIntent());
        // The callback id of openWebPage is answered with the JSON given to closePage.
        assertEquals(5, game.answer("web").getInt("coins"));
    }
}
