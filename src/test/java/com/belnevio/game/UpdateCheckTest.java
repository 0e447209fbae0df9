/*
 * Drives the game's update check at startup against a real local HTTP server and follows what
 * reaches UpdateAppActivity. startWith serves a fixed status and JSON body at /check, starts the
 * game pointed at that address and waits until the request's appinfo header arrives; updateScreen
 * then waits for the activity the game launches. Tests read the server's texts on the update
 * screen, press its buttons, and confirm that a reply without an update, or a failing server,
 * starts nothing. stopServer shuts the last server down after every test.
 */
package com.belnevio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melsalia.cscframework.R;
import com.melsalia.cscframework.UpdateAppActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAppTask;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * Replaced by each startWith call; the one left at the end is stopped in stopServer.
     */
    private HttpServer server;
    /**
     * Written on the server's handler thread and read on the test thread, hence the atomic
     * reference; null means no request has arrived yet.
     */
    private final AtomicReference<String> appInfoHeader = new AtomicReference<>();

    /** Starts the game against a local update server answering status and body. */
    private GameTestSupport startWith(int status, String body) throws Exception {
        // Port 0 lets the system choose a free port, read back when the game's check URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/check", exchange -> {
            appInfoHeader.set(exchange.getRequestHeaders().getFirst("appinfo"));
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The declared length is the byte count of the UTF-8 body, not its character count, so
            // a non-ASCII body would still be sent at the right length.
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        GameTestSupport game = new GameTestSupport().start("http://127.0.0.1:" + server.getAddress().getPort() + "/check");
        // Waiting for the header proves the game really sent its request before any test looks at
        // what followed.
        GameTestSupport.idleUntil(() -> appInfoHeader.get() != null);
        return game;
    }

    private Intent updateScreen(GameTestSupport game) {
        AtomicReference<Intent> started = new AtomicReference<>();
        // The launch comes only after the network reply, so this polls; each poll consumes the
        // next started intent and the loop stops at the first one that is not null.
        GameTestSupport.idleUntil(() -> {
            started.set(shadowOf(game.activity).getNextStartedActivity());
            return started.get() != null;
        });
        return started.get();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void updateOpensTheScreenWithTheServersTextsAndConfirmOpensTheStore() throws Exception {
        GameTestSupport game = startWith(200, "{\"update\":1,\"referrer\":\"anid%3Dfriend%26utm_source%3Dapp_share\",\"update_msg\":"
                + "{\"title\":\"New version\",\"content\":\"Faster levels\",\"confirm_btn\":\"Get it\"}}");
        // The header is query-style text, and the trailing & shows that product_version 1.0 is
        // followed by further fields.
        assertTrue(appInfoHeader.get().contains("product_version=1.0&"));
        Intent intent = updateScreen(game);
        assertEquals(UpdateAppActivity.class.getName(), intent.getComponent().getClassName());

        UpdateAppActivity screen = Robolectric.buildActivity(UpdateAppActivity.class, intent).setup().get();
        assertEquals("New version", ((TextView) screen.findViewById(R.id.tv_update_title)).getText().toString());
        assertEquals("Faster levels", ((TextView) screen.findViewById(R.id.tv_update_content)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.content_view).getVisibility());
        assertEquals("Cancel", ((TextView) screen.findViewById(R.id.btn_update_cancel)).getText().toString());
        TextView sure = screen.findViewById(R.id.btn_update_sure);
        assertEquals("Get it", sure.getText().toString());

        sure.performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        // The store link's id is the game's own package, and the server's referrer is decoded
        // once, turning %3D and %26 into = and &.
        assertEquals("com.belnevio.game", store.getData().getQueryParameter("id"));
        assertEquals("anid=friend&utm_source=app_share", store.getData().getQueryParameter("referrer"));
        screen.findViewById(R.id.btn_update_cancel).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void forcedUpdateHidesEmptyContentAndCancelExitsTheApp() throws Exception {
        // Empty content hides the content view, and an empty confirm_btn falls back to the label
        // Update.
        GameTestSupport game = startWith(200, "{\"update\":2,\"update_msg\":{\"title\":\"Must\",\"content\":\"\",\"confirm_btn\":\"\"}}");
        UpdateAppActivity screen = Robolectric.buildActivity(UpdateAppActivity.class, updateScreen(game)).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.content_view).getVisibility());
        assertEquals("Update", ((TextView) screen.findViewById(R.id.btn_update_sure)).getText().toString());

        // With update set to 2, cancel both finishes the screen and finishes and removes the
        // registered app task.
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        ShadowActivityManager activityManager = shadowOf((ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE));
        activityManager.setAppTasks(Collections.singletonList(task));
        screen.findViewById(R.id.btn_update_cancel).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(task).isFinishedAndRemoved());
    }

    @Test
    public void noUpdateOrAFailingServerShowsNothing() throws Exception {
        // Runs the same check for a normal reply with update 0 and for status 500; the header is
        // reset so that startWith waits for the new request rather than the old one.
        for (int status : new int[]{200, 500}) {
            appInfoHeader.set(null);
            GameTestSupport game = startWith(status, "{\"update\":0}");
            // Nothing is expected to happen, so there is no event to wait for; the test idles for
            // half a second of wall-clock time before asserting that no activity was started.
            long end = System.currentTimeMillis() + 500;
            GameTestSupport.idleUntil(() -> System.currentTimeMillis() > end);
            assertNull(shadowOf(game.activity).getNextStartedActivity());
            // Stopped inside the loop because the next iteration replaces server with a new
            // instance.
            server.stop(0);
        }
    }
}
