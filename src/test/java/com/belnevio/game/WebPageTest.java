package com.belnevio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Base64;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;

import com.melsalia.cscframework.GameBoxActivity;
import com.melsalia.cscframework.jsbridge.WebViewBase;
import com.melsalia.cscframework.jsbridge.WebViewJsCallHandlers;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays the page's side: prompt() calls through the chrome client, answers read from the last
 * javascript: URL the WebView loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    private static final String PAGE = "https://game.example.com/page";
    /**
     * Prefix of every answer the bridge loads; lastAnswer requires it, plus a trailing ");",
     * around the JSON.
     */
    private static final String ANSWER = "javascript:WebJSBridge._handleMessageFromPink(";
    /**
     * Gives callback ids c1, c2 and so on; unique ids let pageCall tell its own answer from an
     * older one still in the last loaded URL.
     */
    private int calls = 0;

    @Before
    public void newProcess() {
        GameTestSupport.newProcess();
    }

    private GameBoxActivity open(Intent intent) {
        return Robolectric.buildActivity(GameBoxActivity.class, intent).setup().get();
    }

    private GameBoxActivity open(String url) {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        return open(new Intent(context, GameBoxActivity.class).putExtra("url", url));
    }

    private void prompt(WebViewBase view, String message) {
        // The prompt result's callback does nothing because answers are read from loaded URLs, not
        // from the prompt result.
        shadowOf(view).getWebChromeClient().onJsPrompt(view, view.getUrl(), message, "", new JsPromptResult(result -> { }));
    }

    /** Hands the page's message queue to the bridge, as the library's prompt does. */
    private void dispatch(WebViewBase view, String queue) {
        // NO_WRAP keeps the base64 on one line; the default flag adds line breaks inside the
        // message.
        prompt(view, "csc://private/setresult/dispatch&"
                + Base64.encodeToString(queue.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
    }

    private JSONObject pageCall(WebViewBase view, String handlerName, String data) throws Exception {
        String callbackId = "c" + (++calls);
        // Built by concatenation, so data must already be valid JSON text such as {} or
        // {"coins":7}.
        String queue = "[{\"handlerName\":\"" + handlerName + "\",\"data\":" + data + ",\"callbackId\":\"" + callbackId + "\"}]";
        dispatch(view, queue);
        // Answers arrive asynchronously, so this waits for a loaded URL that contains this call's
        // id; the third call, for example, waits for c3.
        GameTestSupport.idleUntil(() -> shadowOf(view).getLastLoadedUrl().contains(callbackId));
        JSONObject answer = lastAnswer(view);
        assertEquals(callbackId, answer.getString("responseId"));
        // optJSONObject gives null when responseData is missing or not an object, so a caller
        // reading a field from it would fail.
        return answer.optJSONObject("responseData");
    }

    private JSONObject lastAnswer(WebViewBase view) throws Exception {
        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url, url.startsWith(ANSWER) && url.endsWith(");"));
        // The suffix check above guarantees the URL ends in ");", so cutting two characters leaves
        // exactly the JSON argument.
        return new JSONObject(url.substring(ANSWER.length(), url.length() - 2));
    }

    @Test
    public void finishedPageGetsTheLibraryAndItsCallsAreAnswered() throws Exception {
        GameBoxActivity page = open(PAGE);
        WebViewBase view = page.getWebView();
        assertEquals(PAGE, view.getUrl());
        // Finishing the page makes the activity load the bundled bridge script as a single
        // javascript: URL, compared here character for character with the asset.
        shadowOf(view).getWebViewClient().onPageFinished(view, PAGE);
        try (InputStream in = page.getAssets().open("js-web-bridge-1.0.0.js")) {
            assertEquals("javascript:" + new String(in.readAllBytes(), StandardCharsets.UTF_8), shadowOf(view).getLastLoadedUrl());
        }
        // A dispatch_message prompt makes the native side ask the page for its queue by calling
        // _fetchQueue.
        prompt(view, "csc://dispatch_message/");
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("WebJSBridge._fetchQueue();"));

        assertEquals("1.0", pageCall(view, "getAppInfo", "{}").getJSONObject("info").getString("product_version"));
        // With no active network info the bridge reports networkType as none.
        shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("none", pageCall(view, "getNetworkType", "{}").getString("networkType"));
        // The ad handlers still answer: the preload reports has as false and the show returns an
        // empty object.
        assertEquals(false, pageCall(view, "perLoadRewardedVideoAd", "{\"ad_source\":\"admob\"}").getBoolean("has"));
        assertEquals(0, pageCall(view, "showRewardedVideoAd", "{\"ad_source\":\"admob\"}").length());
    }

    @Test
    public void navigationHandlersDriveTheWebView() throws Exception {
        WebViewBase view = open(PAGE).getWebView();
        // Two history entries give the WebView a page to go back from and forward to; the shadow
        // counts each invocation.
        shadowOf(view).pushEntryToHistory(PAGE);
        shadowOf(view).pushEntryToHistory(PAGE + "/next");
        pageCall(view, "goBack", "{}");
        pageCall(view, "goForward", "{}");
        pageCall(view, "reload", "{}");
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertEquals(1, shadowOf(view).getGoForwardInvocations());
        assertEquals(1, shadowOf(view).getReloadInvocations());
    }

    @Test
    public void closePageCarriesItsDataToTheOpenersCallback() throws Exception {
        GameBoxActivity opener = open(PAGE);
        WebViewBase view = opener.getWebView();
        // The id shop is not awaited here, because its answer only comes back once the opened page
        // closes.
        dispatch(view, "[{\"handlerName\":\"openWebPage\",\"data\":{\"url\":\"https://game.example.com/shop\"},\"callbackId\":\"shop\"}]");
        Intent intent = shadowOf(opener).getNextStartedActivity();
        assertEquals("https://game.example.com/shop", intent.getStringExtra("url"));

        GameBoxActivity shop = open(intent);
        // closePage finishes the shop page with its data as the activity result; receiveResult
        // hands that result to the opener, which then answers the waiting shop callback with coins
        // 7.
        pageCall(shop.getWebView(), "closePage", "{\"coins\":7}");
        assertTrue(shop.isFinishing());
        shadowOf(opener).receiveResult(intent, shadowOf(shop).getResultCode(), shadowOf(shop).getResultIntent());
        JSONObject answer = lastAnswer(view);
        assertEquals("shop", answer.getString("responseId"));
        assertEquals(7, answer.getJSONObject("responseData").getInt("coins"));
    }

    @Test
    public void verifyJSAPIAuthorisesPrivateApisForItsHostOnly() throws Exception {
        WebViewBase view = open(PAGE).getWebView();
        // The current time as timeStamp makes testLossTime return a non-negative elapsed value
        // once it is allowed.
        String lossTime = "{\"timeStamp\":" + System.currentTimeMillis() + "}";
        assertEquals("failed_access denied", pageCall(view, "testLossTime", lossTime).getString("msg"));

        shadowOf(view).pushEntryToHistory(PAGE); // a device reports the page, not the last javascript: URL
        // Authorisation is bound to the host of the page's current URL, and the answer echoes that
        // host back.
        JSONObject verified = pageCall(view, "verifyJSAPI",
                "{\"appId\":\"app1\",\"timestamp\":\"1\",\"signature\":\"sig\",\"jsApiList\":[\"testLossTime\"]}");
        assertEquals("success", verified.getString("result"));
        assertEquals("game.example.com", verified.getString("host"));
        assertTrue(Long.parseLong(pageCall(view, "testLossTime", lossTime).getString("msg")) >= 0);
        // Only methods listed in jsApiList are allowed, so log is refused with its name in the
        // message.
        assertEquals("failed_no permission to execute method:log", pageCall(view, "log", "{}").getString("msg"));

        // Finishing a page on another host drops the earlier grant, and verifying there with an
        // empty jsApiList grants nothing.
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://other.example.org/");
        assertEquals("failed_access denied", pageCall(view, "testLossTime", lossTime).getString("msg"));
        shadowOf(view).pushEntryToHistory("https://other.example.org/");
        pageCall(view, "verifyJSAPI", "{\"appId\":\"app2\",\"timestamp\":\"2\",\"signature\":\"sig\",\"jsApiList\":[]}");
        assertEquals("failed_no permission to execute method:testLossTime", pageCall(view, "testLossTime", lossTime).getString("msg"));
    }

    @Test
    public void dialogsAndHandlersThatFindNothingToOpenStillAnswerThePage() throws Exception {
        GameBoxActivity page = open(PAGE);
        WebViewBase view = page.getWebView();
        List<Boolean> alerted = new ArrayList<>();
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        // Both handlers return true to show they took the dialog: the alert is confirmed,
        // recording a single true, and the confirm is cancelled.
        assertTrue(chrome.onJsAlert(view, PAGE, "hi", new JsResult(result -> alerted.add(result.getResult()))));
        assertEquals(Arrays.asList(true), alerted);
        JsResult confirm = new JsResult(result -> { });
        assertTrue(chrome.onJsConfirm(view, PAGE, "sure?", confirm));
        assertTrue(shadowOf(confirm).wasCancelled());

        // With only a browser to resolve intents, appJump and openApp still answer with state 0,
        // so the page is not left waiting.
        GameTestSupport.onlyABrowserInstalled(page);
        assertEquals(0, pageCall(view, "appJump", "{\"action\":\"nothing-opens://x\"}").getInt("state"));
        assertEquals(0, pageCall(view, "openApp", "{\"appid\":\"com.absent\"}").getInt("state"));
        // Without a callbackId no answer is sent, so the started web store intent is checked
        // instead.
        dispatch(view, "[{\"handlerName\":\"gotoGooglePlay\",\"data\":{\"appid\":\"com.other\"}}]");
        assertEquals("http://play.google.com/store/apps/details?id=com.other", shadowOf(page).getNextStartedActivity().getDataString());

        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // A clip holding only a URI has no text, so getClipboardData answers with an empty string.
        clipboard.setPrimaryClip(ClipData.newRawUri("link", Uri.parse("content://game.example/1")));
        assertEquals("", pageCall(view, "getClipboardData", "{}").getString("data"));
        assertEquals(1, pageCall(view, "setClipboardData", "{\"data\":\"code-7\"}").getInt("state"));
        GameTestSupport.noThreadLeftOf(WebViewJsCallHandlers.class);
    }
}
