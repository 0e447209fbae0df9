/*
 * Turns a JSON request description into an asynchronous HTTP GET or POST and reports the outcome
 * as a JSON object to a BridgeResponseCallback. The run method reads url, method, headers, body
 * and response type, with defaults, and builds a fresh AsyncHttpClient in the client field. It
 * then hands off to runGet or runPost, which read that field, so run must come first. Their
 * handlers turn success or failure into state, statusCode, header and data through parseHeader and
 * runCallback.
 */
package com.melsalia.cscframework.jsbridge;

import android.content.Context;
import android.text.TextUtils;

import com.melsalia.cscframework.utils.LogUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager {
    private final String TAG = "HttpManager";

    private Context context;

    /**
     * Receives exactly one result object per request, on success and on failure alike.
     */
    private BridgeResponseCallback callback;
    /**
     * Replaced on every run call, and used by runGet and runPost.
     */
    private AsyncHttpClient client;

    public HttpManager(Context context, BridgeResponseCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * If reading any field throws, the error is only logged and the request is still sent with the
     * values gathered up to that point.
     */
    public void run(JSONObject requestInfo) {
        client = new AsyncHttpClient();
        client.addHeader("User-Agent", "csc_games/1.0");

        // Defaults used when a key is absent: empty url, GET, JSON-encoded body and a plain-text
        // response.
        String url = "";
        String method = "GET";
        String dataType = "json";
        String responseType = "text";
        RequestParams requestParams = null;

        try {
            if (requestInfo != null && requestInfo.has("url")) {
                url = requestInfo.optString("url");
            }
            if (requestInfo != null && requestInfo.has("method")) {
                // Uppercased so that "post" selects POST; any other value, such as "PUT" or
                // "DELETE", is sent as GET.
                method = requestInfo.optString("method").toUpperCase();
            }
            if (requestInfo != null && requestInfo.has("dataType")) {
                dataType = requestInfo.optString("dataType");
            }
            if (requestInfo != null && requestInfo.has("responseType")) {
                responseType = requestInfo.optString("responseType");
            }
            if (requestInfo != null && requestInfo.has("header")) {
                JSONObject requestHeader = requestInfo.optJSONObject("header");
                if (requestHeader != null) {
                    LogUtil.d(TAG, "header:" + requestHeader.toString());
                    Iterator<String> iterator = requestHeader.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = requestHeader.getString(key);
                        // Headers whose name or value is empty are skipped rather than sent blank.
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            client.addHeader(key, value);
                        }
                    }
                }
            }
            // Without a "data" key, requestParams stays null and the request carries no parameters
            // or content-type header.
            if (requestInfo != null && requestInfo.has("data")) {
                JSONObject data = requestInfo.optJSONObject("data");
                requestParams = new RequestParams();

                // Only the exact string "json" selects a JSON-streamed body; any other dataType
                // value sends the body form-encoded.
                if (dataType.equals("json")) {
                    client.addHeader("content-type", "application/json");
                    requestParams.setUseJsonStreamer(true);
                } else {
                    client.addHeader("content-type", "application/x-www-form-urlencoded");
                }

                // If "data" is not an object, such as an array, optJSONObject gives null and the
                // params stay empty, but the content-type header is still added.
                if (data != null) {
                    Iterator<String> iterator = data.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = data.getString(key);
                        // Entries with empty values are dropped, and nested objects or arrays are
                        // sent as their string form from getString.
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            requestParams.put(key, value);
                        }
                    }
                }
            }

        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
        }
        if (method.equals("POST")) {
            runPost(url, requestParams, responseType);
        } else {
            runGet(url, requestParams, responseType);
        }
    }

    /**
     * Issues the GET; the handler callbacks run later, after this method has returned.
     */
    private void runGet(String url, RequestParams requestParams, final String responseType) {
        client.get(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                JSONObject header = parseHeader(headers);
                JSONObject data = null;
                String dataString = "";
                // With responseType "json" the body is parsed as a JSONObject; if that fails, for
                // example on "[1,2]", the raw text "[1,2]" is passed on instead.
                if (responseType.equals("json")) {
                    try {
                        String responseText = TextHttpResponseHandler.getResponseString(responseBody, getCharset());
                        if (responseText != null) {
                            // Trimmed so that surrounding whitespace or a trailing newline does
                            // not break parsing.
                            responseText = responseText.trim();
                            data = new JSONObject(responseText);
                        }
                    } catch (Exception ex) {
                        dataString = TextHttpResponseHandler.getResponseString(responseBody, getCharset());
                    }
                } else {
                    dataString = TextHttpResponseHandler.getResponseString(responseBody, getCharset());
                }
                // State 1 marks success; data holds the parsed object when there is one, and the
                // text otherwise.
                runCallback(1, statusCode, header, dataString, data);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                JSONObject header = parseHeader(headers);
                // State 0 marks failure; the response body and the error are discarded, and data
                // is reported as an empty string.
                runCallback(0, statusCode, header, "", null);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    /**
     * Same response handling as runGet but sends a POST, so a change to either handler has to be
     * made in both.
     */
    private void runPost(String url, RequestParams requestParams, final String responseType) {
        client.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                JSONObject header = parseHeader(headers);
                JSONObject data = null;
                String dataString = "";
                if (responseType.equals("json")) {
                    try {
                        String responseText = TextHttpResponseHandler.getResponseString(responseBody, getCharset());
                        if (responseText != null) {
                            responseText = responseText.trim();
                            data = new JSONObject(responseText);
                        }
                    } catch (Exception ex) {
                        dataString = TextHttpResponseHandler.getResponseString(responseBody, getCharset());
                    }
                } else {
                    dataString = TextHttpResponseHandler.getResponseString(responseBody, getCharset());
                }
                runCallback(1, statusCode, header, dataString, data);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                JSONObject header = parseHeader(headers);
                runCallback(0, statusCode, header, "", null);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    /**
     * Builds the object for the callback; a parsed JSON object takes priority over the text for
     * the "data" key.
     */
    private void runCallback(int state, int statusCode, JSONObject header,
                             String dataString, JSONObject data) {
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("state", state);
            requestObject.put("statusCode", statusCode);
            requestObject.put("header", header);
            if (data != null) {
                requestObject.put("data", data);
            } else if (dataString != null) {
                requestObject.put("data", dataString);
            }
        } catch (JSONException e) {
            // A failed put is only printed, and the callback still receives the partly filled
            // object.
            e.printStackTrace();
        }
        callback.apply(requestObject);
    }

    /**
     * Copies response headers into a flat JSON object; a repeated header name keeps only its last
     * value, because put replaces the earlier entry.
     */
    private JSONObject parseHeader(Header[] headers) {
        JSONObject header = new JSONObject();
        // A null array gives an empty object, so the callback always gets a header field.
        if (headers == null) return header;
        try {
            for (int i = 0; i < headers.length; i++) {
                header.put(headers[i].getName(), headers[i].getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return header;
    }
}
