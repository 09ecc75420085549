/*
 * Turns a final HttpResponse into typed callbacks. handleResponse parses the body, passes it to
 * onSuccess and then calls onFinish. handleError chooses a message and calls only onFailure, so
 * onFinish runs on success alone. JsonResponseHandler parses into a JSONObject and leaves onFinish
 * empty.
 */
package com.dallatro.sdk.core.net;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class ResponseHandler<T> {

    abstract public T parse(String result);
    abstract public void onSuccess(T resp);
    abstract public void onFailure(int statusCode, String content);
    abstract public void onFinish(HttpResponse resp);

    void handleResponse(HttpResponse resp) {
        T content = parse(resp.body);
        onSuccess(content);
        onFinish(resp);
    }

    void handleError(HttpResponse resp) {
        String errMsg;
        // The message comes from body first, then errorMsg, then the exception message, then
        // "unknown error". The code is 0 when an exception ended the attempt.
        if (!TextUtils.isEmpty(resp.body)) {
            errMsg = resp.body;
        } else if (!TextUtils.isEmpty(resp.errorMsg)) {
            errMsg = resp.errorMsg;
        } else if (resp.exception != null) {
            errMsg = resp.exception.getMessage();
        } else {
            errMsg = "unknown error";
        }
        onFailure(resp.code, errMsg);
    }

    abstract public static class JsonResponseHandler extends ResponseHandler<JSONObject> {

        @Override
        public JSONObject parse(String result) {
            // Invalid JSON yields null, and onSuccess receives that null as is.
            JSONObject json = null;
            try {
                json = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        public void onFinish(HttpResponse resp) {
        }
    }
}
