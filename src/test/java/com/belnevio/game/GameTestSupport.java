/*
 * Gives each test a running MainActivity and a way to talk to it as the game would. Every sendToJS
 * message is kept in toJs in arrival order, and answers and answer pick messages out by
 * responseId. call sends and then spins the main looper until an answer shows up. start resets
 * shared static state before launching; launch alone keeps it, as a second activity in the same
 * process would.
 */
package com.belnevio.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.melsalia.cscframework.AppConfig;
import com.melsalia.cscframework.utils.SpUtils;
import com.melsalia.cscframework.utils.UpdateAppUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the game's JS side: starts MainActivity, sends on "sendToNative" and reads "sendToJS".
 * Each Robolectric test is a new app process, so the process-wide state is reset first.
 */
public class GameTestSupport {
    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    public final List<JSONObject> toJs = new ArrayList<>();

    public static void newProcess() {
        // All seven ad SDK init flags go back to false, as in a fresh process.
        AppConfig.isInitApplovin = AppConfig.isInitAdmob = AppConfig.isInitFb = false;
        AppConfig.isInitUnityAds = AppConfig.isInitMints = AppConfig.isInitUpads = AppConfig.isInitIs = false;
        // AdmobManager and FBAdsManager copy their ids once per class loader.
        AppConfig.AD_ADMOB_UNIT_ID = "admob-unit";
        AppConfig.AD_FB_PLACEMENT_ID = "fb-placement";
        // Clears the static fields SpUtils.sp and UpdateAppUtils.mInstance, which would otherwise
        // carry an object over from the previous test.
        setStatic(SpUtils.class, "sp", null);
        setStatic(UpdateAppUtils.class, "mInstance", null);
    }

    /**
     * Writes a static field by name, private or not; a missing or inaccessible field fails the
     * test with an AssertionError.
     */
    static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public GameTestSupport start() {
        return start("");
    }

    public GameTestSupport start(String updateCheckUrl) {
        newProcess();
        // Set before launch because MainActivity.onCreate runs the update check.
        AppConfig.APP_UPDATE_CHECK_URL = updateCheckUrl;
        return launch();
    }

    /** Starts MainActivity in the current process. */
    public GameTestSupport launch() {
        // setup runs create, start and resume, so onCreate has run by the next line.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Each later sendToJS message is logged, parsed and appended; one that is not JSON fails
        // the test.
        activity.getNativeAndroid().setExternalInterface("sendToJS", message -> {
            System.out.println("sendToJS <- " + message);
            try {
                toJs.add(new JSONObject(message));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return this;
    }

    public void send(String handlerName, String data, String callbackId) {
        // data is placed unquoted, so it must be JSON text; handlerName and callbackId are quoted
        // but not escaped.
        activity.getNativeAndroid().callExternalInterface("sendToNative", "{\"handlerName\":\"" + handlerName
                + "\",\"data\":" + data + ",\"callbackId\":\"" + callbackId + "\"}");
    }

    /** Sends and returns the first answer for callbackId, idling the main looper until it comes. */
    public JSONObject call(String handlerName, String data) {
        // The id joins the handler name and the current toJs size, e.g. getAppInfo2 when two
        // messages came before; if no answer comes within the 10 s wait, call returns null.
        String callbackId = handlerName + toJs.size();
        send(handlerName, data, callbackId);
        idleUntil(() -> answer(callbackId) != null);
        return answer(callbackId);
    }

    public List<JSONObject> answers(String callbackId) {
        List<JSONObject> found = new ArrayList<>();
        // Iterates a copy so a message added during the loop cannot break the iteration.
        for (JSONObject message : new ArrayList<>(toJs)) {
            if (callbackId.equals(message.optString("responseId"))) {
                // A responseData that is not a JSON object is added as null.
                found.add(message.optJSONObject("responseData"));
            }
        }
        return found;
    }

    public JSONObject answer(String callbackId) {
        List<JSONObject> found = answers(callbackId);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Installs a browser for http URLs and makes unresolved intents fail, as on a device. */
    public static void onlyABrowserInstalled(Context context) {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        ComponentName browser = new ComponentName("com.browser", "com.browser.Main");
        pm.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        pm.addIntentFilterForActivity(browser, filter);
        // Makes startActivity throw for intents nothing resolves.
        shadowOf((Application) context.getApplicationContext()).checkActivities(true);
    }

    /** Waits for the threads that the handlers of type start to end, and fails if one is still running. */
    public static void noThreadLeftOf(Class<?> type) {
        // Matches threads whose own class is nested in type, such as JsCallHandlers$1; a plain
        // Thread running a lambda does not match.
        BooleanSupplier none = () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith(type.getName() + "$"));
        idleUntil(none);
        if (!none.getAsBoolean()) {
            throw new AssertionError("a thread of " + type.getName() + " is still running");
        }
    }

    public static void idleUntil(BooleanSupplier done) {
        // A 10 s wall-clock limit; on timeout it returns quietly, leaving callers to check again.
        long end = System.currentTimeMillis() + 10000;
        do {
            // Runs the tasks queued on the main looper before each check, so answers posted there
            // are delivered.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }
}
