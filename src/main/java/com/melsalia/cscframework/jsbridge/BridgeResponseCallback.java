/*
 * Single-method callback through which native code hands a JSONObject back.
 */
package com.melsalia.cscframework.jsbridge;

import org.json.JSONObject;

public interface BridgeResponseCallback {
    void apply(JSONObject data);
}
