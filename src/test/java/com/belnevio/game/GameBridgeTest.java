package com.belnevio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.melsalia.cscframework.BaseApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {

    @Test
    public void startAnswersTheGameOnSendToJs() throws Exception {
        GameTestSupport game = new GameTestSupport().start();
        assertSame(App.mInstance, BaseApp.mInstance);
        assertEquals(App.class, App.mInstance.getClass());
        assertSame(game.activity.getNativeAndroid().getRootFrameLayout(),
                ((android.view.ViewGroup) game.activity.findViewById(android.R.id.content)).getChildAt(0));
        JSONObject answer = game.call("initBridge", "{}");
        assertEquals(1, answer.getInt("state"));
        assertEquals(true, game.activity.getBridge().isInit());
    }
}
