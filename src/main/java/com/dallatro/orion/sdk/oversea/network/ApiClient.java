/*
 * Sends the SDK's HTTP requests. fetchConfig turns an asynchronous GET into a blocking call that
 * returns the parsed config or null. sendReport turns a ReportRequest into a payload and posts it
 * to the report URL. postData posts a ready string the same way. Both posting paths go through
 * postMessage, which reads the server's "code" field and passes 0 to the caller's handler as
 * success; any other code goes to the handler as failure with the server's message.
 */
package com.dallatro.orion.sdk.oversea.network;

import android.text.TextUtils;

import com.dallatro.orion.sdk.oversea.network.model.ReportRequest;
import com.dallatro.orion.sdk.oversea.util.Logger;
import com.dallatro.orion.sdk.oversea.core.config.ApiUrls;
import com.dallatro.sdk.core.net.HttpMethod;
import com.dallatro.sdk.core.net.HttpRequest;
import com.dallatro.sdk.core.net.ResponseHandler;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class ApiClient {

    public static JSONObject fetchConfig() {
        // Carries the response body out of the callback, since a local variable cannot be
        // reassigned from an anonymous class.
        StringBuilder result = new StringBuilder();
        JSONObject json = null;
        try {
            final CountDownLatch latch = new CountDownLatch(1);
            HttpRequest.Builder builder =
                    new HttpRequest.Builder(HttpMethod.GET, ApiUrls.getConfigUrl());
            builder.setHandler(
                    new ResponseHandler.JsonResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, String message) {
                            // Failure must still release the latch, or the await below would never
                            // return.
                            latch.countDown();
                        }

                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            if (jsonObject != null) {
                                // A null body leaves the buffer empty, which the check after await
                                // treats the same as a failure.
                                result.append(jsonObject);
                            }
                            latch.countDown();
                        }
                    });
            builder.send();
            // Blocks the calling thread with no timeout until one of the two callbacks counts
            // down.
            latch.await();
            // An empty buffer means a failure or a null body, so the method returns null; a parse
            // exception is logged and also leaves json null.
            if (TextUtils.isEmpty(result)) return null;
            json = new JSONObject(result.toString());
        } catch (Exception e) {
            Logger.logException(e);
        }
        return json;
    }

    public static void sendReport(ReportRequest request, final ResponseHandler handler) {
        if (request == null) {
            return;
        }

        try {
            // A null payload, e.g. when compression fails, is dropped by the empty check in
            // postMessage, so no request is sent and the handler is never called.
            String payload = request.buildPayload();
            postMessage(payload, 0, handler);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Both callers pass a retry count of 0.
     */
    private static void postMessage(String postData, int retryTime, final ResponseHandler handler) {
        if (TextUtils.isEmpty(postData)) {
            return;
        }
        try {
            HttpRequest.Builder builder =
                    new HttpRequest.Builder(HttpMethod.POST, ApiUrls.getReportUrl());
            builder.setBody(postData)
                    .setRetryCount(retryTime)
                    .setHandler(
                            new ResponseHandler.JsonResponseHandler() {

                                @Override
                                public void onSuccess(JSONObject jsonObject) {
                                    // A success with no body is reported to the caller as failure
                                    // code -1.
                                    if (jsonObject == null) {
                                        handler.onFailure(
                                                -1, "response jsonObject is null.");
                                        return;
                                    }
                                    // A missing code defaults to -1, so a response without "code"
                                    // counts as failure; only 0 counts as success.
                                    int code = jsonObject.optInt("code", -1);
                                    if (code == 0) {
                                        handler.onSuccess(jsonObject);
                                    } else {
                                        String msg = jsonObject.optString("msg");
                                        handler.onFailure(code, msg);
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, String result) {
                                    handler.onFailure(statusCode, result);
                                }
                            })
                    .send();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static void postData(String postData, final ResponseHandler handler) {
        postMessage(postData, 0, handler);
    }
}
