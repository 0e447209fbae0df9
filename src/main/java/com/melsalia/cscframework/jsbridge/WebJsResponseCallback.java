/*
 * Uses the same reply envelope as JsResponseCallback, {"responseId", "responseData"}, but queues
 * it on a WebViewJSBridge and logs each step to logcat.
 */
package com.melsalia.cscframework.jsbridge;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class WebJsResponseCallback implements BridgeResponseCallback {
    private String callbackId;
    private WebViewJSBridge bridge;
    private final String TAG = "JsResponseCallback";

    public WebJsResponseCallback(WebViewJSBridge bridge, String id) {
        callbackId = id;
        this.bridge = bridge;
    }

    /**
     * apply("250") ends up queuing {"responseId": id, "responseData": {"msg": "250"}}, and null
     * sends an empty object. Types other than String or an exact JSONObject are logged but never
     * sent.
     */
    public void apply(Object resp) {
        if (resp == null) {
            apply(new JSONObject());
            return;
        }
        Log.i(TAG, "apply:" + resp.toString());
        if (resp.getClass() == String.class) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("msg", resp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            apply(jsonObject);
        }
        if (resp.getClass() == JSONObject.class) {
            apply((JSONObject) resp);
        }
    }

    @Override
    public void apply(JSONObject data) {
        JSONObject json = new JSONObject();
        try {
            json.put("responseId", callbackId);
            json.put("responseData", data);
            bridge.queueMessage(json);
            Log.d(TAG, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getCallbackId() {
        return callbackId;
    }
}
