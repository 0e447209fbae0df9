/*
 * Answers one bridge call. Every reply is wrapped as {"responseId": id, "responseData": data} and
 * queued on CscJSBridge, so the page can match it to its request by the callback ID given at
 * construction.
 */
package com.melsalia.cscframework.jsbridge;

import org.json.JSONException;
import org.json.JSONObject;

public class JsResponseCallback  implements BridgeResponseCallback{
    private String callbackId;
    private CscJSBridge mCscJSBridge;
    private final String TAG = "JsResponseCallback";

    public JsResponseCallback(CscJSBridge bridge, String id) {
        callbackId = id;
        mCscJSBridge = bridge;
    }

    /**
     * Normalizes the reply: null becomes an empty object, a String becomes {"msg": s} and a
     * JSONObject is passed on. Any other type is silently dropped, and the exact-class checks drop
     * JSONObject subclasses too.
     */
    public void apply(Object resp) {
        if (resp == null) {
            apply(new JSONObject());
            return;
        }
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
            apply((JSONObject)resp);
        }
    }

    @Override
    public void apply(JSONObject data) {
        JSONObject json = new JSONObject();
        try {
            json.put("responseId", callbackId);
            json.put("responseData", data);
            mCscJSBridge.queueMessage(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getCallbackId() {
        return callbackId;
    }
}
